/*
 * Final constructed ASN.1 type that passes its tag number and element list straight to
 * Asn1Constructed.
 */
package mobilepay.lib;

public final class ConstructedSequence extends Asn1Constructed
{
    public ConstructedSequence(int tagNo, ElementList elements)
    {
        super(tagNo, elements);
    }
}
