/*
 * Lists media types: audio, HTML, image and video.
 */
package com.velbetec.speechtrainer.unit.types;

public enum MediaType {
	AUDIO, HTML, IMAGE, VIDEO
}
