/*
 * Runs the account creation screen, which takes a name, an email and a password typed twice.
 * onCreate inflates the layout, builds a LoginManager and wires the Facebook button. onResume
 * reads the dashboard flag and calls setupViews, which finds every other view and attaches its
 * listener. A click on the email button validates all four fields, then passes name, email and
 * password to loginWithCredentials. A guest button logs in by device id instead. Results come back
 * through the LoginListener callbacks. Banners and purchase plans are then settled through
 * SpWebService under two shared flags before the screen moves to language selection.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.sp_base.web.BannersListener;
import com.velbetec.speechtrainer.sp_base.web.PurchasePlansListener;
import com.velbetec.speechtrainer.sp_base.web.SpWebService;
import com.velbetec.speechtrainer.sp_new_client.R;
import com.velbetec.speechtrainer.sp_new_client.login.AccountType;
import com.velbetec.speechtrainer.sp_new_client.login.ConnectionResult;
import com.velbetec.speechtrainer.sp_new_client.login.LoginListener;
import com.velbetec.speechtrainer.sp_new_client.login.LoginManager;
import com.velbetec.speechtrainer.sp_new_client.login.StartupStatus;
import com.velbetec.speechtrainer.sp_new_client.ui.SpSelectLanguageUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.util.NetworkHelper;

import app.logging.Logger;
import app.util.DeviceUtils;
import billing.plans.LmsException;
import flow.engine.ads.FlowEngine;

public class SpRegisterUiActivity extends Activity implements LoginListener, BannersListener, PurchasePlansListener {


    private static final String logTag = SpRegisterUiActivity.class.getSimpleName();
    /**
     * Created in onCreate. Registration, guest login, Facebook login and the forwarded activity
     * results all go through it.
     */
    LoginManager accountConnectionManager;
    private CustomTextView loginWithEmailButton;
    /**
     * Starts a login by device id, with no field validation.
     */
    CustomTextView loginAsGuestButton;
    private CustomTextView loginWithFacebookButton;
    private CustomTextView goToLoginButton;
    private EditText usernameField;
    private EditText emailField;
    EditText passwordField;
    EditText passwordRepeatField;

    CustomTextView errorView;
    private ProgressBar progressBar;

    /**
     * Together with email and password, refilled by validateInput on each click and passed to
     * loginWithCredentials only after every check passes.
     */
    String username;

    /**
     * Copied in onResume from the sender_is_dashboard extra. When false the back button is hidden,
     * and the value is handed on to the login screen.
     */
    boolean senderIsDashboard;

    /**
     * Each minimum is compared with a trimmed length. A name "Al" passes with 2 characters, while
     * "A" fails.
     */
    private final int minUsernameLength = 2;
    private final int minEmailLength = 5;
    private final int minPasswordLength = 8;
    String password;
    String email;
    CustomTextView showPasswordButton;
    CustomTextView showRepeatPasswordButton;
    /**
     * Set by proceedToBanners once the plan step has finished. proceedToPurchasePlans reads it to
     * decide whether plans still have to be fetched.
     */
    private boolean purchasePlansDone = false;
    /**
     * Set by proceedToPurchasePlans once the banner step has finished. proceedToBanners reads it
     * to decide whether banners still have to be fetched.
     */
    private boolean bannersDone = false;
    AccountType accountType;

    /**
     * Hides the progress bar, then opens language selection with is_after_login set. CLEAR_TOP
     * removes activities above an existing instance of that screen, and finish() keeps Back from
     * returning here.
     */
    private void navigateToLanguageSelection()
    {
        Logger.debug(logTag, "Moving to SelectLanguageScreen");
        try{
            if(progressBar!=null){
                progressBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e){
            Logger.error(logTag, "An exception occured while trying to set the progress bar visibility, the view is probabley null.");
        }
        Intent intent = new Intent(this, SpSelectLanguageUiActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("is_after_login",true);
        startActivity(intent);
        finish();
    }

    /**
     * Called on every onResume after senderIsDashboard is set. It finds each view except the
     * Facebook button, which onCreate handles, and attaches the listeners, so the button
     * references are only valid after the first resume.
     */
    private void setupViews()
    {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        usernameField  = (EditText) findViewById(R.id.user_name);
        emailField = (EditText)findViewById(R.id.user_mail);
        passwordField = (EditText)findViewById(R.id.user_password);
        errorView = (CustomTextView)findViewById(R.id.error);
        passwordRepeatField = (EditText)findViewById(R.id.user_password_repeat);
        showPasswordButton = (CustomTextView)findViewById(R.id.show_password);
        showRepeatPasswordButton = (CustomTextView)findViewById(R.id.show_repeat_password);
        //if sender is dashboard enable the back button
        if(!senderIsDashboard){
            findViewById(R.id.back).setVisibility(View.INVISIBLE);
            findViewById(R.id.back).setClickable(false);
        }

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The show toggle for the first password appears only while that field holds text.
                if (s.toString().length()!=0)
                    showPasswordButton.setVisibility(View.VISIBLE);
                else
                    showPasswordButton.setVisibility(View.INVISIBLE);

            }
        });

        passwordRepeatField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The repeat field has its own toggle, which appears only while the repeat field
                // holds text.
                if (s.toString().length()!=0)
                    showRepeatPasswordButton.setVisibility(View.VISIBLE);
                else
                    showRepeatPasswordButton.setVisibility(View.INVISIBLE);

            }
        });

        this.goToLoginButton = ((CustomTextView)findViewById(R.id.go_to_login));
        this.goToLoginButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the login screen without finishing this one, and passes on the dashboard
                // flag so back-button handling matches.
                Intent intent = new Intent(SpRegisterUiActivity.this, SpLoginUiActivity.class);
                intent.putExtra("sender_is_dashboard", senderIsDashboard);
                startActivity(intent);
            }
        });

        loginAsGuestButton = (CustomTextView)findViewById(R.id.login_as_guest);
        loginAsGuestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest login skips validateInput and leaves the progress bar and the email button
                // untouched.
                accountConnectionManager.loginWithDeviceId(SpRegisterUiActivity.this);
            }
        });

        // In-case the login button is pressed, request authentication.
        this.loginWithEmailButton = (CustomTextView)findViewById(R.id.login_with_email);
        this.loginWithEmailButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // validateInput has already put the reason in the error view.
                if (!validateInput()) {
                    return;
                }
                //Send loading animation
                progressBar.setVisibility( View.VISIBLE );
                //lock button
                loginWithEmailButton.setEnabled(false);
                // The name goes with the e-mail and password, as the user alias.
                accountConnectionManager.loginWithCredentials(SpRegisterUiActivity.this.username, email, SpRegisterUiActivity.this.password, SpRegisterUiActivity.this);

            }
        });

        this.showPasswordButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Identity comparison with the shared masking instance. Masked text turns plain
                // with a Hide label, and any other state is masked again with a Show label.
                if (passwordField.getTransformationMethod()== PasswordTransformationMethod.getInstance()){
                    passwordField.setTransformationMethod(null);
                    showPasswordButton.setText("Hide");
                }
                else {
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordButton.setText("Show");
                }

            }
        });

        this.showRepeatPasswordButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the repeat field on its own, so the two password fields can be shown or
                // masked independently.
                if (passwordRepeatField.getTransformationMethod()== PasswordTransformationMethod.getInstance()){
                    passwordRepeatField.setTransformationMethod(null);
                    showRepeatPasswordButton.setText("Hide");
                }
                else{
                    passwordRepeatField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showRepeatPasswordButton.setText("Show");
                }
            }
        });

    }

    // Banners are handled; fetch purchase plans if still missing, otherwise continue.
    private void proceedToPurchasePlans() {
        // The flag is set before the check so the banner side cannot request banners again.
        // Example: banners finish first while plans are neither stored nor done, so plans are
        // requested. When they finish, proceedToBanners finds bannersDone true and navigates.
        bannersDone = true;
        if ((TrainerApplication.getDataStore().getString(SessionKey.PURCHASE_PLANS) == null) && (!purchasePlansDone)){
            SpWebService.getInstance().requestPurchasePlans(this, this);
        } else {
            navigateToLanguageSelection();
        }
    }

    // Purchase plans are handled; fetch banners if still missing, otherwise continue.
    private void proceedToBanners() {
        // Mirror of proceedToPurchasePlans. If plans finish first while banners are neither stored
        // nor done, banners are requested, and the banner callback then navigates.
        purchasePlansDone = true;
        if ((TrainerApplication.getDataStore().getString(SessionKey.BANNER_LIST_METADATA) == null) && (!bannersDone)){
            SpWebService.getInstance().requestBanners(this);
        } else {
            navigateToLanguageSelection();
        }
    }

    /**
     * When Facebook login is unavailable, both the button and the preceding "or" separator are set
     * to GONE. Otherwise a click starts the LoginManager's Facebook flow.
     */
    private void setupFacebookButton()
    {
        loginWithFacebookButton = (CustomTextView) findViewById(R.id.login_with_facebook);
        if(!TrainerApplication.getStorage().isFacebookLoginAvailable()){
            loginWithFacebookButton.setVisibility (View.GONE);
            View orUnion = findViewById(R.id.orUnionBeforeFacebookLoginButton);
            orUnion.setVisibility( View.GONE);
        } else {
            loginWithFacebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    accountConnectionManager.loginFacebook(SpRegisterUiActivity.this);
                }
            });
        }

    }

    /**
     * Reads all four fields, hides the old error and checks, in order: a name of at least 2
     * trimmed characters, a valid email of at least 5 trimmed characters, a password of at least 8
     * trimmed characters, and an exact match with the repeat field. The first failure sets its
     * message and returns false. The match is not trimmed, so "abcdefgh" against "abcdefgh " shows
     * the mismatch text.
     */
    final boolean validateInput() {
        this.username = this.usernameField.getText().toString();
        this.email = this.emailField.getText().toString();
        this.password = this.passwordField.getText().toString();
        String password2 = this.passwordRepeatField.getText().toString();
        boolean isUserHasMail = DeviceUtils.isValidEmail(this.email);
        int message;
        boolean isValid = false;
        this.errorView.setVisibility(View.INVISIBLE);
        if (this.username == null || this.username.trim().length() < minUsernameLength) {
            this.errorView.setVisibility(View.VISIBLE);
            message = R.string.error_lms_error_invalid_username;

        } else if (!isUserHasMail || this.email.trim().length() < minEmailLength) {
            this.errorView.setVisibility(View.VISIBLE);
            message = R.string.credentials_user_name_invalid_notice;
        } else if (this.password == null || this.password.trim().length() < minPasswordLength) {
            this.errorView.setVisibility(View.VISIBLE);
            message = R.string.error_lms_error_invalid_password;
        } else if (this.password == null || password2 == null || !this.password.equals(password2)){
        	this.errorView.setVisibility(View.VISIBLE);
        	message = R.string.pass_missmatch;
        } else {
            return true;
        }
        this.errorView.setText(getString(message));
        return isValid;
    }

    @Override
    public void onConnectionResult(ConnectionResult connectionResult) {

        // No server exception is available here, so a mismatch shows the generic credentials text.
        this.showAccountError(connectionResult, null);

    }

    /**
     * A LICENSE_EXPIRED result has no case here, so only the progress bar is hidden and the button
     * enabled again.
     */
    public void showAccountError(ConnectionResult connectionResult, LmsException lex){
        // A failure here is only logged, so the email button below is still re-enabled.
        try{
            if(progressBar!=null){
                progressBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e){
            Logger.error(logTag, "An exception occured while trying to set the progress bar visibility, the view is probabley null.");
        }
        loginWithEmailButton.setEnabled(true);

        Logger.error(logTag, "Failed while authenticating");
        switch (connectionResult){
            case USERNAME_PASSWORD_MISMATCH:
                if (lex != null){
                    // sign_in_failed_body is a format string whose slot takes the server's
                    // message.
                    errorView.setText(String.format(getString(R.string.sign_in_failed_body), lex.getMessage()));
                } else {
                    errorView.setText(getString(R.string.sign_in_failed_credentials_body));
                }

                errorView.setVisibility(View.VISIBLE);
                break;
            case ACCOUNT_EXISTS:
                // The support address string is placed into the account-already-exists text.
                errorView.setText(String.format(getString(R.string.user_already_exists),
                        getString(R.string.support_email)));
                errorView.setVisibility(View.VISIBLE);
                break;

            case SYSTEM_ERROR:
            case NO_DATA:
            case OTHER:
                errorView.setText(getString(R.string.general_error_contact_support));
                errorView.setVisibility(View.VISIBLE);
                break;
            case TOO_MANY_DEVICES:
                errorView.setText(getString(R.string.sign_in_failed_too_many_devices_body));
                errorView.setVisibility(View.VISIBLE);
                break;

        }

    }

    @Override
    public void onStartupStatus(StartupStatus startupStatus) {

        // Only ACCOUNT_EXISTS and NO_CONNECITIVITY are handled. Any other status leaves the
        // progress bar and the button unchanged.
        switch (startupStatus){
            case ACCOUNT_EXISTS:
                try{
                    if(progressBar!=null){
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e){
                    Logger.error(logTag, "An exception occured while trying to set the progress bar visibility, the view is probabley null.");
                }
                // Unlike the login screen, a startup ACCOUNT_EXISTS here shows the already-exists
                // text with the support address.
                errorView.setText(String.format(getString(R.string.user_already_exists),
                        getString(R.string.support_email)));
                errorView.setVisibility(View.VISIBLE);
                loginWithEmailButton.setEnabled(true);
                break;

            case NO_CONNECITIVITY:
                try{
                    if(progressBar!=null){
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e){
                    Logger.error(logTag, "An exception occured while trying to set the progress bar visibility, the view is probabley null.");
                }
                NetworkHelper.showNoConnectivityError(this);
                loginWithEmailButton.setEnabled(true);
                break;
        }
    }

    @Override
    public void onMissingPurchasePlans() {
        Logger.error(logTag, "Account connection manager done with no purchase plans, requesting purchase plans");
        // This activity implements PurchasePlansListener, and both its done and failed callbacks
        // continue to proceedToBanners.
        SpWebService.getInstance().requestPurchasePlans(this,this);

    }

    /**
     * Starts the FlowEngine flow named Main from this activity. The View parameter matches the
     * shape of a layout onClick handler.
     */
    public void backToMain(View view) {

        FlowEngine.getInstance().initiateFlow("Main", true).start(this);

    }

    @Override
    public void onBannerRequestFailed() {
        Logger.error(logTag, "Failed to fetch banners. Proceeding without them.");
        // A failed banner fetch counts as a finished step, so the flow continues exactly as on
        // success.
        proceedToPurchasePlans();
    }

    @Override
    public void onPurchasePlansRequestFailed() {
        Logger.error(logTag, "Failed to fetch purchase plans. Proceeding without them.");
        proceedToBanners();
    }

    @Override
    public void onReady() {

        // Goes straight to language selection without checking the banner or plan flags.
        navigateToLanguageSelection();

    }

    @Override
    public void onLoginStarted() {
        progressBar.setVisibility( View.VISIBLE );
    }

    @Override
    public void onStartupFailed() {
        progressBar.setVisibility( View.INVISIBLE );
    }

    @Override
    public void onBannerRequestDone() {
        Logger.debug(logTag, "Fetched Banners");
        proceedToPurchasePlans();
    }

    @Override
    public void onPurchasePlansRequestDone() {
        Logger.debug(logTag,"Fetched Purchase Plans");
        proceedToBanners();
    }

    @Override
    public void onMissingBanners() {
        Logger.error(logTag, "Account connection manager done with no banners, requesting banners");
        SpWebService.getInstance().requestBanners(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Hands the result to the LoginManager, whose Facebook flow started from this activity.
        accountConnectionManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        // Built before setupFacebookButton, whose click handler uses it. All other views are wired
        // later, in setupViews.
        accountConnectionManager = new LoginManager(this, false);
        accountType = accountConnectionManager.getAccountType();
        setupFacebookButton();
    }


    @Override
    protected void onResume() {
        super.onResume();
        TrainerApplication.getAnalyticsTracker().trackScreen("Registration Screen");
        Intent intent = getIntent();
        // A missing intent sets the flag to false, which hides the back button.
        if (intent != null) {
            this.senderIsDashboard = intent.getBooleanExtra("sender_is_dashboard", false);
        } else {
            this.senderIsDashboard = false;
        }
        setupViews();

    }

}
