/*
 * Base of every loadable piece of a unit. It holds a file name or URL and the text that
 * UnitBuilder loads into it.
 */
package com.velbetec.speechtrainer.unit.builders;

public abstract class UnitItem {

    protected final String fileName;

    protected UnitItem(String fileName) {
        this.fileName = fileName;
    }

    private String data = null;

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Returns null here, meaning no children, unless a subclass overrides it.
     */
    public UnitItem[] getChildren() {
        return null;
    }

    public String getData() {
        return data;
    }

    public String getFileName() {
        return fileName;
    }
}
