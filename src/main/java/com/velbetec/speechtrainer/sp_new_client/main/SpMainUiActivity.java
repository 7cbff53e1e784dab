/*
 * Splash and sign-in screen that decides on resume whether to check a stored account right away or
 * wait for the start or login button. initConnection creates a LoginManager, and this activity's
 * listener callbacks drive a chain of purchase-plan and banner requests whose done callbacks
 * request the next step. When the chain completes, startRequested picks the destination: language
 * selection after the start button, otherwise the main flow. initViews builds pages and button
 * listeners from loggedIn and senderIsDashboard, so initConnection must run first. Failures
 * surface as dialogs on the UI thread.
 */
package com.velbetec.speechtrainer.sp_new_client.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.logging.Logger;
import app.tracking.event.Event;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.player.DialogListener;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.sp_base.entities.Plan;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.login.ConnectionResult;
import com.velbetec.speechtrainer.sp_new_client.login.LoginListener;
import com.velbetec.speechtrainer.sp_new_client.login.LoginManager;
import com.velbetec.speechtrainer.sp_new_client.login.StartupStatus;
import com.velbetec.speechtrainer.sp_new_client.ui.SpSelectLanguageUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.adapters.FragmentListPagerAdapter;
import com.velbetec.speechtrainer.sp_new_client.ui.fragments.SplashFirstFragment;
import com.velbetec.speechtrainer.sp_new_client.ui.fragments.SplashFourthFragment;
import com.velbetec.speechtrainer.sp_new_client.ui.fragments.SplashSecondFragment;
import com.velbetec.speechtrainer.sp_new_client.ui.fragments.SplashThirdFragment;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogUtils;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CirclePageIndicator;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomAutoViewPager;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.sp_base.web.BannersListener;
import com.velbetec.speechtrainer.sp_base.web.PurchasePlansListener;
import com.velbetec.speechtrainer.sp_base.web.SpWebService;
import com.velbetec.speechtrainer.util.NetworkHelper;
import com.velbetec.speechtrainer.worker.PlaystoreProductDetailsWorker;
import flow.engine.ads.FlowEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener for LoginManager, web-service banner and plan results, and dialogs; the callbacks below
 * carry the startup chain forward.
 */
public class SpMainUiActivity extends FragmentActivity implements LoginListener, BannersListener, PurchasePlansListener, DialogListener {
    /**
     * Request codes for activities started from this screen.
     */
    protected enum RequestCode {
        /**
         * Request codes are passed as ordinals, so the declaration order fixes the values: this is
         * 0 and MAIN_REQUEST_CODE is 1.
         */
        CREDENTIALS_REQUEST_CODE,
        MAIN_REQUEST_CODE
    }

    private static final String LOG_TAG = "SpMainUiActivity";
    private final double backoffFactor = 2;
    private FragmentListPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private LinearLayout loginContainer;
    private CustomTextView privacyPolicyView;
    /**
     * Set by initConnection from LoginManager.isLoggedIn and read by initViews to choose pages,
     * hidden controls and privacy link behaviour.
     */
    boolean loggedIn = false;
    /**
     * Read from the intent on each onResume; when true, no connection check starts and only one
     * page with a working back button is shown. LoginClickListener forwards it to the login
     * screen.
     */
    boolean senderIsDashboard;
    boolean networkAvailable;
    CustomTextView registerButton;
    CustomTextView loginButton;
    protected android.view.View.OnClickListener registerClickListener;
    protected android.view.View.OnClickListener loginClickListener;
    ProgressBar progressBar;
    private CustomAutoViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private Bundle savedState;
    /**
     * Null until the first onResume creates it and again after onDestroy; StartClickListener calls
     * it directly, so it must exist before a click.
     */
    LoginManager connectionManager = null;
    /**
     * Reset by initConnection and set by StartClickListener; when the chain completes, true leads
     * to language selection and false to the main flow.
     */
    boolean startRequested = false;
    /**
     * Stays null here, so onDialog never records anything.
     */
    private ArrayList<Dialog> dialogs = null;

