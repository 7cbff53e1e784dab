/*
 * Unit item read from the relative file Listen.xml.
 */
package com.velbetec.speechtrainer.unit.builders;

public class ListenItem extends UnitItem {
    public ListenItem() {
        super("Listen.xml");
    }
}
