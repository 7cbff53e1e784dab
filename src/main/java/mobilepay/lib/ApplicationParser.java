package mobilepay.lib;

import java.io.IOException;

/** An application-class BER value of indefinite length, read when asked for. */
public final class ApplicationParser extends LazyElement {
    private final int tagNo;
    private final StorageUtils parser;

    public ApplicationParser(int tagNo, StorageUtils parser) {
        this.tagNo = tagNo;
        this.parser = parser;
    }

    @Override
    public Asn1Primitive toAsn1Primitive() throws IOException {
        // Reads the elements from the parser on this call, so the stream must still be positioned
        // at them.
        return new ConstructedSequence(tagNo, parser.readVector());
    }
}
