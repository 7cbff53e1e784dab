/*
 * Maps a Tip XML element to its required unit attribute and its text content.
 */
package com.velbetec.speechtrainer.unit;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Tip")
public class Tip {
    @Attribute(name = "unit")
    private String unit;

    @Text
    private String text;
}
