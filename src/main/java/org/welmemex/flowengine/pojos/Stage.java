package org.welmemex.flowengine.pojos;

import g.a.a.a_2;
import g.a.a.d_2;
import g.a.a.f_2;
import g.a.a.o;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@o(name = "Stage")
public class Stage {

    @d_2(name = "Activity")
    private Activity activity;

    @a_2(name = "id")
    private String id;

    @a_2(name = "isInitial", required = false)
    private boolean initial;

    @f_2(name = "Extras", required = false)
    private List<Extra> initialExtras;

    @a_2(name = "title", required = false)
    private String title;

    @f_2(inline = true, required = false)
    private List<GoToStage> gotoStages;

    public Activity getActivity() {
        return this.activity;
    }

    public List<Extra> getExtras() {
        return this.initialExtras;
    }

    public List<GoToStage> getGotoStages() {
        // Returns a fresh empty list when none were declared, so additions to it are not kept.
        return this.gotoStages == null ? new ArrayList<>() : this.gotoStages;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Picks the first transition not marked back; returns null when every transition is back or
     * none exist.
     */
    public String getNextStageId() {
        Iterator it = getGotoStages().iterator();
        while (it.hasNext()) {
            GoToStage goToStage = (GoToStage) it.next();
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
