package flow.engine.ads;

import android.app.Activity;
import android.view.View;

import org.welmemex.flowengine.pojos.Flow;

/**
 * Bound to a flow's initializer view: a click starts that flow.
 */
class FlowClickListener implements View.OnClickListener {

    private final FlowEngine engine;
    private final Flow flow;

    FlowClickListener(FlowEngine engine, Flow flow) {
        this.engine = engine;
        this.flow = flow;
    }

    @Override
    public void onClick(View view) {
        // The view's context must be an Activity, or the cast fails.
        engine.initiateFlow(flow.getId()).start((Activity) view.getContext());
    }
}
