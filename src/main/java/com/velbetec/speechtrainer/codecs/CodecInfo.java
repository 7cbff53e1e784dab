/*
 * Describes a codec by a numeric payload type and a name.
 */
package com.velbetec.speechtrainer.codecs;

public interface CodecInfo {
    public int getPayloadType();

    public String getName();
}
