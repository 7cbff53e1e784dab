/*
 * Maps a Vocabulary XML element to the list of Word elements nested directly inside it.
 */
package com.velbetec.speechtrainer.unit;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Vocabulary")
public class Vocabulary {
    @ElementList(inline=true, required=false)
    private List<Word> words;

    public List<Word> getWords() { return words; }
}
