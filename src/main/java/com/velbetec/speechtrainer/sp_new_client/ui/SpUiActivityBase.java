/*
 * Base activity for the speech trainer screens. On creation it reads the launching intent's
 * extras, loads a unit and category by ID from UnitProvider, applies the layout the subclass names
 * and binds flow-engine navigation with the current flowListener. Subclasses supply the log tag,
 * layout id and result code, and may choose the layout inside handleExtras, because onCreate calls
 * handleExtras before getLayoutResId. The lifecycle methods keep the resumed flag, pause, resume
 * and destroy the banner ad view, release the sound player, reschedule the alarm and log screen
 * views. Dialogs reported through onDialog are held until dismissDialogs closes them.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velbetec.speechtrainer.AlarmReceiver;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.player.DialogListener;
import com.velbetec.speechtrainer.sp_new_client.Anim;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.login.LoginManager;
import com.velbetec.speechtrainer.sp_new_client.storage2.SessionTracker;
import com.velbetec.speechtrainer.unit.UnitNode;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.builders.Category;

import app.logging.Logger;
import app.util.Preconditions;
import flow.engine.ads.FlowEngine;
import flow.engine.ads.TestDeviceHelper;

import java.util.ArrayList;

/**
 * Base Activity of all sp activities. Defers some processing to derived classes
 * where they can utilize methods such as getUnit() and others.
 */
public abstract class SpUiActivityBase extends FragmentActivity implements DialogListener {

    /**
     * Handed to bindGotoStageClickListeners once, during onCreate, so a subclass has to call
     * setFlowListener before super.onCreate for the listener to be bound.
     */
    protected FlowEngine.StageListener flowListener = null;
    protected SessionTracker sessionTracker = null;
	protected AdView adView;

    private UnitNode unit;
    private Category category;
    /**
     * -1 means no unit. loadUnit overwrites it only with a non-negative extra, so an ID already
     * loaded survives an intent that lacks the extra.
     */
    private long unitId = -1;
	private boolean resumed = false;
    private MediaPlayer mediaPlayer;
    /**
     * Null before onCreate and after dismissDialogs, so dialogs reported at those times are not
     * tracked.
     */
    private ArrayList<Dialog> openDialogs;


	/**
	 * Request code generated to avoid collisions with other Activities.
	 */
	protected static synchronized int nextRequestCode() {
		// Post-increment over a shared static counter, so the first caller gets 201 and the next
		// gets 202. Synchronization keeps concurrent callers from receiving the same code.
		return requestCodeCounter++;
	}
	private static int requestCodeCounter = 201;


    @Override
    public void onDialog(Dialog dialog) {
        if (openDialogs != null) {
            openDialogs.add(dialog);
        }
    }

    public void dismissDialogs() {
        if (openDialogs != null) {
            for (Dialog dialog : openDialogs) {
                dialog.dismiss();
            }
        }
        // Nulling the list makes a second call a no-op and stops onDialog from collecting any more
        // dialogs.
        openDialogs = null;
    }

    /** Restarts the application when the session has been open for too long. */
    private void checkSessionTimeout() {
        if (isSessionCheckEnabled() && LoginManager.isSessionExpired()) {
            Logger.info(getLogTag(), "Session was open for too long. Restarting.");
            // Finishing first and then running the application's ready callback restarts the app
            // flow from a new activity, not from this one.
            finish();
            TrainerApplication.runReadyCallback();
        }
    }

    /**
     * Set logTag for current activity.
     *
     * @return log tag for activity.
     */
    protected abstract String getLogTag();

