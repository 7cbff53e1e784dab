package org.welmemex.flowengine.pojos;

import g.a.a.a_2;
import g.a.a.f_2;
import g.a.a.o;

import java.util.List;

@o(name = "GoToStage")
public class GoToStage {

    /**
     * Missing boolean attributes default to false, so a transition is forward unless back is set.
     */
    @a_2(name = "back", required = false)
    private boolean back;

    /**
     * May be null when no Extras element is present.
     */
    @f_2(name = "Extras", required = false)
    private List<Extra> extras;

    @a_2(name = "initializerId", required = false)
    private String initializerId;

    /**
     * Boxed so an absent request code stays null rather than becoming zero.
     */
    @a_2(name = "requestCode", required = false)
    private Integer requestCode;

    @a_2(name = "showInterstitialAd", required = false)
    private boolean showInterstitialAd;

    @a_2(name = "stageId")
    private String stageId;

    public List<Extra> getExtras() {
        return this.extras;
    }

    public String getInitializerId() {
        return this.initializerId;
    }

    public Integer getRequestCode() {
        return this.requestCode;
    }

    public String getStageId() {
        return this.stageId;
    }

    public boolean isBack() {
        return this.back;
    }

    public boolean showInterstitialAd() {
        return this.showInterstitialAd;
    }
}
