/*
 * Holds an application-class tag with either raw content bytes or an element list. With raw bytes,
 * the constructed flag is as given; with an element list, it is always true. equals compares the
 * flag, tag number, bytes and elements, and hashCode mixes the tag, bytes and elements.
 */
package mobilepay.lib;

/**
 * A BER value of the application class: its tag with either its raw content or its decoded
 * elements.
 */
public class Asn1Constructed extends Asn1Primitive {
    private final boolean constructed;
    private final int tagNo;
    private final byte[] octets;
    private final ElementList elements;

    public Asn1Constructed(boolean constructed, int tagNo, byte[] octets) {
        this.constructed = constructed;
        this.tagNo = tagNo;
        this.octets = octets;
        this.elements = null;
    }

    public Asn1Constructed(int tagNo, ElementList elements) {
        this.constructed = true;
        this.tagNo = tagNo;
        this.octets = null;
        this.elements = elements;
    }

    @Override
    boolean asn1Equals(Asn1Primitive other) {
        if (!(other instanceof Asn1Constructed)) return false;
        Asn1Constructed o = (Asn1Constructed) other;
        // The elements check treats two null lists as equal and a null list against a non-null one
        // as unequal. A value holding an element list therefore never matches one holding raw
        // content.
        return constructed == o.constructed && tagNo == o.tagNo && StorageUtils.bytesEqual(octets, o.octets)
            && (elements == null ? o.elements == null : o.elements != null && elements.elements.equals(o.elements.elements));
    }

    @Override
    public int hashCode() {
        // The constructed flag is not mixed in, so values that differ only in that flag hash alike
        // but still compare unequal.
        return tagNo ^ StorageUtils.hashBytes(octets) ^ (elements == null ? 0 : elements.elements.hashCode());
    }
}
