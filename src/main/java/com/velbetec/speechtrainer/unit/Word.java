/*
 * Maps a Word XML element to a required id and text, an optional picture, and optional TipWord and
 * Description child elements. It also reads inline lists of tips, referred sentences and
 * questions.
 */
package com.velbetec.speechtrainer.unit;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Word")
public class Word {
    @Attribute(name="id")
    private int id;

    @Attribute(name="text")
    private String text;

    @Attribute(name="picture", required=false)
    private String picture;

    @Element(name="TipWord", required=false)
    private String tipWord;

    @Element(name="Description", required=false)
    private String description;

    @ElementList(inline=true, required=false)
    private List<Tip> tips;

    @ElementList(inline=true, required=false)
    List<ReferredSentence> referredSentence;

    @ElementList(inline=true, required=false)
    private List<Question> questions;

    public String getDescription() { return description; }
    public int getId() { return id; }
    public String getPicture() { return picture;}
    /**
     * Returns a new empty list when no referred sentences were read, so callers can iterate
     * without a null check. That list is not stored, so adding to it changes nothing.
     */
    public List<ReferredSentence> getReferredSentences() { return (referredSentence != null)? referredSentence : new ArrayList<ReferredSentence>(); }
    public String getText() { return text; }
}
