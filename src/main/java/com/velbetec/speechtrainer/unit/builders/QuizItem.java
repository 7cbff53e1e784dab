/*
 * Unit item read from the relative file Quiz.xml.
 */
package com.velbetec.speechtrainer.unit.builders;

public class QuizItem extends UnitItem {
    public QuizItem() {
        super("Quiz.xml");
    }
}
