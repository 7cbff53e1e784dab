package com.velbetec.speechtrainer.unit;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Answer")
public class Answer {
    @Attribute(name="answerTextId", required=false)
    private Integer textId;

    @Attribute(name="image", required=false)
    private String image;

    public String getImage() { return image; }

    public Integer getTextId() { return textId; }

    @Override
    public boolean equals(Object anObject) {
        // This equality is asymmetric. When this answer's image and textId are both null, it
        // equals any other Answer. hashCode is not overridden to match.
        if (!(anObject instanceof Answer)) {
            return false;
        }
        boolean result = true;

        Answer answer = (Answer) anObject;
        result = getImage() != null ? getImage().equals(answer.getImage()) : result;
        if (getTextId() != null) {
            result = result ? getTextId().equals(answer.getTextId()) : result;
        }

        return result;
    }
}
