package mobilepay.lib;

import java.io.IOException;

/** A value that is read from its stream when asked for. */
public interface Asn1Convertible {
    /** Reads the rest of the value and returns it decoded. */
    Asn1Primitive toAsn1Primitive() throws IOException;
}
