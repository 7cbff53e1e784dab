package mobilepay.lib;

import java.io.IOException;

/** A primitive BER OCTET STRING, read from its stream when asked for. */
public final class DefiniteOctetStringParser extends LazyElement {
    private final DefiniteLengthStream stream;

    public DefiniteOctetStringParser(DefiniteLengthStream stream) {
        this.stream = stream;
    }

    @Override
    public Asn1Primitive toAsn1Primitive() throws IOException {
        // Reads the content from the stream. A second call finds nothing left and gets an empty
        // array.
        return new ByteDataWrapper(stream.toByteArray());
    }
}
