package mobilepay.lib;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The content of one indefinite-length BER value: the stream up to its end-of-contents octets
 * (00 00), which are read but not passed on. Two bytes are read ahead to see them.
 */
public final class IndefiniteLengthStream extends InputStream {
    private final InputStream in;
    private final int limit;
    private int b1;
    private int b2;
    private boolean eofOn00 = true;
    private boolean eof = false;

    public IndefiniteLengthStream(InputStream in, int limit) throws IOException {
        this.in = in;
        this.limit = limit;
        b1 = in.read();
        b2 = in.read();
        // If b2 is missing, b1 is too, so fewer than two bytes of content and end marker means the
        // value is truncated.
        if (b2 < 0) throw new EOFException();
    }

    int getLimit() {
        return limit;
    }

    /** Whether 00 00 ends the stream; off while a tag is being resolved. */
    void setEofOn00(boolean eofOn00) {
        this.eofOn00 = eofOn00;
    }

    @Override
    public int read() throws IOException {
        // Once the end is seen, the stream stays ended. The two 00 bytes have already been read
        // from in, so the next value starts right after them.
        if (eof || (eofOn00 && b1 == 0 && b2 == 0)) {
            eof = true;
            return -1;
        }
        int b = in.read();
        if (b < 0) throw new EOFException();
        // Returns the oldest byte of the two read ahead. For example, content 41 00 00 gives 0x41
        // and then -1.
        int v = b1;
        b1 = b2;
        b2 = b;
        return v;
    }
}
