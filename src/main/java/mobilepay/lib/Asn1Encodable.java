package mobilepay.lib;

/** A value of the BER reader: a decoded primitive, or a parser that decodes on demand. */
public interface Asn1Encodable {
    /** The decoded value. */
    Asn1Primitive toPrimitive();
}
