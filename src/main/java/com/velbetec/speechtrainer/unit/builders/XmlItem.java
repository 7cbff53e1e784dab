package com.velbetec.speechtrainer.unit.builders;

public abstract class XmlItem extends UnitItem {
    protected XmlItem(String name) {
        super(name);
    }

    /*
     * Holds a string entry including its index and its text value.
     */
    public static class StringEntry {
        /**
         * The 1-based String id; 0 marks a padding slot with empty text.
         */
        public final int id;
        public final String text;

        public StringEntry(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }
}
