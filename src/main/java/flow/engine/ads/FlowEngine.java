package flow.engine.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import app.logging.LogKt;

import flow.engine.ads.provider.Ad;
import flow.engine.ads.provider.AdListener;
import flow.engine.ads.provider.AdProviderFactory;
import flow.engine.ads.types.ExtraType;
import flow.engine.ads.exceptions.FlowException;
import flow.engine.ads.interceptors.FlowInterceptor;
import flow.engine.ads.display.AdDisplay;
import flow.engine.ads.display.InterstitialLauncher;

import org.simpleframework.xml.core.Persister;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.welmemex.flowengine.pojos.Extra;
import org.welmemex.flowengine.pojos.Flow;
import org.welmemex.flowengine.pojos.FlowDefinitions;
import org.welmemex.flowengine.pojos.GoToStage;
import org.welmemex.flowengine.pojos.Stage;

/**
 * The base class of the workflow engine. This is the entry point to all the non UI functions of the engine.
 * For the complete lifecycle of initiating and handling a flow.
 */
public class FlowEngine {

    /**
     * Singleton instance
     */
    private static FlowEngine instance;

    /**
     * The defined flows definitions which will be loaded by the user of the engine
     */
    private Set<FlowDefinitions> flowDefinitions = new HashSet<>();

    /**
     * Keep track of all declared properties defined in all loaded flow definitions
     */
    private Map<String, String> properties = new HashMap<>();

    /**
     * The interstitial Ad object which will be used during the entire flow in the application
     */
    private Ad interstitialAd;

    /**
     * Allows the caller to register an interceptor. One thing we can do with interceptor is to change
     * the intent that is about to be used to launch a new activity.
     */
    private List<FlowInterceptor> interceptors = new ArrayList<>();

    /**
     * flag passed to the created stage infos to decide whether an interstitial Ad may be shown
     */
    boolean testMode;

    /**
     * Interface to be implemented in order to be able to pass data to the initial stage of the flow
     */
    public interface StageListener {
        void onStageStart(String flowId, String stageId, String stageTag, Intent from, Intent to);
    }


    public static String adId;

    /**
     * Provides users with listening capabilities to what is going on in the engine (e.g. transitioning between stages)
     */
    List<FlowListener> listeners = new ArrayList<>();

    /**
     * This is set by the user of the engine and its job is to create Ads object wherever it is
     * needed in the engine.
     */
    private AdProviderFactory adProviderFactory;

    /**
     * Private constructor for singleton class
     */
    private FlowEngine() {

    }

    /**
     * Returns -1 for a null or empty id without asking the resources. Otherwise getIdentifier
     * returns 0 when no "id" resource has that name, so findViewById is then given an id no view
     * should carry and returns null.
     */
    private int getResourceId(String initializerId, Context context) {
        return !TextUtils.isEmpty(initializerId) ? context.getResources().getIdentifier(initializerId, "id", context.getPackageName()) : -1;
    }

    /**
     * public method to allow retrieving a singleton class that manages all the logic around ads
     *
     * @return Singleton instance
     */
    public static synchronized FlowEngine getInstance() {
        // Lazy creation. The synchronized method keeps two threads from building separate engines.
        if (instance == null) {
            instance = new FlowEngine();
        }
        return instance;
    }

    /**
     * private method to show the ad if an ad was created
     */
    private void showAd(AdDisplay adDisplay) {
        LogKt.infoWithTag("WORKFLOW_ENGINE", "showAd entered");
        // No ad has been created through loadAdAsync, so nothing is shown. The caller's AdDisplay
        // is then never given the ad.
        if (interstitialAd == null) {
            return;
        }
        interstitialAd.setDisplay(adDisplay);
        interstitialAd.show();
    }

