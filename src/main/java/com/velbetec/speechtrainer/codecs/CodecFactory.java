/*
 * Hands out one shared audio encoder, picked by the codec setting and tuned to the quality the
 * network monitor reports, and describes the configured codec. The encoder lives in static state
 * and is rebuilt only when the reported quality changes.
 */
package com.velbetec.speechtrainer.codecs;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;

public class CodecFactory {

    private static CodecQuality currentQuality = CodecQuality.Medium;
    private static AudioEncoder currentCodec = null;

    public static enum CodecType {
        PCM, Speex, Wave
    }

    public static synchronized AudioEncoder getCodec() {
        CodecQuality quality = TrainerApplication.getNetworkMonitor().getCodecQuality();
        if (currentCodec != null) {
            // Quality is the only cache key; a change closes the old encoder before a new one
            // replaces it.
            if (currentQuality == quality) {
                return currentCodec;
            } else {
                currentCodec.close();
            }
        }
        switch (TrainerApplication.getSettings().getCodec()) {
            case PCM:
                currentCodec = new PcmEncoder();
                break;
            case Speex:
                currentCodec = new SpeexJni();
                Logger.debug("SP_ST CdcFactory", "Creating Speex codec at " + quality);
                 ((SpeexJni) currentCodec).setQuality(quality);
                break;
            // Wave and any other type fall back to PCM.
            default:
                currentCodec = new PcmEncoder();
        }
        currentQuality = quality;
        return currentCodec;
    }

    public static CodecInfo getCodecInfo() {
        switch (TrainerApplication.getSettings().getCodec()) {
            case PCM:
                return new PcmEncoder.PcmCodecInfo();
            case Speex:
                return new SpeexJni.SpeexCodecInfo();

            default:
                return new PcmEncoder.PcmCodecInfo();
        }
    }
}
