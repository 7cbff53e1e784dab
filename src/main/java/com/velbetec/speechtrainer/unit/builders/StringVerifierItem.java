package com.velbetec.speechtrainer.unit.builders;

/** The unit's own strings file, read to check that its strings parse. */
public class StringVerifierItem extends StringsItem {
    public StringVerifierItem() {
        // Null is passed for both, which gives the unit's own strings file.
        super(null, getStringsFileName(null));
    }
}
