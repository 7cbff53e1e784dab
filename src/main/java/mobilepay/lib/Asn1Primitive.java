package mobilepay.lib;

/** A decoded BER value; two values are equal when their contents are. */
public abstract class Asn1Primitive implements Asn1Encodable {
    @Override
    public Asn1Primitive toPrimitive() {
        return this;
    }

    abstract boolean asn1Equals(Asn1Primitive other);

    @Override
    public boolean equals(Object o) {
        // Also equals a lazy value once it is decoded, since the other side is decoded before
        // comparing.
        return o == this || (o instanceof Asn1Encodable && asn1Equals(((Asn1Encodable) o).toPrimitive()));
    }
}
