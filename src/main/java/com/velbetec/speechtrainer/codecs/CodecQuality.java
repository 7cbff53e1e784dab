/*
 * Quality tiers that SpeexJni maps to encoder levels 8, 6 and 4.
 */
package com.velbetec.speechtrainer.codecs;

public enum CodecQuality {
    High, Medium, Low
}