    /**
     * Called when activity is starting.
     * <p/>
     * This method hides the title, sets the appropriate content view,
     * loads the unit and category and binds the flow listeners.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation from saved state the session check runs first, then the screen is set up
        // again as on a first start.
        if (savedInstanceState != null) {
            // Runs only when the activity is rebuilt from saved state, never on a first launch.
            checkSessionTimeout();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Android requires window features to be requested before setContentView, which is why
        // this sits above the layout step.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must come before getLayoutResId, since subclasses may pick their layout from the extras
        // read here.
        handleIntent(getIntent());
        loadUnit();

        int layoutResId = getLayoutResId();
        // Zero or negative skips setContentView, leaving the subclass to inflate its own views.
        if (layoutResId > 0) {
            setContentView(layoutResId);
        }

        openDialogs = new ArrayList<Dialog>();

        sessionTracker = new SessionTracker(getApplicationContext());

        // When the flag is set, the entry animation is replaced by the same left-to-right exit
        // animation that finish uses.
        if (getIntent().getBooleanExtra("org.example.flowengine.KEY_PENDING_TRANSITION_SHOULD_EXIT", false)) {
            overrideExitTransition();
        } else {
            overridePendingTransition(Anim.slide_right_to_left, Anim.slide_right_to_left_exit);
        }

        FlowEngine.getInstance().bindGotoStageClickListeners(this, flowListener);

        loadCategory();
    }

    protected boolean shouldLogScreenView() {
        return true;
    }

    protected String getScreenName() {
        return getLocalClassName();
    }

    /**
     * The layout id to be used in #{@link #onCreate} (setContentView(layout)).
     *
     * Return a negative integer if no explicit layout is required (The derived
     * class inflates it itself)
     *
     * @return layoutId
     */
    abstract protected int getLayoutResId();

    protected boolean isSessionCheckEnabled() {
        return true;
    }

    protected void handleExtras(Bundle extras) {
        // handleIntent passes only non-null bundles, so an override can rely on this precondition.
        Preconditions.requireNonNull(extras);
    }

    private void handleIntent(Intent intent) {
        Preconditions.requireNonNull(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            handleExtras(extras);
        }
    }

    protected void loadCategory() {
        long categoryId = getIntent().getLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", -1L);
        // A missing or negative ID leaves the current category as it is.
        if (categoryId >= 0) {
            category = UnitProvider.getInstance().getCategory(categoryId);
        }
    }

    /**
     * load unitId and unitData instance
     */
    public void loadUnit() {
        // With extra 42, unitId becomes 42 and the unit is fetched. With no extra, the value stays
        // -1 and the unit is fetched only if unitId was already set.
        long unitIdExtra = getIntent().getLongExtra("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", -1L);
        if (unitIdExtra >= 0) {
            unitId = unitIdExtra;
        }
        if (unitId >= 0) {
            unit = UnitProvider.getInstance().getUnitData(unitId);
        }
    }

    public UnitNode getUnit() {
        // Loads lazily. The result can still be null when no unit ID is known.
        if (unit == null) {
            loadUnit();
        }
        return unit;
    }

    public Category getCategory() {
        if (category == null) {
            // Unlike loadCategory, this asks the provider even when the extra is missing, passing
            // -1 in that case.
            long categoryId = getIntent().getLongExtra("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", -1L);
            category = UnitProvider.getInstance().getCategory(categoryId);
        }
        return category;
    }

    public long getUnitId() {
        return unitId;
    }

    public boolean isActivityResumed() {
        return resumed;
    }

    protected void loadBannerAd(int id) {
        // Skips the banner until recording is ready; the account's ad provider is read before each
        // banner is created.
        if (!TrainerApplication.isRecordingReady()) {
            return;
        }
        try {
            LinearLayout bannerLayout = (LinearLayout) findViewById(id);
            if (bannerLayout != null) {
				TrainerApplication.getSpeechEngine().getAdProvider();
                // Create the AdMob adView.
                adView = new AdView(this);
                bannerLayout.addView(adView);
                adView.setAdSize(AdSize.BANNER);
                // If FlowEngine.adId matches the sony interstitial string resource, the sony
                // bottom banner unit is used. Any other value, including null, gets the generic
                // banner unit.
                if (FlowEngine.adId !=null) {
	                if (FlowEngine.adId.equals(getApplicationContext().getResources().getString(StringResources.sony_ad_unit_id_interstitial_ad))) {
	                	Logger.info(getLogTag(),"Banner ad id was set to Acme");
	                	adView.setAdUnitId(getString(StringResources.sony_admob_unit_id_bottom_banner));
	                } else {
	                	Logger.info(getLogTag(),"Banner ad id was set to generic");
	                	adView.setAdUnitId(getString(StringResources.admob_unit_id_bottom_banner));
	                }
                }
                else {
                	Logger.info(getLogTag(),"Banner ad id was set to generic (AD_ID not set)");
                	adView.setAdUnitId(getString(StringResources.admob_unit_id_bottom_banner));
                }

                AdRequest.Builder builder = new AdRequest.Builder();
                // Registers test devices on the builder before build, so the request carries them.
                TestDeviceHelper.addTestDevices(this, builder);

                // Initiate a generic request.
                AdRequest adRequest = builder.build();
                // Load the adView with the ad request.
                Logger.info("BOTTOM_BANNER", "mAdMobAdView.loadAd is going to be called");
                adView.loadAd(adRequest);

            }
        } catch (Exception e) {
            // Any exception thrown while building or loading the banner is logged and swallowed,
            // so the screen continues without the ad.
            Logger.error("BOTTOM_BANNER", "Error while trying to load ad:" );
			Logger.error("BOTTOM_BANNER", e.getMessage());
        }
    }

