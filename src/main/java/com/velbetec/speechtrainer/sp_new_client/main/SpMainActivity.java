package com.velbetec.speechtrainer.sp_new_client.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.player.DialogListener;
import com.velbetec.speechtrainer.sp_new_client.ArrayRes;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpLoginSelectionUiActivity;
import com.velbetec.speechtrainer.util.NetworkHelper;

import flow.engine.ads.FlowEngine;

/**
 * Splash screen that checks connectivity, prepares the storage, then signs in with the stored
 * account (registering the device as a guest when there is none) or shows the login screen, and
 * opens the main flow. Brands change its layout through getLayoutResId.
 */
public class SpMainActivity extends FragmentActivity implements DialogListener {

    /**
     * Preference that, when true, shows the login screen instead of signing in.
     */
    public static final String showLoginKey = "com.velbetec.speechtrainer.sp.SHOW_LOGIN_SCREEN";
    static final String TAG = "SpMainActivity";

    enum ConnectivityState {
        OK,
        NO_DNS,
        NO_CONNECITIVITY
    }

    /**
     * Created on the main thread along with the activity, so its posts run there; onDestroy drops
     * whatever is still queued.
     */
    final Handler handler = new Handler();
    TextView progressText;
    String[] progressTexts;
    int progressIndex = 0;
    /**
     * When set, the screen is recreated once the login check ends.
     */
    boolean recreatePending = false;

    /**
     * Subclasses return their own layout here. It is set once in onCreate and must still hold
     * ViewIds.progress_text, or progressText stays null.
     */
    protected int getLayoutResId() {
        return LayoutRes.splash_first_screen;
    }

    /**
     * Rotates the progress texts and runs the storage set-up, then the login check, in that order.
     */
    void startSplash() {
        // Both posts run on the main thread only after this method returns, so by then both tasks
        // have already been started.
        handler.post(new RotatingTextRunnable(this));
        handler.post(new AppStartRunnable(this));
        new BackgroundInitTask(this).execute();
        new LoginScreenCheckTask(this).execute();
    }

    /**
     * A registered device signs in with what is stored; any other device first registers as a
     * guest.
     */
    void authenticate() {
        if (TrainerApplication.getSpeechEngine().isRegistered()) {
            tryStoredLogin();
        } else {
            new GuestRegisterTask(this).execute();
        }
    }

    void tryStoredLogin() {
        new StoredLoginTask(this).execute();
    }

    void showLoginScreen() {
        // finish keeps Back from returning to the splash and running its checks again.
        startActivity(new Intent(this, SpLoginSelectionUiActivity.class));
        finish();
    }

    void openMainFlow() {
        FlowEngine.getInstance().initiateFlow("Main").start(this);
        finish();
    }

    /**
     * A fatal error only offers to report and close; otherwise the report carries the exception.
     */
    void showConnectionError(Exception exception, boolean fatal) {
        // runOnUiThread lets background tasks call this. The exception must not be null, though
        // its message may be.
        String title = getString(StringResources.error_connection_problem_title);
        if (fatal) {
            runOnUiThread(new FinalErrorDialogRunnable(this, title, exception.getMessage()));
        } else {
            runOnUiThread(new ErrorDialogRunnable(this, title, exception.getMessage(), exception));
        }
    }

    void showNoConnectivityError() {
        NetworkHelper.showNoConnectivityError(this);
    }

    void reportError(Exception exception) {
        NetworkHelper.sendFeedbackEmail(exception, this);
    }

    @Override
    public void onDialog(Dialog dialog) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        progressText = (TextView) findViewById(ViewIds.progress_text);
        progressTexts = getResources().getStringArray(ArrayRes.splash_progress_texts);
        new ConnectivityCheckTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        // A null token matches every pending post, so no runnable touches the views after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
