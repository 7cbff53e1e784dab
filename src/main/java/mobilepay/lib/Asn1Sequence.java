/*
 * Wraps the elements that were read with a flag that tells a SET from a SEQUENCE. Two instances
 * are equal when the flags match and their element lists are equal in order. The hash combines the
 * list hash with the flag.
 */
package mobilepay.lib;

/** A BER SEQUENCE or SET: its elements in the order read. */
final class Asn1Sequence extends Asn1Primitive {
    private final ElementList elements;
    private final boolean set;

    Asn1Sequence(ElementList elements, boolean set) {
        this.elements = elements;
        this.set = set;
    }

    @Override
    boolean asn1Equals(Asn1Primitive other) {
        return other instanceof Asn1Sequence && set == ((Asn1Sequence) other).set
            && elements.elements.equals(((Asn1Sequence) other).elements.elements);
    }

    @Override
    public int hashCode() {
        return elements.elements.hashCode() ^ (set ? 1 : 0);
    }
}
