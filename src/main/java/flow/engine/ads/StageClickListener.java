package flow.engine.ads;

import android.app.Activity;
import android.view.View;

import org.welmemex.flowengine.pojos.GoToStage;

/**
 * Bound to a goto stage's initializer view: a click moves to that stage, with its extras, for a
 * result when it names a request code, and after an interstitial ad when it asks for one.
 */
class StageClickListener implements View.OnClickListener {

    private final FlowEngine engine;
    private final GoToStage goToStage;
    private final FlowEngine.StageListener stageListener;

    StageClickListener(FlowEngine engine, GoToStage goToStage, FlowEngine.StageListener stageListener) {
        this.engine = engine;
        this.goToStage = goToStage;
        this.stageListener = stageListener;
    }

    @Override
    public void onClick(View view) {
        // The view's context must be an Activity, or the cast fails.
        Activity activity = (Activity) view.getContext();
        FlowEngine.StageInfo stageInfo = engine.createStageInfo(goToStage.getStageId());
        // Extras are set before either launch path runs.
        engine.applyExtras(goToStage.getExtras(), stageInfo);
        // Both paths get the same request code and listener; only the ad step differs.
        if (goToStage.showInterstitialAd()) {
            stageInfo.launchStageWithAd(activity, goToStage.getRequestCode(), stageListener);
        } else {
            stageInfo.startStage(activity, goToStage.getRequestCode(), stageListener);
        }
    }
}
