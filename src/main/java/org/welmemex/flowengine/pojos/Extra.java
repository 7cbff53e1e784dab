package org.welmemex.flowengine.pojos;

import flow.engine.core.types.ExtraType;
import g.a.a.a_2;
import g.a.a.o;

@o(name = "Extra")
public class Extra {

    @a_2(name = "key")
    private String key;

    @a_2(name = "type")
    private String type;

    @a_2(name = "value")
    private String value;

    public String getKey() {
        return this.key;
    }

    public ExtraType getType() {
        // Linear match on the type name; an unknown or absent attribute yields null, so callers
        // must handle a null type.
        for (ExtraType type : ExtraType.values()) {
            if (type.getTypeName().equals(this.type)) {
                return type;
            }
        }
        return null;
    }

    public String getValue() {
        return this.value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