    /**
     * Apply extras to the flow engine objects which are the base of this entire engine. Extras here
     * that are contained in the intent while transmitting to the next activity
     *
     * @param extras    the list of extras to be transmitted
     * @param extraSink the extra sink where these extras need to be transmitted into
     */
    synchronized void applyExtras(List<Extra> extras, ExtraSink extraSink) {
        // A null list adds nothing. Each extra must have a non-null value, because contains is
        // called on it directly.
        if (extras != null) {
            for (Extra extra : extras) {
                String key = extra.getKey();
                ExtraType extraType = extra.getType();
                String value;
                // Any value containing "@@" is a property reference. Every "@@" is stripped and
                // the rest is looked up in the loaded properties, so "@@userName@@" becomes the
                // key "userName". A key no definitions file declared gives null.
                if (extra.getValue().contains("@@")) {
                    String property = extra.getValue().replace("@@", "");
                    value = properties.get(property);
                } else {
                    value = extra.getValue();
                }

                if (extraType != null) {
                    switch (extraType) {
                        case STRING:
                            extraSink.putString(key, value);
                            break;
                        case INT:
                            // parseInt, parseDouble and parseLong throw NumberFormatException on
                            // null or non-numeric text. parseBoolean instead returns false for
                            // anything but "true", ignoring case.
                            extraSink.putInt(key, Integer.parseInt(value));
                            break;
                        case BOOLEAN:
                            extraSink.putBoolean(key, Boolean.parseBoolean(value));
                            break;
                        case DOUBLE:
                            extraSink.putDouble(key, Double.parseDouble(value));
                            break;
                        case LONG:
                            extraSink.putLong(key, Long.parseLong(value));
                            break;
                        default:
                            break;
                    }
                } else {
                    extraSink.putString(key, value);
                }
            }
        }
    }

    /**
     * This method returns a list of all unit flows declared in the flow definitions.
     *
     * @return List of flows an initializers
     */
    private List<Flow> getAllFlows() {
        List<Flow> flows = new LinkedList<>();
        // flowDefinitions is a HashSet, so the order of flows across files is not defined.
        for (FlowDefinitions flowDefinitions : this.flowDefinitions) {
            flows.addAll(flowDefinitions.getUnitFlows());
        }
        return flows;
    }