	@Override
	public void finish() {
		super.finish();
        // Runs after every finish, including the one in checkSessionTimeout, so each close
        // animates left to right.
        overrideExitTransition();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //layout changed
        findViewById(android.R.id.content).requestLayout();
        super.onConfigurationChanged(newConfig);
    }

    public void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // FlowEngine decides, from this activity's intent, whether back goes to an earlier flow
        // stage or uses default back behavior.
        if (FlowEngine.getInstance().hasBackStage(getIntent())) {
            FlowEngine.getInstance().handleBackNavigation(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (TrainerApplication.getSettings().isDebugLogEnabled()) {
            Logger.debug(getLogTag(), "onActivityResult: " + resultCode);
        }

    	// Finishes only for result codes other than CANCELED, OK and this activity's own code, and
    	// forwards that code to its caller. For example, with own code 202 and a child returning
    	// 205, this calls setResult(205) and closes, so the code keeps travelling down the stack
    	// until an activity whose getResultRequestCode is 205 receives it.
    	if (resultCode != Activity.RESULT_CANCELED) {
    		if (resultCode != Activity.RESULT_OK) {
	    		if (resultCode != getResultRequestCode()) {
                    setResult(resultCode);
                    finish();
                }
    		}
    	}
	}


    /**
     * The result code at which the forwarding in onActivityResult stops for this activity.
     */
    protected abstract int getResultRequestCode();


    @Override
    public boolean onSearchRequested() {
        // Disables the Search button.
        return false;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so isActivityResumed reports false for the rest of the
        // pause.
        resumed=false;
        super.onPause();

        if (adView !=null)
        	adView.pause();

        releaseMediaPlayer();
	}

    @Override
    protected void onDestroy() {
        // Open dialogs are closed before the window is torn down by super.onDestroy.
        dismissDialogs();
        super.onDestroy();
		if (adView !=null)
        	adView.destroy();
	}

    @Override
    protected void onResume() {
        resumed =true;
        super.onResume();
		if (adView !=null){
			 adView.resume();
		}

        // Reschedules the alarm on every resume.
        AlarmReceiver.scheduleAlarm(this.getApplicationContext(), true);

        // The unit is reloaded only if missing, but the category is re-read from the intent on
        // every resume.
        if (unit == null) {
            loadUnit();
        }
        loadCategory();

        if (shouldLogScreenView()) {
        	TrainerApplication.getAnalyticsTracker().trackScreen(getScreenName());
        }
    }

    public void playSoundOnce(int resId) {
    	playSound(resId,false);
    }

    public void playSound(int resId, boolean loop) {
    	// If sound effects are turned off in settings, the method returns without touching the
    	// current player.
    	if (!TrainerApplication.getSettings().isSoundFxEnabled())
    		return;

    	// Releases the previous player so only one sound plays at a time.
    	releaseMediaPlayer();

    	mediaPlayer  = MediaPlayer.create(this,resId);
        mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this));

        mediaPlayer.setLooping(loop);
        mediaPlayer.start();
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null)
            mediaPlayer.release();
    }

	public void redownloadUnit(String msg) {
	    // Posts the download start to the UI thread, so this can be called from a background
	    // thread.
	    runOnUiThread(new DownloadStartRunnable(this, msg));
	}

	public void overrideExitTransition() {
		 overridePendingTransition(Anim.slide_left_to_right_enter, Anim.slide_left_to_right);
	}
    public void setFlowListener(FlowEngine.StageListener listener) {
        flowListener = listener;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        // Acts on the decor view, independent of the window flag set in onCreate.
        getWindow().getDecorView().setKeepScreenOn(keepScreenOn);
    }
}
