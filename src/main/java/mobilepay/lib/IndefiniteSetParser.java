package mobilepay.lib;

import java.io.IOException;

/** A BER SET of indefinite length, read when asked for. */
public final class IndefiniteSetParser extends LazyElement {
    private final StorageUtils parser;

    public IndefiniteSetParser(StorageUtils parser) {
        this.parser = parser;
    }

    @Override
    public Asn1Primitive toAsn1Primitive() throws IOException {
        // Nothing is read until this call; the elements come from the parser given at
        // construction.
        return new Asn1Sequence(parser.readVector(), true);
    }
}
