/*
 * Keeps a tagged value's constructed flag and tag number and hands both to its parser's readTagged
 * only when toAsn1Primitive is called.
 */
package mobilepay.lib;

import java.io.IOException;

/** A context-specific tagged BER value, read when asked for. */
public final class TaggedParser extends LazyElement {
    private final boolean constructed;
    private final int tagNo;
    private final StorageUtils parser;

    public TaggedParser(boolean constructed, int tagNo, StorageUtils parser) {
        this.constructed = constructed;
        this.tagNo = tagNo;
        this.parser = parser;
    }

    @Override
    public Asn1Primitive toAsn1Primitive() throws IOException {
        return parser.readTagged(constructed, tagNo);
    }
}
