/*
 * Maps an Extra XML element with three required string attributes: key, type and value. The type
 * string is turned into an ExtraType only when getType is called.
 */
package org.welmemex.flowengine.pojos;

import flow.engine.ads.types.ExtraType;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Extra")
public class Extra {

    @Attribute(name = "key")
    private String key;

    @Attribute(name = "type")
    private String type;

    @Attribute(name = "value")
    private String value;

    public String getKey() {
        return this.key;
    }

    public ExtraType getType() {
        // Compares the stored string with each constant's type name in turn and returns the first
        // match; an unknown name returns null, not an exception.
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
