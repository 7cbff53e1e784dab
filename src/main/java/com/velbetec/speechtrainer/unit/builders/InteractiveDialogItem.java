/*
 * Unit item read from the relative file InteractiveDialog.xml.
 */
package com.velbetec.speechtrainer.unit.builders;

public class InteractiveDialogItem extends UnitItem {
    public InteractiveDialogItem() {
        super("InteractiveDialog.xml");
    }
}
