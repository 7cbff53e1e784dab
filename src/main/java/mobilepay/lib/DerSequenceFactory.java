package mobilepay.lib;

/** Makes the SEQUENCE of a tagged value with several elements (Der form). */
public final class DerSequenceFactory {
    public static Asn1Primitive create(ElementList elements) {
        // The false flag makes a SEQUENCE. The elements are used as they are given.
        return new Asn1Sequence(elements, false);
    }
}
