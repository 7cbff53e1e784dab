/*
 * Holds a fixed-size short array of 16-bit values with read and write positions that both start at
 * zero.
 */
package com.velbetec.speechtrainer.audio;

public class ShortAudioBuffer {

    private short[] shorts;
    private int readIndex, writeIndex;
    
    ShortAudioBuffer(int size) {
        shorts = new short[size];
        readIndex = 0;
        writeIndex = 0;
    }

    public static ShortAudioBuffer create(int size) {
        return new ShortAudioBuffer(size);
    }

    /**
     * Returns the live array, not a copy, so callers write samples into it directly.
     */
    public short[] getShorts() {
        return shorts;
    }

    public int getReadIndex() {
        return readIndex;
    }

    public void setWriteIndex(int writeIndex) {
        this.writeIndex = writeIndex;
    }

    public int getWriteIndex() {
        return writeIndex;
    }

}
