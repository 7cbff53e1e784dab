package com.velbetec.speechtrainer.unit;

import android.text.TextUtils;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** A sentence of the unit that a vocabulary word appears in, with the word's positions in it. */
@Root(name = "ReferredSentence")
public class ReferredSentence {
    @Attribute(name="sentenceId")
    private int sentenceId;

    /** Comma-separated word positions, e.g. "2,5". */
    @Attribute(name="wordIndexes", required=false)
    private String wordIndexes;

    public int getSentenceId() { return sentenceId; }

    public int[] getWordIndexes() {
        // A missing or empty attribute gives an empty array, not an error.
        if (TextUtils.isEmpty(wordIndexes))
            return new int[0];
        String[] parts = wordIndexes.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            result[i] = Integer.parseInt(parts[i].trim());
        return result;
    }
}
