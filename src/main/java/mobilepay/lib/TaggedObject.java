/*
 * Abstract ASN.1 tagged value holding a tag number, a constructed flag and an inner encodable,
 * from which equality, hash code and string form are computed; inner objects are compared by their
 * primitive form.
 */
package mobilepay.lib;

public abstract class TaggedObject
    extends Asn1Primitive
    implements Asn1Convertible
{
    boolean     constructed = true;
    int         tagNo;
    
    Asn1Encodable obj = null;

    /**
     * The two-argument form always marks the object as constructed.
     */
    public TaggedObject(
        int          tagNo,
        Asn1Encodable obj)
    {
        this.constructed = true;
        this.tagNo = tagNo;
        this.obj = obj;
    }

    public TaggedObject(
        boolean         constructed,
        int             tagNo,
        Asn1Encodable obj)
    {
        this.constructed = constructed;
        this.tagNo = tagNo;
        this.obj = obj;
    }

    @Override
    public final Asn1Primitive toAsn1Primitive()
    {
        return toPrimitive();
    }

    /**
     * Two tagged objects match only with the same tag number and constructed flag, and with both
     * inner objects null or their primitive forms equal.
     */
    @Override
    final boolean asn1Equals(Asn1Primitive obj)
    {
        if (!(obj instanceof TaggedObject))
        {
            return false;
        }

        TaggedObject o = (TaggedObject)obj;

        if (tagNo != o.tagNo || constructed != o.constructed)
        {
            return false;
        }

        if (this.obj == null)
        {
            if (o.obj != null)
            {
                return false;
            }
        }
        else
        {
            if (o.obj == null || !this.obj.toPrimitive().equals(o.obj.toPrimitive()))
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // A null inner object leaves the hash equal to tagNo.
        int code = tagNo;
        if (obj != null)
        {
            code ^= obj.hashCode();
        }
        return code;
    }

    @Override
    public String toString()
    {
        // Example: tag 3 with inner object X prints as [3]X.
        return "[" + tagNo + "]" + obj;
    }
}
