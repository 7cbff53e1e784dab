/*
 * Maps a Quiz XML element to the list of Question elements nested directly inside it.
 */
package com.velbetec.speechtrainer.unit;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Quiz")
public class Quiz {
    @ElementList(inline=true, required=false)
    private List<Question> questions;

    public List<Question> getQuestions() { return questions; }
}
