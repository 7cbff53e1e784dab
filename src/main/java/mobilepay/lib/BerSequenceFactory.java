package mobilepay.lib;

/** Makes the SEQUENCE of a tagged value with several elements (Ber form). */
public final class BerSequenceFactory {
    public static Asn1Primitive create(ElementList elements) {
        // false makes a SEQUENCE, not a SET.
        return new Asn1Sequence(elements, false);
    }
}
