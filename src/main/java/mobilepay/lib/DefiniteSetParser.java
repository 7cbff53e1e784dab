package mobilepay.lib;

import java.io.IOException;

/** A BER SET of definite length, read when asked for. */
public final class DefiniteSetParser extends LazyElement {
    private final StorageUtils parser;

    public DefiniteSetParser(StorageUtils parser) {
        this.parser = parser;
    }

    @Override
    public Asn1Primitive toAsn1Primitive() throws IOException {
        // The elements are read from the parser at this point. The true flag marks a SET rather
        // than a SEQUENCE.
        return new Asn1Sequence(parser.readVector(), true);
    }
}
