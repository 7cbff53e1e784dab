/*
 * Maps a Question XML element to its ids, an optional image and its inline Answer children.
 * Answers are handed out either in document order or in a fresh random order.
 */
package com.velbetec.speechtrainer.unit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Question")
public class Question {
    /**
     * Primitive ints, so an absent attribute reads as 0.
     */
    @Attribute(name="questionId", required=false)
    private int id;

    @Attribute(name="questionStringId", required=false)
    private int stringId;

    @Attribute(name="image", required=false)
    private String image;

    @Attribute(name="aboutSentenceId", required=false)
    private int aboutSentenceId;

    @ElementList(inline=true, required=false)
    private List<Answer> answers;

    public List<Answer> getAnswers() { return answers; }

    public int getStringId() {
        return stringId;
    }

    /**
     * Copies into a new list before shuffling, so the stored list returned by getAnswers keeps
     * document order.
     */
    public List<Answer> getShuffledAnswers() {
        final List<Answer> result = new ArrayList<Answer>();
        for (Answer answer: answers) {
            result.add(answer);
        }

        Collections.shuffle(result);

        return result;
    }

}
