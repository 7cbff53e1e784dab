/*
 * Maps a Stage XML element: a required Activity child and id, an optional initial flag, title and
 * Extras list, and any number of inline GoToStage transitions.
 */
package org.welmemex.flowengine.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Root(name = "Stage")
public class Stage {

    @Element(name = "Activity")
    private Activity activity;

    @Attribute(name = "id")
    private String id;

    @Attribute(name = "isInitial", required = false)
    private boolean initial;

    @ElementList(name = "Extras", required = false)
    private List<Extra> initialExtras;

    @Attribute(name = "title", required = false)
    private String title;

    @ElementList(inline = true, required = false)
    private List<GoToStage> gotoStages;

    public Activity getActivity() {
        return this.activity;
    }

    public List<Extra> getExtras() {
        // Returns null when the Extras element is absent, unlike getGotoStages.
        return this.initialExtras;
    }

    public List<GoToStage> getGotoStages() {
        // With no transitions present, returns a new empty list, so callers can iterate without a
        // null check; adding to that list does not change the stage.
        return this.gotoStages == null ? new ArrayList<>() : this.gotoStages;
    }

    public String getId() {
        return this.id;
    }

    public String getNextStageId() {
        Iterator it = getGotoStages().iterator();
        while (it.hasNext()) {
            GoToStage goToStage = (GoToStage) it.next();
            // Returns the first transition that is not a back transition. For example, with
            // entries back, A, B the result is A. Returns null if every entry is a back transition
            // or there are none.
            if (!goToStage.isBack()) {
                return goToStage.getStageId();
            }
        }
        return null;
    }

    public String getTitle() {
        return this.title;
    }

    public boolean isInitial() {
        return this.initial;
    }
}
