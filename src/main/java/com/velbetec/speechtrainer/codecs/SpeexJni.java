/*
 * Wraps a native Speex encoder from the speex_jni library; setQuality maps a tier to a level and
 * opens the native encoder, which CodecFactory calls right after construction. Output frames are
 * fixed at 112 while input frames are twice the native frame size.
 */
package com.velbetec.speechtrainer.codecs;

import app.logging.Logger;

class SpeexJni implements AudioEncoder {
    static {
        // Runs once when the class loads; a missing library makes loading fail with
        // UnsatisfiedLinkError.
        System.loadLibrary("speex_jni");
    }

    public native int open(int nQuality);

    @Override
    public native int encode(short[] pcmBuffer, int inputOffset, byte[] outputBuffer, int outputSize);

    private native int getEncoderFrameSize();

    @Override
    public native void close();

    @Override
    public int getInputFrameSize() {
        return 2 * getEncoderFrameSize();
    }

	@Override
    public int getOutputFrameSize() {
        return 112;
    }

    public void setQuality(CodecQuality quality) {
        // Stays 6, the same as Medium, if no case matches.
        int qualityLevel = 6;
        switch (quality) {
            case High:
                qualityLevel = 8;
                break;
            case Medium:
                qualityLevel = 6;
                break;
            case Low:
                qualityLevel = 4;
                break;
            default:
                break;
        }
        Logger.debug("SpeexCodec", "Using " + qualityLevel + " Speex codec quality");
        open(qualityLevel);
    }

    static public class SpeexCodecInfo implements CodecInfo {
        
        @Override
        public int getPayloadType() {
            return 102;
        }

        @Override
        public String getName() {
            return "speex";
        }
        
    }

}