    /**
     * Checking whether the Engine is ready to show an Ad.
     *
     * @return true/false to indicate whether it is possible to show an interstitial Ad
     */
    private boolean isAdReady() {
        LogKt.infoWithTag("WORKFLOW_ENGINE", "isAdReady entered");
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                LogKt.info("Ad is ready to be shown");
                return true;
            } else {
                LogKt.warningWithTag("WORKFLOW_ENGINE", "Ad is NOT YET loaded");
            }
        } else {
            LogKt.warningWithTag("WORKFLOW_ENGINE", "Ad is NOT initialized");
        }
        return false;
    }

    /**
     * @param flowId            The id of the defined flow that will be initiated
     * @param finishAfterLaunch try and close the current activity after launching the first activity in the new flow
     * @return An object that will allow the flow initiator to retrieve the chosen flow and add any extras in reaction to an intent before
     * launching it
     */
    public FlowRequest initiateFlow(String flowId, boolean finishAfterLaunch) {

        LogKt.infoWithTag("WORKFLOW_ENGINE", "initiateFlow: " + flowId);

        // Throws NullPointerException inside FlowRequest when no loaded flow has this id.
        FlowRequest flowRequest = new FlowRequest(flowId, finishAfterLaunch, testMode);
        // Extras declared on the initial stage are stored first. The caller's own put calls on the
        // returned request use the same maps, so they replace declared values with the same key.
        applyExtras(flowRequest.getInitialStage().getExtras(), flowRequest);
        // Stores the factory on the request only. The StageInfo it wraps keeps its own factory
        // field, which is not set here.
        flowRequest.setAdProviderFactory(adProviderFactory);
        return flowRequest;
    }

    /**
     * Finds and returns the flow with the given id
     *
     * @param flowId the id of the flow to return
     * @return the flow that was found or null if not found
     */
    Flow findFlow(String flowId) {
        // Null or empty ids give null without searching. When several loaded files declare the
        // same id, the one found first in HashSet order is returned.
        if (!TextUtils.isEmpty(flowId)) {
            for (FlowDefinitions flowDefinitions : this.flowDefinitions) {
                for (Flow flow : flowDefinitions.getUnitFlows()) {
                    if (flow.getId().equals(flowId)) {
                        return flow;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Handle back key using the definitions of the flow
     *
     * @param activity The activity which should react to the back key and will move to the previous stage if available
     */
    public void handleBackNavigation(Activity activity) {
        synchronized (this) {
            Intent currentIntent = activity.getIntent();
            // These two extras are written by prepareIntent for every stage this engine launches.
            // An activity not started by the engine has neither, and simply finishes.
            String flowId = currentIntent.getStringExtra("org.welmemex.flowengine.FLOW_ID");
            String stageId = currentIntent.getStringExtra("org.welmemex.flowengine.STAGE_ID");

            Flow flow = findFlow(flowId);
            if (flow != null) {
                Stage currentStage = flow.getStage(stageId);
                if (currentStage != null) {
                    // Only the first goto stage marked as back is used.
                    for (GoToStage goToStage : currentStage.getGotoStages()) {
                        if (goToStage.isBack()) {
                            // This passes the target stage id with an empty flow id, so the flow
                            // is taken from the current activity's intent at start time.
                            StageInfo stageInfo = FlowEngine.getInstance().createStageInfo(goToStage.getStageId());
                            // setFlags replaces the REORDER_TO_FRONT flag the StageInfo
                            // constructor added, so both flags are set again here. The earlier
                            // activity is brought back rather than stacked anew.
                            stageInfo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            stageInfo.putBooleanExtra("org.welmemex.flowengine.KEY_PENDING_TRANSITION_SHOULD_EXIT", true);
                            applyExtras(goToStage.getExtras(), stageInfo);

                            if (goToStage.getRequestCode() != null) {
                                stageInfo.startForResult(activity, goToStage.getRequestCode());
                            } else {
                                stageInfo.start(activity);
                            }
                            // Returns without finishing the current activity. Only the fallback
                            // below finishes it.
                            return;
                        }
                    }
                }
            }
            // Reached when the flow, the stage or a back goto stage is missing.
            activity.finish();
        }
    }

    /**
     * Bind all initializer views to receive click events and react given the flows defined in this engine
     * NOTE: Any click listeners attached to the view prior will be overridden by the flow listener
     *
     * @param context The activity which contains view that will be bound to trigger flows
     */
    public void bindClickListeners(Activity context, StageListener stageListener) {
        // Binds the initializer view of every loaded flow found in this activity. The given
        // stageListener is not passed on to the click listeners.
        List<Flow> flows = getAllFlows();
        for (Flow flow : flows) {
            View initialzierView = context.findViewById(getResourceId(flow.getInitializerId(), context));
            if (initialzierView != null) {
                // Replaces any click listener the view already had.
                initialzierView.setOnClickListener(new FlowClickListener(this, flow));
            }
        }
    }

    /**
     * following the interface and logic definitions, notify the caller (as we can register more than one)
     * before launching a new activity
     */
    void notifyInterceptors(Intent intentFrom, Intent intentTo) {
        // Interceptors run in registration order. Each sees the changes made by those before it.
        for (FlowInterceptor interceptor : interceptors) {
            interceptor.intercept(intentFrom, intentTo);
        }
    }

    public void setAdProviderFactory(AdProviderFactory adProviderFactory) {
        this.adProviderFactory = adProviderFactory;
    }

    public void addListener(FlowListener flowListener) {
        listeners.add(flowListener);
    }

    public void removeListener(FlowListener flowListener) {
        listeners.remove(flowListener);
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * Handle back key using the definitions of the flow
     *
     * @param currentIntent The intent to process an decide if a back stage was defined in this step of the flow
     * @return true if the current stage defined a going back step
     */
    public boolean hasBackStage(Intent currentIntent) {
        // Runs the same lookup as handleBackNavigation. A true result means handleBackNavigation
        // will launch a stage instead of finishing.
        synchronized (this) {
            String flowId = currentIntent.getStringExtra("org.welmemex.flowengine.FLOW_ID");
            String stageId = currentIntent.getStringExtra("org.welmemex.flowengine.STAGE_ID");

            Flow flow = findFlow(flowId);
            if (flow != null) {
                Stage currentStage = flow.getStage(stageId);
                if (currentStage != null) {
                    for (GoToStage goToStage : currentStage.getGotoStages()) {
                        if (goToStage.isBack()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

    }

    /**
     * Defining the request that the engine supports for flows based on the flowRequest class
     */
    public static class FlowRequest implements FlowEngine.ExtraSink {

        private Flow flow;
        private Stage initialStage;
        private StageInfo stageInfo;
        private AdProviderFactory adProviderFactory;

        /**
         * Throws NullPointerException when flowId matches no loaded flow. The flow must also
         * define an initial stage.
         */
        FlowRequest(String flowId, boolean finishAfterStart, boolean testMode) {
            flow = FlowEngine.getInstance().findFlow(flowId);
            initialStage = flow.getInitialStage();
            // The fourth argument becomes the StageInfo's showAd flag. It only matters for
            // launchStageWithAd; start and startForResult never show an ad.
            stageInfo = new StageInfo(flowId, initialStage.getId(), finishAfterStart, testMode);
        }

        /**
         * This class based on the stageInfo which will hold the information to start the next activity.
         * Additionally it will be required to create Ads objects along the way in case we need an interstitial Ad.
         * And we again delegate this creating to the factory object that the user of the engine provided
         * @param adProviderFactory the factory provided by the user of the engine
         */
        private void setAdProviderFactory(AdProviderFactory adProviderFactory) {
            this.adProviderFactory = adProviderFactory;
        }

        /**
         * looping through all listeners and notify them on the launch of a new flow
         */
        private void notifyFlowListeners() {
            // Active listeners are told of the flow start. Unlike StageInfo.notifyListeners, no
            // listener is removed here.
            for (FlowListener listener : FlowEngine.getInstance().listeners) {
                if (listener.isActive()) {
                    listener.onFlowStarted(flow.getId(), initialStage.getId(), flow.getInitializerId());
                }
            }
        }

        @Override
        public ExtraSink putString(String key, String value) {
            putStringExtra(key, value);
            return this;
        }

        @Override
        public ExtraSink putBoolean(String key, boolean value) {
            putBooleanExtra(key, value);
            return this;
        }

        @Override
        public ExtraSink putDouble(String key, double value) {
            putDoubleExtra(key, value);
            return this;
        }

        @Override
        public ExtraSink putInt(String key, int value) {
            putIntExtra(key, value);
            return this;
        }

        @Override
        public ExtraSink putLong(String key, long value) {
            putLongExtra(key, value);
            return this;
        }

        public Stage getInitialStage() {
            return initialStage;
        }

        /**
         * Sets a tag on the activity that is going to be launched
         *
         * @param tag the string representing the tag and will be passed to the next stage in the flow
         * @return the flow request in order to allow chaining
         */
        public FlowRequest setTag(String tag) {
            stageInfo.setTag(tag);
            return this;
        }

        public FlowRequest putDoubleExtra(String name, double value) {
            stageInfo.putDoubleExtra(name, value);
            return this;
        }

        public FlowRequest putIntExtra(String name, int value) {
            stageInfo.putIntExtra(name, value);
            return this;
        }

        public FlowRequest putLongExtra(String name, long value) {
            stageInfo.putLongExtra(name, value);
            return this;
        }

        public FlowRequest putSerializableExtra(String name, java.io.Serializable value) {
            stageInfo.putSerializableExtra(name, value);
            return this;
        }

        public FlowRequest putStringExtra(String name, String value) {
            stageInfo.putStringExtra(name, value);
            return this;
        }

        public FlowRequest putBooleanExtra(String name, boolean value) {
            stageInfo.putBooleanExtra(name, value);
            return this;
        }

        public void start(Activity context) {
            LogKt.infoWithTag("WORKFLOW_ENGINE", "Starting activity");
            // Flow listeners hear of the flow start before the stage launch. The stage launch then
            // reports a stage change to them.
            notifyFlowListeners();
            stageInfo.start(context);
        }

        public void startForResult(Activity context, int requestCode) {
            notifyFlowListeners();
            stageInfo.startForResult(context, requestCode);
        }

        public void startForResult(Activity context, int requestCode, StageListener stageListener) {
            notifyFlowListeners();
            stageInfo.startStage(context, requestCode, stageListener);
        }
    }

    /**
     * create a new stage info object that will hold enough info in order to launch an activity and possibly launch first a new ad
     *
     * @param stageId the id of the stage that this stage info will return
     * @param flowId  the flow id to launch the new startStage based on.
     * @return the utility object that will allow you to configure and launch the new startStage
     */
    public StageInfo createStageInfo(String stageId, String flowId) {
        // Starts with finishAfterStart false. An empty stage id means the next stage of the
        // current one is chosen when the StageInfo is started.
        StageInfo stageInfo = new StageInfo(flowId, stageId, false, testMode);
        stageInfo.setAdProviderFactory(adProviderFactory);
        return stageInfo;
    }

    /**
     * Initiates the given flow without finishing the current activity after launch
     *
     * @param flowId the id of the flow we expect to start
     * @return the request that allows to configure and launch the flow
     */
    public FlowRequest initiateFlow(String flowId) {
        return initiateFlow(flowId, false);
    }

    /**
     * Responsible for loading the given flow definitions xml.
     * Only loaded flow definitions will be reachable from the workflow engine
     *
     * @param context      The context on which this function can be called (activity/service)
     * @param flowResource The raw resource in the resource folder that holds the flow definitions
     */
    public FlowEngine loadFlowDefinitions(Context context, int flowResource) {
        try {
            LogKt.infoWithTag("WORKFLOW_ENGINE", "Reading the flow definitions xml");

            Persister serializer = new Persister();
            FlowDefinitions flowDefinitions = serializer.read(FlowDefinitions.class, context.getResources().openRawResource(flowResource));
            this.flowDefinitions.add(flowDefinitions);
            if (flowDefinitions.getProperties() != null) {
                properties.putAll(flowDefinitions.getProperties());
            }
            return this;
        } catch (Exception e) {
            LogKt.errorWithTag("WORKFLOW_ENGINE", e.getMessage());
            throw new FlowException("Problem initializing flows", e);
        }
    }

    /**
     * Register a new interceptor that will be called before a new activity is about to be launched
     *
     * @param interceptor the interface to the class that will be called before a new activity is about to be launched
     * @return the engine so that other methods can be called subsequently
     */
    public FlowEngine addInterceptor(FlowInterceptor interceptor) {
        this.interceptors.add(interceptor);
        return this;
    }

    public static class StageInfo implements ExtraSink {

        private Intent intent;
        private String tag;
        private Class<?> activityClass;
        private String stageId;
        private String flowId;
        private boolean showAd = true;

        private boolean finishAfterStart;

        private Map<String, String> stringExtras;
        private Map<String, Integer> intExtras;
        private Map<String, Double> doubleExtras;
        private Map<String, Long> longExtras;
        private Map<String, Boolean> booleanExtras;
        private Map<String, boolean[]> booleanArrayExtras;
        private AdProviderFactory adProviderFactory;

        StageInfo(String flowId, String stageId, boolean finishAfterStart, boolean showAd) {
            // Null ids become "". At start time an empty flow id is filled from the launching
            // activity's intent, and an empty stage id from the current stage's next stage.
            this.flowId = (flowId != null ? flowId : "");
            this.stageId = stageId != null ? stageId : "";
            this.intent = new Intent();
            // setFlags on this StageInfo replaces this flag instead of adding to it.
            this.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activityClass = null;
            this.finishAfterStart = finishAfterStart;
            this.showAd = showAd;
            initExtraMaps();
        }

        /**
         * Helper method that pushes all values stored in our own haskmaps to the intent which will be used later
         * to launch an activity
         */
        private void pushExtrasToIntent() {
            // Each typed value first removes any extra with the same key, so the stored value wins
            // whatever type it had before. Maps are written in the order string, int, double,
            // long, boolean, boolean array. For a key held in several maps, the later map wins.
            // This also overwrites Parcelable or Serializable extras, which are written straight
            // to the intent.
            for (String key : stringExtras.keySet()) {
                intent.removeExtra(key);
                intent.putExtra(key, stringExtras.get(key));
            }
            for (String key : intExtras.keySet()) {
                intent.removeExtra(key);
                intent.putExtra(key, intExtras.get(key));
            }
            for (String key : doubleExtras.keySet()) {
                intent.removeExtra(key);
                intent.putExtra(key, doubleExtras.get(key));
            }
            for (String key : longExtras.keySet()) {
                intent.removeExtra(key);
                intent.putExtra(key, longExtras.get(key));
            }
            for (String key : booleanExtras.keySet()) {
                intent.removeExtra(key);
                intent.putExtra(key, booleanExtras.get(key));
            }
            for (String key : booleanArrayExtras.keySet()) {
                intent.removeExtra(key);
                intent.putExtra(key, booleanArrayExtras.get(key));
            }
        }

        /**
         * Private method to start the activity after an interstitial was shown
         * @param context The activity requesting the launch of a new activity
         * @param stageListener listening for stage events to allow to update the intent with primitive extras (such as int, long, etc...)
         */
        private void startAfterInterstitial(final Activity context, final Integer requestCode, final StageListener stageListener, FlowEngine flowEngine) {
            LogKt.infoWithTag("WORKFLOW_ENGINE", "startAfterInterstitial entered");

            // An empty flow id falls back to the launching activity's FLOW_ID. If that names no
            // loaded flow, flow is null and the stage lookup throws.
            String fId = (TextUtils.isEmpty(this.flowId) ? context.getIntent().getStringExtra("org.welmemex.flowengine.FLOW_ID") : this.flowId);
            Flow flow = flowEngine.findFlow(fId);

            if (activityClass != null) {
                for (Stage stage : flow.getStages()) {
                    if (stage.getActivity().getClassName().equals(activityClass.getName())) {
                        this.stageId = stage.getId();
                        break;
                    }
                }
            } else if (TextUtils.isEmpty(this.stageId)) {
                String currentStageId = context.getIntent().getStringExtra("org.welmemex.flowengine.STAGE_ID");
                Stage currentStage = flow.getStage(currentStageId);
                // The next stage id is stored on this StageInfo, so later starts of the same
                // object reuse it. startStage keeps it in a local variable instead.
                this.stageId = currentStage.getNextStageId();
            }

            final Stage stage = flow.getStage(this.stageId);
            LogKt.debugWithTag("WORKFLOW_ENGINE", String.format("About to load stage with id %s", stage.getId()));
            prepareIntent(context, flow, stage);
            // Interceptors run before the stored extras are pushed. A stored extra therefore
            // replaces an interceptor's value for the same key.
            flowEngine.notifyInterceptors(context.getIntent(), this.intent);
            pushExtrasToIntent();

            // The launcher holds the finished intent, request code and finish flag. The start of
            // the activity itself is handed to the ad display.
            InterstitialLauncher interstitialLauncher = new InterstitialLauncher(context, this.intent, requestCode, finishAfterStart);

            if (stageListener != null) {
                // The stage listener is called before the ad is shown, with the intent already
                // built.
                stageListener.onStageStart(fId, stage.getId(), this.tag, context.getIntent(), this.intent);
            }

            // If the ad vanished since isAdReady, showAd returns and the launcher is never used.
            flowEngine.showAd(interstitialLauncher);
            // Listeners are notified after the ad is handed over, not when the activity actually
            // starts.
            notifyListeners();
        }

        /**
         * Prepares the intent with the flow and stage ids and the activity of the stage
         * @param context the context from which the first activity of the flow is started
         * @param flow the flow for which we want to prepare an intent
         * @param stage the stage for which we want to prepare an intent
         */
        private void prepareIntent(Context context, Flow flow, Stage stage) {
            this.intent.putExtra("org.welmemex.flowengine.STAGE_ID", stage.getId());
            this.intent.putExtra("org.welmemex.flowengine.FLOW_ID", flow.getId());
            this.intent.setClassName(context, stage.getActivity().getClassName());
        }

        /**
         * delegating the responsibility of creating ad objects to the factory provided by the user
         *  @param adProviderFactory the factory for creating the ad objects for the entire flow
         */
        private void setAdProviderFactory(AdProviderFactory adProviderFactory) {
            this.adProviderFactory = adProviderFactory;
        }

        private void initExtraMaps() {
            stringExtras = new HashMap<>();
            intExtras = new HashMap<>();
            doubleExtras = new HashMap<>();
            longExtras = new HashMap<>();
            booleanExtras = new HashMap<>();
            booleanArrayExtras = new HashMap<>();
        }

        /**
         * A null request code makes the stage start with startActivity rather than for a result.
         */
        private synchronized void launchStage(Activity context, StageListener stageListener) {
            launchStageWithAd(context, null, stageListener);
        }

        final synchronized void launchStageWithAd(Activity context, final Integer requestCode, final StageListener stageListener) {

            LogKt.infoWithTag("WORKFLOW_ENGINE", "entered");
            // An ad is tried only when showAd is set and the engine's ad is created and loaded.
            // Either failing starts the stage right away.
            if (!showAd) {
                LogKt.infoWithTag("WORKFLOW_ENGINE", "skipping interstitial Ad following Ad configuration");
                startWithoutAd(context, requestCode, stageListener);
            } else {
                FlowEngine flowEngine = FlowEngine.getInstance();
                if (!flowEngine.isAdReady()) {
                    LogKt.warningWithTag("WORKFLOW_ENGINE", "skipping interstitial Ad since it's not ready");
                    startWithoutAd(context, requestCode, stageListener);
                } else {
                    startAfterInterstitial(context, requestCode, stageListener, flowEngine);
                }
            }
        }

        /**
         * Notifying the listeners registered in the engine on the movement to a new stage within a flow
         * * and after unregistering all listeners that are not persistent
         */
        private void notifyListeners() {

            synchronized (this) {
                // Listeners to remove are collected first, so the list is not changed while it is
                // being iterated.
                List<FlowListener> flows = new ArrayList<>();
                for (FlowListener flow : FlowEngine.getInstance().listeners) {
                    if (flow.isActive()) {
                        flow.onStageChanged(stageId, tag);
                    }
                    // Non-persistent listeners are dropped after the first stage change, whether
                    // or not they were active.
                    if (!flow.isPersistent()) {
                        flows.add(flow);
                    }
                }
                // unregistering all flow listeners which should not be persistent
                FlowEngine.getInstance().listeners.removeAll(flows);
            }
        }

        /**
         * start the activity without launching an interstitial Ad
         */
        private void startWithoutAd(Activity context, Integer requestCode, StageListener stageListener) {
            notifyListeners();
            startStage(context, requestCode, stageListener);
        }

        @Override
        public ExtraSink putDouble(String key, double value) {
            putDoubleExtra(key, value);
            return this;
        }

        @Override
        public ExtraSink putInt(String key, int value) {
            putIntExtra(key, value);
            return this;
        }

        @Override
        public ExtraSink putLong(String key, long value) {
            putLongExtra(key, value);
            return this;
        }

        @Override
        public ExtraSink putString(String key, String value) {
            putStringExtra(key, value);
            return this;
        }

        @Override
        public ExtraSink putBoolean(String key, boolean value) {
            putBooleanExtra(key, value);
            return this;
        }

        public StageInfo setFlags(int flags) {
            this.intent.setFlags(flags);
            return this;
        }

        public StageInfo setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public StageInfo putDoubleExtra(String key, double value) {
            this.doubleExtras.put(key, value);
            return this;
        }

        public StageInfo putIntExtra(String key, int value) {
            this.intExtras.put(key, value);
            return this;
        }

        public StageInfo putLongExtra(String key, long value) {
            this.longExtras.put(key, value);
            return this;
        }

        /**
         * Parcelable and Serializable values go straight into the intent. A typed extra with the
         * same key replaces them when the stage starts.
         */
        public StageInfo putParcelableExtra(String key, Parcelable value) {
            this.intent.putExtra(key, value);
            return this;
        }

        public StageInfo putSerializableExtra(String key, java.io.Serializable value) {
            this.intent.putExtra(key, value);
            return this;
        }

        public StageInfo putStringExtra(String key, String value) {
            this.stringExtras.put(key, value);
            return this;
        }

        public StageInfo putBooleanExtra(String key, boolean value) {
            this.booleanExtras.put(key, value);
            return this;
        }

        public StageInfo putBooleanArrayExtra(String key, boolean[] value) {
            this.booleanArrayExtras.put(key, value);
            return this;
        }

        /**
         * Public method to launch the next stage.
         * @param context the activity launching the next stage
         */
        public synchronized void start(Activity context) {
            // start and startForResult always launch without an interstitial. Use
            // launchStageWithAd or launchStageForResult to try one.
            startStage(context, (Integer) null, null);
        }

        /**
         * @param context the activity launching the next stage
         * @param code    the request code used to start the next stage
         */
        public synchronized void startForResult(Activity context, int code) {
            startStage(context, code, null);
        }

        /**
         * @param context       the activity launching the next stage
         * @param stageListener the listener to notify on the next step (to allow create custom extras)
         */
        public synchronized void start(Activity context, StageListener stageListener) {
            startStage(context, null, stageListener);
        }

        /**
         * @param context       the activity launching the next stage
         * @param requestCode   set to null if we are not expecting any type of result
         * @param stageListener the listener to notify on the next step (to allow create custom extras)
         */
        public void startStage(Activity context, final Integer requestCode, StageListener stageListener) {

            synchronized (this) {
                LogKt.infoWithTag("WORKFLOW_ENGINE", "Starting activity - StageInfo start() ");
                // An empty flow id falls back to the FLOW_ID of the launching activity's intent.
                // An unknown id leaves flow null, and the stage lookup below throws.
                String fId = (TextUtils.isEmpty(this.flowId) ? context.getIntent().getStringExtra("org.welmemex.flowengine.FLOW_ID") : this.flowId);
                Flow flow = FlowEngine.getInstance().findFlow(fId);
                String sId = null;

                if (activityClass != null) {
                    for (Stage stage : flow.getStages()) {
                        if (stage.getActivity().getClassName().equals(activityClass.getName())) {
                            sId = stage.getId();
                            break;
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(this.stageId)) {
                        String currentStageId = context.getIntent().getStringExtra("org.welmemex.flowengine.STAGE_ID");
                        Stage currentStage = flow.getStage(currentStageId);
                        // Needs the current stage to exist in the flow and declare a next stage.
                        // Otherwise the lookup below gets null.
                        sId = currentStage.getNextStageId();
                    } else {
                        sId = this.stageId;
                    }
                }

                Stage stage = flow.getStage(sId);
                prepareIntent(context, flow, stage);
                // Steps run in order: build the intent, let interceptors change it, write the
                // stored extras over it, and show the result to the stage listener. Reordering
                // changes which values reach the new activity.
                FlowEngine.getInstance().notifyInterceptors(context.getIntent(), this.intent);
                pushExtrasToIntent();
                if (stageListener != null) {
                    stageListener.onStageStart(fId, stage.getId(), this.tag, context.getIntent(), this.intent);
                }

                // Listeners are notified, and non-persistent ones removed, before the activity
                // launch is requested.
                notifyListeners();

                if (requestCode != null) {
                    context.startActivityForResult(this.intent, requestCode);
                    // The current activity is finished only after the launch request, so it is not
                    // gone before the new activity is asked for.
                    if (this.finishAfterStart) {
                        context.finish();
                    }
                } else {
                    context.startActivity(this.intent);
                    if (this.finishAfterStart) {
                        context.finish();
                    }
                }
            }
        }

        /**
         * Launch the new activity with an optional interstitial Ad
         *
         * @param context     The activity that launched the request for the interstitial Ad
         * @param requestCode request code for the result of the starting activity
         */
        public synchronized void launchStageForResult(Activity context, int requestCode) {
            launchStageWithAd(context, requestCode, null);
        }
    }

    /**
     * Shared by FlowRequest and StageInfo, so applyExtras can write declared extras into either.
     */
    interface ExtraSink {
        ExtraSink putString(String key, String value);

        ExtraSink putBoolean(String key, boolean value);

        ExtraSink putDouble(String key, double value);

        ExtraSink putInt(String key, int value);

        ExtraSink putLong(String key, long value);
    }

    /**
     * public method to allow creating an startStage without any specific target.
     *
     * @return the utility object that allows to launch a stage
     */
    public StageInfo createStageInfo() {
        return createStageInfo("");
    }

    /**
     * Creates a new interstitial Ad through the ad provider factory.
     */
    public void loadAdAsync(Activity context) {
        LogKt.infoWithTag("WORKFLOW_ENGINE", "entered loadAdAsync");
        // Without a factory no ad is created, and any earlier interstitial stays in place.
        if (this.adProviderFactory == null) {
            LogKt.warningWithTag("WORKFLOW_ENGINE", "adProviderFactory is null when new Ad is requested");
            return;
        }
        // The static adId, when set, picks the factory overload that takes an explicit ad id.
        // Either way the previous interstitial is replaced.
        if (adId == null) {
            LogKt.infoWithTag("WORKFLOW_ENGINE", "AD_ID == null");
            this.interstitialAd = adProviderFactory.createAd(context);
        } else {
            LogKt.infoWithTag("WORKFLOW_ENGINE", String.format("Will use this ad id: %s", adId));
            this.interstitialAd = adProviderFactory.createAd(context, adId);
        }
        // Clears the ad's listener. The ad is only used again through isAdReady and showAd.
        this.interstitialAd.setListener((AdListener) null);
    }

    /**
     * Binds the initializer views of the goto stages defined for the current stage, so that a click
     * moves to the matching stage
     *
     * @param context       The activity holding the initializer views of the current stage
     * @param stageListener the listener to notify when a stage is started
     */
    public void bindGotoStageClickListeners(Activity context, FlowEngine.StageListener stageListener) {
        synchronized (this) {
            String flowId = context.getIntent().getStringExtra("org.welmemex.flowengine.FLOW_ID");
            String stageId = context.getIntent().getStringExtra("org.welmemex.flowengine.STAGE_ID");
            Flow currentFlow = findFlow(flowId);
            if (currentFlow != null) {
                Stage currentStage = currentFlow.getStage(stageId);
                if (currentStage != null) {
                    // Every goto stage with an initializer id is bound, back or not. Views missing
                    // from this activity are skipped.
                    for (GoToStage goToStage : currentStage.getGotoStages()) {
                        if (!TextUtils.isEmpty(goToStage.getInitializerId())) {
                            View initialzierView = context.findViewById(getResourceId(goToStage.getInitializerId(), context));
                            if (initialzierView != null) {
                                // Replaces any click listener the view already had.
                                initialzierView.setOnClickListener(new StageClickListener(this, goToStage, stageListener));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Public method to allow creating an startStage without any specific flow id
     * The flow id will be inferred from the previous startStage of this startStage
     * The stage id will be inferred from the next stage of the current startStage when empty
     *
     * @param stageId the main stage to create
     * @return the utility object that allows to launch a startStage
     */
    public StageInfo createStageInfo(String stageId) {
        return createStageInfo(stageId, "");
    }

    /**
     * Allows to react manually to buttons click events. However, the button must have
     * its initializer view id set by the user.
     * Later, when it is clicked, it will move to the next steps of the flow as defined.
     * @param context The activity with the button click
     */
    public void bindClickListeners(Activity context) {
        bindClickListeners(context, null);
    }

    public void bindGotoStageClickListeners(Activity context) {
        bindGotoStageClickListeners(context, null);
    }

}
