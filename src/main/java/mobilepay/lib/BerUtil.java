package mobilepay.lib;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** Reads the identifier and length octets of BER values. */
public final class BerUtil {
    /** How many bytes a value read from this stream can hold at most. */
    public static int findLimit(InputStream in) {
        // A nested value can hold no more than its enclosing stream has left.
        if (in instanceof DefiniteLengthStream) return ((DefiniteLengthStream) in).getRemaining();
        if (in instanceof IndefiniteLengthStream) return ((IndefiniteLengthStream) in).getLimit();
        if (in instanceof ByteArrayInputStream) return ((ByteArrayInputStream) in).available();
        // Other streams give no bound.
        return Integer.MAX_VALUE;
    }

    /** The tag number of the identifier octet tag; high numbers (0x1f) follow in base 128. */
    public static int readTagNumber(InputStream in, int tag) throws IOException {
        // The low five bits hold the number; 0x1f means it continues in the following bytes.
        int tagNo = tag & 0x1f;
        if (tagNo == 0x1f) {
            tagNo = 0;
            int b = in.read();
            // A first byte of 0x80 or 0x00 would be a leading zero digit, which is rejected.
            if ((b & 0x7f) == 0) throw new IOException("corrupted stream - invalid high tag number found");
            while (b >= 0 && (b & 0x80) != 0) {
                // E.g. bytes 0x81 0x00 give (1 << 7) | 0 = 128.
                tagNo = (tagNo << 7) | (b & 0x7f);
                b = in.read();
            }
            if (b < 0) throw new EOFException("EOF found inside tag value.");
            tagNo = (tagNo << 7) | (b & 0x7f);
        }
        return tagNo;
    }

    /** The content length, or -1 for the indefinite form. */
    public static int readLength(InputStream in, int limit) throws IOException {
        int length = in.read();
        if (length < 0) throw new EOFException("EOF found when length expected");
        // 0x80 is the indefinite form, whose content ends at an end-of-contents marker.
        if (length == 0x80) return -1;
        if (length > 127) {
            int size = length & 0x7f;
            // At most four length bytes; e.g. 0x82 0x01 0x00 gives 256.
            if (size > 4) throw new IOException("DER length more than 4 bytes: " + size);
            length = 0;
            for (int i = 0; i < size; i++) {
                int next = in.read();
                if (next < 0) throw new EOFException("EOF found reading length");
                length = (length << 8) + next;
            }
            // Four bytes with the top bit set come out as a negative int.
            if (length < 0) throw new IOException("corrupted stream - negative length found");
            // Short-form lengths, 0 to 127, are not checked against the limit.
            if (length >= limit) throw new IOException("corrupted stream - out of bounds length found");
        }
        return length;
    }

    /** A primitive universal value: OCTET STRINGs are decoded, other types keep their raw content. */
    public static Asn1Encodable createPrimitive(int tagNo, byte[] bytes) {
        if (tagNo == 4) return new ByteDataWrapper(bytes);
        return new UnknownTaggedObject(false, tagNo, bytes);
    }
}
