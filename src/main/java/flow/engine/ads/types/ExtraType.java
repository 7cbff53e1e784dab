package flow.engine.ads.types;

/**
 * The value types an extra of a flow definition can carry; the type name is the one written in the
 * definition's "type" attribute.
 */
public enum ExtraType {
    STRING("string"),
    INT("int"),
    BOOLEAN("boolean"),
    DOUBLE("double"),
    LONG("long");

    private final String typeName;

    ExtraType(String typeName) {
        this.typeName = typeName;
    }

    /**
     * The lowercase name used in definitions, e.g. "int" for INT, not name().
     */
    public String getTypeName() {
        return typeName;
    }
}
