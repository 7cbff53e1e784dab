package mobilepay.lib;

import java.io.IOException;

/** A BER EXTERNAL, read when asked for; its components are kept in order. */
public final class ExternalParser extends LazyElement {
    private final StorageUtils parser;

    public ExternalParser(StorageUtils parser) {
        this.parser = parser;
    }

    @Override
    public Asn1Primitive toAsn1Primitive() throws IOException {
        // The components are read at this point and kept in their order as a SEQUENCE.
        return new Asn1Sequence(parser.readVector(), false);
    }
}
