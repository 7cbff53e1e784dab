package mobilepay.lib;

/** A BER value of a type the reader does not decode: its tag and its raw content. */
public final class UnknownTaggedObject extends Asn1Primitive {
    private final boolean constructed;
    private final int tag;
    private final byte[] data;

    public UnknownTaggedObject(boolean constructed, int tag, byte[] data) {
        this.constructed = constructed;
        this.tag = tag;
        this.data = data;
    }

    @Override
    boolean asn1Equals(Asn1Primitive other) {
        if (!(other instanceof UnknownTaggedObject)) return false;
        UnknownTaggedObject o = (UnknownTaggedObject) other;
        // Equality needs the same constructed flag, tag and bytes.
        return constructed == o.constructed && tag == o.tag && StorageUtils.bytesEqual(data, o.data);
    }

    @Override
    public int hashCode() {
        // The constructed flag is left out, which keeps equal objects hashing alike since they
        // share tag and data.
        return tag ^ StorageUtils.hashBytes(data);
    }
}
