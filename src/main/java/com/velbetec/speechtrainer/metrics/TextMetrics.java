package com.velbetec.speechtrainer.metrics;

/**
 * Text metrics: a scaling ratio and a character count.
 */
public class TextMetrics {
	/**
	 * Both fields start at zero and are public and mutable.
	 */
	public float scale = 0;
	
	public int count = 0;
}
