/*
 * Encoder with fixed input and output frame sizes of 640 and an empty close, plus its codec info.
 */
package com.velbetec.speechtrainer.codecs;

class PcmEncoder implements AudioEncoder {
    public int getInputFrameSize() {
        return 640;
    }

    public int getOutputFrameSize() {
        return 640;
    }

    public void close() {

    }

    public int encode(short[] pcmBuffer, int inputOffset, byte[] outputBuffer, int outputSize) {

        int frameSize = getOutputFrameSize();

        // outputSize is taken as a frame count: 2 frames gives 1280, and the target must be at
        // least that long or an exception is thrown.
        outputSize *= frameSize;

        if (outputBuffer.length < outputSize) {
            throw new java.security.InvalidParameterException("target buffer is too small!");
        }

        return outputSize;
    }

    static public class PcmCodecInfo implements CodecInfo {

        @Override
        public int getPayloadType() {
            return 0;
        }

        @Override
        public String getName() {
            return "PCMU";
        }
    }

}
