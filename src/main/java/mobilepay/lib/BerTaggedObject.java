package mobilepay.lib;

/** A context-specific tagged BER value (Ber form). */
public final class BerTaggedObject extends TaggedObject {
    public BerTaggedObject(boolean explicit, int tagNo, Asn1Encodable obj) {
        // explicit tells whether obj keeps its own tag inside this one.
        super(explicit, tagNo, obj);
    }
}
