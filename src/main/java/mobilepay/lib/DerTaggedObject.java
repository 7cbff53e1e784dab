package mobilepay.lib;

/** A context-specific tagged BER value (Der form). */
public final class DerTaggedObject extends TaggedObject {
    public DerTaggedObject(boolean explicit, int tagNo, Asn1Encodable obj) {
        // Whether the tag is explicit, the tag number and the value are passed on unchanged.
        super(explicit, tagNo, obj);
    }
}
