/*
 * Unit item built for the fixed resource name Vocabulary.xml.
 */
package com.velbetec.speechtrainer.unit.builders;

/** A vocabulary resource */
public class VocabularyItem extends UnitItem {

	public VocabularyItem() {
		super("Vocabulary.xml");
	}
}
