/*
 * Callback that receives the new level whenever the computed quality differs from the last one
 * reported.
 */
package com.velbetec.speechtrainer.network;

public interface QualityListener {
	public void onQualityChanged(QualityLevel newQuality);
}
