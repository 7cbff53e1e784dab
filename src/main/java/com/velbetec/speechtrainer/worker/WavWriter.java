package com.velbetec.speechtrainer.worker;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WavWriter {
    private final long fmtChunkSize = 16;
    private final long channels;
    private final long sampleRate;
    private final long byteRate;
    private final int blockAlign;
    private final int bitsPerSample;

    /**
     * Create a WAV Header Writer configured to the values send as parameters.
     * Useful if the length of data to be send is unknown at the time the header is being written.
     * In this case, write the header to the stream first with the unknown length, and patch it later using patchHeader.
     * @param numOfChannels Number of channels (1 = mono, 2=stereo...)
     * @param sampleRatePerChan SampleRate per channel
     * @param bitsPerSample Bits per sample
     */
    public WavWriter(long numOfChannels, long sampleRatePerChan, int bitsPerSample) {
        this.channels = numOfChannels;
        this.sampleRate = sampleRatePerChan;
        this.bitsPerSample = bitsPerSample;

        // Integer division truncates bitsPerSample to whole bytes: 16 bits over 2 channels at 8000
        // Hz gives a byteRate of 32000 and a blockAlign of 4. 12 bits would count as 1 byte per
        // sample.
        this.byteRate = sampleRatePerChan * numOfChannels * (bitsPerSample / 8);
        this.blockAlign = (int)(numOfChannels * (bitsPerSample / 8));

    }

    /**
     * Converts int to bytes
     */
    private static byte[] intToBytes(int i) {
        byte[] byts = new byte[4];
        // Bytes are written little-endian, as the RIFF format requires, unlike
        // DataOutputStream.writeInt, which is big-endian.
        byts[0] = (byte) (i & 0xFF);
        byts[1] = (byte) ((i >> 8) & 0xFF);
        byts[2] = (byte) ((i >> 16) & 0xFF);
        byts[3] = (byte) ((i >> 24) & 0xFF);
        return byts;
    }

    /**
     * Converts short to bytes
     */
    public static byte[] shortToBytes(short value)
    {
        return new byte[] {(byte) (value & 0xFF), (byte) ((value >>> 8) & 0xFF)};
    }

    /**
     * Writes a WAV Header, using the configured values.
     * @param output FileOutputStream to write to
     * @param dataLength The length of the data section, in bytes
     */
    private DataOutputStream writeHeader(FileOutputStream output, long dataLength) throws IOException {
        // The returned stream wraps the caller's stream and has not been closed. The caller writes
        // the audio data through it and owns it.
        DataOutputStream datStream = new DataOutputStream(output);
        // WAVE file
        // 00 - RIFF
        datStream.writeBytes("RIFF");
        // 04 - how big is the rest of this file?
        datStream.write(intToBytes((int)(dataLength + 36)), 0, 4);
        // 08 - WAVE file
        datStream.writeBytes("WAVE");
        // fmt chunk
        // 12 - fmt
        datStream.writeBytes("fmt ");
        // 16 - size of this chunk
        datStream.write(intToBytes((int)fmtChunkSize), 0, 4);
        // 20 - What is the audio format? 1 for PCM = Pulse Code Modulation
        datStream.write(shortToBytes((short) 0x0001), 0, 2);
        // 22 - mono or stereo? 1 or 2?
        datStream.write(shortToBytes((short) channels), 0, 2);
        // 24 - samples per second (hz)
        datStream.write(intToBytes((int) sampleRate), 0, 4);
        // 28 - bytes per second
        datStream.write(intToBytes((int) byteRate), 0, 4);
        // 32 - # of bytes in one sample, for all channels
        datStream.write(shortToBytes((short) blockAlign), 0, 2);
        // 34 - how many bits in a sample(number)? usually 16 or 24
        datStream.write(shortToBytes((short) bitsPerSample), 0, 2);
        // Data chunk
        // 36 - data
        datStream.writeBytes("data");
        // 40 - how big is this data chunk
        datStream.write(intToBytes((int) dataLength), 0, 4);
        // 44 - DATA!
        return datStream;
    }

    /**
     * Writes a WAV Header, using the configured values.
     * @param output FileOutputStream to write to
     * @param dataLength The length of the data section, in bytes
     */
    public DataOutputStream openWav(FileOutputStream output, long dataLength) throws IOException {
        return writeHeader(output, dataLength);
    }

    /**
     * Updates a WAV Header, using the configured values.
     * @param output FileOutputStream to write to
     * @param dataLength The length of the data section, in bytes
     */
    public void patchHeader(FileOutputStream output, long dataLength) throws IOException {

        // 04 - how big is the rest of this file?
        output.getChannel().position(4);
        // This is written at the channel position set just before, so it does not append. Callers
        // should flush any DataOutputStream wrapping this stream first, or buffered bytes may land
        // after these positions.
        output.write(intToBytes((int)(dataLength + 36)), 0, 4);

        output.getChannel().position(40);
        // 40 - how big is this data chunk
        output.write(intToBytes((int) dataLength), 0, 4);

    }

}
