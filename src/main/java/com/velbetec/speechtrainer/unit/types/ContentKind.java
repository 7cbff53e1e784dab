/*
 * Lists content kinds: none, text, image, or a mix.
 */
package com.velbetec.speechtrainer.unit.types;

public enum ContentKind {
	NONE, TEXT, IMAGE, MIXED
}
