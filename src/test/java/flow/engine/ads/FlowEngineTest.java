/*
 * Tests FlowEngine's stage starts on plain Robolectric activities. The Main flow must start the
 * dashboard activity and pass its stage id as an extra. A definition loaded through
 * definitionContext, whose stage leads to an undefined stage, must throw FlowException with reason
 * STAGE_NOT_FOUND.
 */
package flow.engine.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import flow.engine.ads.exceptions.FlowException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowEngineTest {

    /**
     * One flow, Broken, whose only stage, first, starts android.app.Activity and then goes to
     * stage nowhere, which is not defined.
     */
    private static final String BROKEN = "<UnitFlowDefinitions id=\"broken\">"
            + "<Flow id=\"Broken\"><Stage id=\"first\" isInitial=\"true\">"
            + "<Activity className=\"android.app.Activity\"/><GoToStage stageId=\"nowhere\"/>"
            + "</Stage></Flow></UnitFlowDefinitions>";

    /** Hands the engine a definition as a raw resource would. */
    private static Context definitionContext() {
        final Context app = RuntimeEnvironment.getApplication();
        final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            // Returns the broken definition for every id, so the id passed to loadFlowDefinitions
            // does not matter.
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(BROKEN.getBytes(StandardCharsets.UTF_8));
            }
        };
        // Only getResources is replaced; everything else comes from the application.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void mainFlowOpensItsFirstScreen() {
        // get() without setup(): the activity is only needed to start the next one from.
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        FlowEngine.getInstance().initiateFlow("Main").start(activity);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.velbetec.speechtrainer.sp_new_client.ui.SpDashboardMaterialUiActivity", started.getComponent().getClassName());
        assertEquals("dashboard", started.getStringExtra("org.welmemex.flowengine.STAGE_ID"));
    }

    @Test
    public void nextStageThatIsNotDefinedFails() {
        FlowEngine.getInstance().loadFlowDefinitions(definitionContext(), 0);
        // The flow and stage ids ride on the activity's intent, as in the extras the first test
        // sees the engine send; createStageInfo is expected to read them from there.
        Intent atFirst = new Intent().putExtra("org.welmemex.flowengine.FLOW_ID", "Broken")
                .putExtra("org.welmemex.flowengine.STAGE_ID", "first");
        Activity activity = Robolectric.buildActivity(Activity.class, atFirst).get();
        try {
            FlowEngine.getInstance().createStageInfo().start(activity);
            fail();
        } catch (FlowException e) {
            // The reason's enum name is the exception message.
            assertEquals(FlowException.Reason.STAGE_NOT_FOUND.name(), e.getMessage());
        }
    }
}
