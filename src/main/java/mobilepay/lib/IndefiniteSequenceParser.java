package mobilepay.lib;

import java.io.IOException;

/** A BER SEQUENCE of indefinite length, read when asked for. */
public final class IndefiniteSequenceParser extends LazyElement {
    private final StorageUtils parser;

    public IndefiniteSequenceParser(StorageUtils parser) {
        this.parser = parser;
    }

    @Override
    public Asn1Primitive toAsn1Primitive() throws IOException {
        // The elements are read up to the end-of-contents octets. The false flag marks a SEQUENCE.
        return new Asn1Sequence(parser.readVector(), false);
    }
}
