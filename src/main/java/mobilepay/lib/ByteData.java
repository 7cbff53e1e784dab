/*
 * Holds the content octets of a BER OCTET STRING and compares and hashes them by content, so two
 * values with equal bytes count as equal.
 */
package mobilepay.lib;

/** A BER OCTET STRING. */
public abstract class ByteData extends Asn1Primitive {
    final byte[] octets;

    ByteData(byte[] octets) {
        this.octets = octets;
    }

    @Override
    final boolean asn1Equals(Asn1Primitive other) {
        return other instanceof ByteData && StorageUtils.bytesEqual(octets, ((ByteData) other).octets);
    }

    @Override
    public final int hashCode() {
        return StorageUtils.hashBytes(octets);
    }
}
