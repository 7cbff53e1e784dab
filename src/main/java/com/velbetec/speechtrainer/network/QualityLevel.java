/*
 * Levels derived from averaged round-trip lag; Unknown means no usable lag.
 */
package com.velbetec.speechtrainer.network;

public enum QualityLevel {
	Good, Fair, Low, Bad, Unknown;
}
