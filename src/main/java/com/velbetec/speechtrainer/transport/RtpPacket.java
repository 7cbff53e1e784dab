/*
 * Writes the fixed 12-byte RTP header fields into a caller-owned byte array: version, marker,
 * payload type, sequence number, timestamp and SSRC, all big-endian. CSRC entries are counted in
 * the header length but not written. The constructor raises length to at least 12 and fills a
 * random header with payload type 15, so the setters' length checks hold right after construction.
 */
package com.velbetec.speechtrainer.transport;

import com.velbetec.speechtrainer.TrainerApplication;

public class RtpPacket {

    byte buffer[];  // The buffer containing the encoded connection.level packet.
    int length;     // This includes the header bytes and the payload bytes.

    public RtpPacket(byte[] buffer, int length) {
        // The array is kept as given and must hold at least 12 bytes, since the header is written
        // immediately.
        this.buffer = buffer;
        this.length = length < 12 ? 12 : length;
        initRandomHeader(15);
    }

    /**
     * Setting ORs the bit in, while clearing ORs and then XORs the mask, e.g. 0x85 with bit 7
     * cleared gives 0x05.
     */
    private static byte withBit(final boolean set, final byte a, final int bitIndex) {
        final int result;
        if (set) {
            result = a | (1 << bitIndex);
        } else {
            final int notMask = 1 << bitIndex;
            result = notMask ^ (a | notMask);
        }
        return (byte)result;
    }
    
    /**
     * Fills target from index to-1 back to from, taking the low byte each step, e.g. 0x01020304
     * into indexes 4..8 gives 01 02 03 04. Negative values keep their two's-complement bytes.
     */
    private static void writeBigEndian(final int number, final byte[] target, final int from, final int to) {
        int n = number;
        for (int i = to - 1; i >= from; --i) {
            target[i] = (byte)(n % 0x100);
            n >>= 8;
        }
        String x = "";
        for (int i = from; i < to; ++i) {
            x += target[i] + ",";
        }
    }

    public int getCsrcCount() {
        if (length >= 12) {
            // The low four bits of byte 0 hold the CSRC count.
            return buffer[0] & 0x0F;
        } else {
            return 0;
        }
    }

    public void setMarker(final boolean mark) {
        if (length >= 12) {
            // Bit 7 of byte 1 is the marker.
            buffer[1] = withBit(mark, buffer[1], 7);
        }
    }

    public void initRandomHeader(int payloadType) {
        initHeader(payloadType, TrainerApplication.getRandom().nextInt(Integer.MAX_VALUE));
    }

    public void initHeader(int payloadType, int timestampInMillis) {
        final short sequenceNumber = (short)1;
        final int ssrc = TrainerApplication.getRandom().nextInt(0x0FFFFFFF);
        setHeader(payloadType, sequenceNumber, ssrc, timestampInMillis);
    }

    public void setHeader(final int payloadType, final short sequenceNumber, final int timestamp, final int ssrc) {
        // Version goes into the top two bits of byte 0, payload type into byte 1, sequence number
        // into bytes 2-3, timestamp into bytes 4-7 and SSRC into bytes 8-11.
        setVersion(2);
        setPayloadType(payloadType);
        setSequenceNumber(sequenceNumber);
        setTimestamp(timestamp);
        setSsrc(ssrc);
    }

    public void setSequenceNumber(final short sequenceNumber) {
        if (length >= 12) {
            writeBigEndian(sequenceNumber, buffer, 2, 4);
        }
    }

    public int getHeaderLength() {
        if (length >= 12) {
            // Each CSRC adds 4 bytes, e.g. a count of 2 gives 20.
            return 12 + getCsrcCount() * 4;
        } else {
            return length;
        }
    }

    public void setPayloadLength(final int payloadLength) {
        // For example, with no CSRCs and a 160-byte payload, length becomes 172.
        length = getHeaderLength() + payloadLength;
    }
    
    public int getLength() {
        return length;
    }

    public void setPayloadType(final int payloadType) {
        if (length >= 12) {
            // Keeps the marker bit and stores the low seven bits of the type, e.g. 15 gives 0x0F.
            buffer[1] = (byte)((payloadType & 127) | (buffer[1] & 128));
        }
    }

    public int getPayloadLength() {
        if (length >= 12) {
            return length - getHeaderLength();
        } else {
            return 0;
        }
    }

    public void setSsrc(final int ssrc) {
        if (length >= 12) {
            writeBigEndian(ssrc, buffer, 8, 12);
        }
    }

    public void setTimestamp(final int timestamp) {
    	if (length >= 12) {
    		writeBigEndian(timestamp, buffer, 4, 8);
        }
    }

    public void setVersion(int version) {
        if (length >= 12) {
            // Keeps the low six bits and puts the version in the top two, e.g. version 2 sets
            // 0x80.
            buffer[0] = (byte) ((buffer[0] & 63) | ((version & 3) << 6));            
        }
    }
}
