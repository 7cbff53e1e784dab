package mobilepay.lib;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** The content of one definite-length BER value: exactly its length in bytes of the stream. */
public final class DefiniteLengthStream extends InputStream {
    private final InputStream in;
    private int remaining;

    public DefiniteLengthStream(InputStream in, int length) {
        this.in = in;
        this.remaining = length;
    }

    int getRemaining() {
        return remaining;
    }

    @Override
    public int read() throws IOException {
        // At the end of the content it returns -1 without reading from in, so the next value's
        // bytes stay in the stream.
        if (remaining == 0) return -1;
        int b = in.read();
        // A stream that ends before the stated length is an error, not an end of content.
        if (b < 0) throw new EOFException("DEF length object truncated by " + remaining);
        remaining--;
        return b;
    }

    /** The rest of the content. */
    public byte[] toByteArray() throws IOException {
        byte[] bytes = new byte[remaining];
        // Inside the loop remaining is above zero, so read never returns -1 here. A short stream
        // throws instead.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) read();
        }
        return bytes;
    }
}
