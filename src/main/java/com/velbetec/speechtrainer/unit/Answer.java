/*
 * Maps an Answer XML element through Simple XML annotations to an optional text id and an optional
 * image. Answers are compared by value, so they can be matched against each other or kept in
 * hash-based collections.
 */
package com.velbetec.speechtrainer.unit;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Answer")
public class Answer {
    /**
     * Boxed Integer, so an absent attribute stays null instead of reading as 0; equals and
     * hashCode treat null as its own value.
     */
    @Attribute(name="answerTextId", required=false)
    private Integer textId;

    @Attribute(name="image", required=false)
    private String image;

    public String getImage() { return image; }

    public Integer getTextId() { return textId; }

    @Override
    public boolean equals(Object anObject) {
        // Two answers are equal when their image and textId are equal, where null matches only
        // null. hashCode is overridden to match.
        if (!(anObject instanceof Answer)) {
            return false;
        }
        boolean result = true;

        Answer answer = (Answer) anObject;
        result = getImage() != null ? getImage().equals(answer.getImage()) : answer.getImage() == null;
        if (getTextId() != null) {
            result = result ? getTextId().equals(answer.getTextId()) : result;
        } else {
            result = result && answer.getTextId() == null;
        }

        return result;
    }

    @Override
    public int hashCode() {
        int hash = image != null ? image.hashCode() : 0;
        // Both fields feed in, which keeps it consistent with equals. Example: image null and
        // textId 5 give 31 * 0 + 5 = 5.
        return 31 * hash + (textId != null ? textId.hashCode() : 0);
    }
}