    /**
     * Reached from onReady, onPurchasePlansRequestDone or onBannerRequestFailed when the user
     * tapped start; this screen finishes after the new one is launched.
     */
    private void navigateToLanguageSelection() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "An exception occured while trying to set the progress bar visibility, the view is probabley null.");
        }
        Intent i = new Intent(this, SpSelectLanguageUiActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("is_after_login", true);
        startActivity(i);
        SpMainUiActivity.this.finish();
    }

    /**
     * Starts the main train sequence.
     */
    private void startMainRequest() {
        // Ad tracking is initialised before the Main flow is started for result with request code
        // 1.
        TrainerApplication.initAdTracking();
        FlowEngine.getInstance().initiateFlow("Main").startForResult(this, RequestCode.MAIN_REQUEST_CODE.ordinal());
        //finish the current activity, so if the activity which is called will close we will not return to this activity which is just and intermediate activity
        SpMainUiActivity.this.finish();
    }

    /**
     * Initializes the account connection manager and connects if the user is logged in.
     */
    private void initConnection() {
        // Cleared so completion leads to the main flow unless the start button is tapped again.
        startRequested = false;
        connectionManager = new LoginManager(SpMainUiActivity.this, true);
        loggedIn = connectionManager.isLoggedIn();
        networkAvailable = NetworkHelper.isNetworkConnected(getApplicationContext());
        // Three cases: a dashboard sender does nothing, a logged-in user is checked now, and a
        // user who is not logged in waits for the start or login button.
        if (senderIsDashboard) {
            // sender is session dashboard, do nothing
            Logger.debug(LOG_TAG, "The send is dashboard - do nothing.");
        } else if (loggedIn) {
            Logger.error(LOG_TAG, "User is connected initializing session");
            // A logged-in user without network gets a sign-in-failed dialog whose FinishCallback
            // closes the screen; no checks are started.
            if (networkAvailable == false) {
                DialogUtils.showDialog(SpMainUiActivity.this, getString(StringResources.sign_in_failed_title),
                        getString(StringResources.error_unable_to_connect), -1, new FinishCallback(SpMainUiActivity.this));
            } else {
                // The activity is passed in, and the LoginListener callbacks below handle what
                // follows.
                connectionManager.startChecks(SpMainUiActivity.this);
            }
        }
    }

    /**
     * Initialize the UI
     */
    private void initViews() {
        // setup fragments according to logged in state
        setupFragments(loggedIn);
        // fragment manger and view pager
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        // initViews runs on every resume, so the adapter, pages and click listeners are rebuilt
        // each time.
        viewPager = (CustomAutoViewPager) findViewById(ViewIds.fragments_view_pager);
        viewPager.setAdapter(pagerAdapter);
        // view pager indicator
        pageIndicator = (CirclePageIndicator) findViewById(ViewIds.indicator);
        loginContainer = (LinearLayout) findViewById(ViewIds.login_container);
        // Logged-in users get a single page, so the indicator and login buttons are hidden;
        // otherwise the indicator follows the pager.
        if (loggedIn) {
            pageIndicator.setVisibility(View.GONE);
            loginContainer.setVisibility(View.GONE);
        } else {
            pageIndicator.setViewPager(viewPager);
        }
        progressBar = (ProgressBar) findViewById(ViewIds.progressBarRegAsGuest);
        // buttons
        registerButton = (CustomTextView) findViewById(ViewIds.register_btn);
        loginButton = (CustomTextView) findViewById(ViewIds.login_btn);
        // events
        registerClickListener = new StartClickListener(SpMainUiActivity.this);
        loginClickListener = new LoginClickListener(SpMainUiActivity.this);

        registerButton.setOnClickListener(registerClickListener);
        loginButton.setOnClickListener(loginClickListener);
        // privacy policy link
        privacyPolicyView = (CustomTextView) findViewById(ViewIds.login_privacy_policy_2);
        // The layout may lack the privacy view; when present, its links are clickable only for
        // users who are not logged in.
        if (null != privacyPolicyView) {
            if (!loggedIn) {
                privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                privacyPolicyView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A dashboard sender gets one SplashFourthFragment and a wired back button; otherwise the back
     * button is hidden, a logged-in user gets one SplashFirstFragment(true), and anyone else gets
     * four pages in the order first(false), fourth, third, second.
     */
    private void setupFragments(boolean isLoggedIn) {
        Button backButton = (Button) findViewById(ViewIds.back);
        fragments = new ArrayList<Fragment>();
        if (senderIsDashboard) {
            // go back to dashboard from a dedicated fragment
            backButton.setOnClickListener(new BackClickListener(SpMainUiActivity.this));
            fragments.add(SplashFourthFragment.newInstance());
        } else {
            // hide back button
            backButton.setVisibility(View.GONE);
            if (isLoggedIn) {
                fragments.add(SplashFirstFragment.newInstance(true));
            } else {
                fragments.add(SplashFirstFragment.newInstance(false));
                fragments.add(SplashFourthFragment.newInstance());
                fragments.add(SplashThirdFragment.newInstance());
                fragments.add(SplashSecondFragment.newInstance());
            }
        }
    }

    @Override
    public void onDialog(Dialog dialog) {
        if (dialogs != null) {
            dialogs.add(dialog);
        }
    }

    @Override
    public void onConnectionResult(ConnectionResult connectionResult) {
        Logger.debug(LOG_TAG, "onConnectionFailed: connectionResult = " + connectionResult.toString());
        // runOnUiThread runs at once when already on the UI thread, else posts. Too-many-devices
        // and password mismatch share one dialog, license expiry has its own, and no-data, other
        // and system errors share a third; other results are ignored.
        switch (connectionResult) {
            case TOO_MANY_DEVICES:
            case USERNAME_PASSWORD_MISMATCH:
                runOnUiThread(new ExceptionDialogRunnable(SpMainUiActivity.this));
                break;
            case LICENSE_EXPIRED:
                runOnUiThread(new SignInFailedRunnable(SpMainUiActivity.this));
                break;
            case NO_DATA:
            case OTHER:
            case SYSTEM_ERROR:
                runOnUiThread(new SignInFailedDialogRunnable(SpMainUiActivity.this));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartupStatus(StartupStatus status) {
        // Only loss of connectivity is acted on; every other status is ignored.
        switch (status) {
            case NO_CONNECITIVITY:
                NetworkHelper.showNoConnectivityError(SpMainUiActivity.this);
                break;
            default:
                break;
        }
    }

    /**
     * No plans after connecting, so fetch them. onSuccess continues the sequence.
     */
    @Override
    public void onMissingPurchasePlans() {
        Logger.error(LOG_TAG, "Account connection manager done with no purchase plans, requesting purchase plans");
        // get latest purchase plan
        SpWebService.getInstance().requestPurchasePlans(this, this);
    }

    @Override
    public void onBannerRequestFailed() {
        Logger.error(LOG_TAG, "onBannerRequestFailed: proceeding without banners");
        // Missing banners do not block startup: the same destination choice as onReady is made.
        if (startRequested) {
            navigateToLanguageSelection();
        } else {
            startMainRequest();
        }
    }

    @Override
    public void onPurchasePlansRequestFailed() {
        Logger.error(LOG_TAG, "--- onPurchasePlansRequestFailed --- UNHANDLED");
    }

    @Override
    public void onReady() {
        Logger.error(LOG_TAG, "Account connection manager done with guest register flow");
        // LoginManager has everything needed, so startRequested picks the destination.
        if (startRequested) {
            navigateToLanguageSelection();
        } else {
            startMainRequest();
        }
    }

    @Override
    public void onLoginStarted() {
        Logger.error(LOG_TAG, "Account connection manager started the guest register flow");
        // The views stay null until initViews runs, hence the checks; the buttons are hidden while
        // the progress bar shows work under way.
        if (registerButton != null) {
            registerButton.setVisibility(View.INVISIBLE);
        }
        if (loginButton != null) {
            loginButton.setVisibility(View.INVISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStartupFailed() {
        runOnUiThread(new ShowControlsRunnable(SpMainUiActivity.this));
    }

    @Override
    public void onBannerRequestDone() {
        Logger.debug(LOG_TAG, "onBannerRequestDone: now try to get the purchase plans");
        // After banners arrive, plans are always requested; onPurchasePlansRequestDone then checks
        // the stored banner metadata again.
        SpWebService.getInstance().requestPurchasePlans(this, this);
    }

    @Override
    public void onPurchasePlansRequestDone() {

        // Collects each plan's biller plan ID (plans with IDs a and b give [a, b]) for a
        // PlaystoreProductDetailsWorker started here; the code below does not wait for it.
        List<String> productIdList = new ArrayList<String>();
        List<Plan> planList = TrainerApplication.getPurchasePlan().getPlans();
        for (int i = 0; i < planList.size(); i++) {
            Logger.error(LOG_TAG, "onPurchasePlansRequestDone: plan list item: " + planList.get(i).getBillerPlanId());
            productIdList.add(planList.get(i).getBillerPlanId());
        }
        PlaystoreProductDetailsWorker playstoreProductDetailsWorker = new PlaystoreProductDetailsWorker(this.getApplicationContext(), productIdList);
        playstoreProductDetailsWorker.start();

        // Stored banner metadata ends the chain; without it banners are requested, and their done
        // callback requests plans again, which returns here.
        if (TrainerApplication.getDataStore().getString(SessionKey.BANNER_LIST_METADATA) != null) {
            // banner list exists, move to next screen
            if (startRequested) {
                navigateToLanguageSelection();
            } else {
                startMainRequest();
            }
        } else {
            // if we don't have banner list, get it from the server
            SpWebService.getInstance().requestBanners(this);
        }
    }

    @Override
    public void onMissingBanners() {
        Logger.error(LOG_TAG, "Account connection manager done with no banners, requesting banners");
        SpWebService.getInstance().requestBanners(this);
    }

    @Override
    public void onBackPressed() {
        // Back and leaving through home (onUserLeaveHint) log the same exit event with label 1.
        TrainerApplication.getAnalyticsTracker().logMisc(Event.ClickBackOrHomeToExitSpalshScreen, "1", null);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.main_activity_layout);

        savedState = savedInstanceState;
    }

    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "On Destroy of MainActivity was called");

        super.onDestroy();
        connectionManager = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrainerApplication.getAnalyticsTracker().trackScreen("Splash");


        Intent i = getIntent();
        // A missing intent or missing extra counts as false.
        senderIsDashboard = (i != null) && i.getBooleanExtra("sender_is_dashboard", false);
        // Runs once per instance, so coming back to this screen does not restart the checks; it
        // sets loggedIn, which initViews reads.
        if (connectionManager == null) {
            // should be before the initViews method
            initConnection();
        }

        initViews();
    }

    @Override
    protected void onUserLeaveHint() {
        TrainerApplication.getAnalyticsTracker().logMisc(Event.ClickBackOrHomeToExitSpalshScreen, "1", null);
        super.onUserLeaveHint();
    }
}
