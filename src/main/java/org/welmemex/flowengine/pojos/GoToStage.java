/*
 * Maps a GoToStage XML element, one transition out of a stage. It holds the required target
 * stageId plus optional extras, initializer id, request code and two flags.
 */
package org.welmemex.flowengine.pojos;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "GoToStage")
public class GoToStage {

    /**
     * When the attribute is absent, this primitive flag stays false. Stage.getNextStageId skips
     * transitions whose back flag is true.
     */
    @Attribute(name = "back", required = false)
    private boolean back;

    @ElementList(name = "Extras", required = false)
    private List<Extra> extras;

    @Attribute(name = "initializerId", required = false)
    private String initializerId;

    /**
     * Boxed, so an absent attribute leaves null, which differs from every numeric code.
     */
    @Attribute(name = "requestCode", required = false)
    private Integer requestCode;

    @Attribute(name = "showInterstitialAd", required = false)
    private boolean showInterstitialAd;

    @Attribute(name = "stageId")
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
