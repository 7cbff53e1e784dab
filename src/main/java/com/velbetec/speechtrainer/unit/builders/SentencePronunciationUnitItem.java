/*
 * A unit item bound to the fixed file name passed to the UnitItem constructor.
 */
package com.velbetec.speechtrainer.unit.builders;

public class SentencePronunciationUnitItem extends UnitItem {
    public SentencePronunciationUnitItem() {
        super("SentencePronunciation.xml");
    }
}
