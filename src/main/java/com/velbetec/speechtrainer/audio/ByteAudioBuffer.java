/*
 * Wraps a fixed-size byte array with read and write positions that both start at zero; no code
 * here ever moves the read position.
 */
package com.velbetec.speechtrainer.audio;

public class ByteAudioBuffer {

    private final byte[] data;
    private int readIndex, writeIndex;
    
    ByteAudioBuffer(int size) {
        data = new byte[size];
        readIndex = 0;
        writeIndex = 0;
    }

    public static ByteAudioBuffer create(int size) {
        return new ByteAudioBuffer(size);
    }



    public byte[] getData() {
        return data;
    }

    public int getReadIndex() {
        return readIndex;
    }



    /**
     * Stores any value unchecked; nothing keeps it within the array's length.
     */
    public void setWriteIndex(int writeIndex) {
        this.writeIndex = writeIndex;
    }

    public int getWriteIndex() {
        return writeIndex;
    }

    public void release() {
    }
}
