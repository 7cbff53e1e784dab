/*
 * Contract for frame-based encoders that turn 16-bit PCM samples into an output byte buffer.
 */
package com.velbetec.speechtrainer.codecs;

public interface AudioEncoder {

    public abstract int getInputFrameSize();

    public abstract int getOutputFrameSize();

    public abstract void close();

    public abstract int encode(short[] pcmBuffer, int inputOffset, byte[] outputBuffer, int outputSize);

}
