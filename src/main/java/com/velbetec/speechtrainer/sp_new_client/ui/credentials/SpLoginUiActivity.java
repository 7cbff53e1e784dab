/*
 * Runs the email and password sign-in screen. onCreate inflates the layout, builds a LoginManager
 * and finds the views. onResume reads whether the dashboard opened the screen and then attaches
 * the field and button listeners. A click on the email button validates the input, locks the
 * button and hands the credentials to the LoginManager, which reports back through the
 * LoginListener callbacks. Failures re-enable the button and fill the error view. Banners and
 * purchase plans that are still missing are fetched through SpWebService, and two shared flags let
 * the screen move to language selection once both steps are settled, whether they succeeded or
 * failed.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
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

public class SpLoginUiActivity extends Activity implements LoginListener, BannersListener, PurchasePlansListener {

    private final String logTag = SpLoginUiActivity.class.getSimpleName();
    /**
     * Created in onCreate. Email login, Facebook login and the forwarded activity results all go
     * through it, so it must exist before any listener can fire.
     */
    LoginManager accountConnectionManager;
    private CustomTextView loginWithEmailButton;
    private CustomTextView registerButton;
    private CustomTextView loginWithFacebookButton;
    private CustomTextView forgotPasswordView;
    private EditText userMailField;
    EditText passwordField;
    CustomTextView errorView;
    private ProgressBar progressBar;
    private View backButton;
    /**
     * Set by proceedToBanners once the plan step has finished, successfully or not.
     * proceedToPurchasePlans reads it, together with the stored plans, to decide whether plans
     * still have to be fetched.
     */
    private boolean purchasePlansDone = false;
    /**
     * Set by proceedToPurchasePlans once the banner step has finished, successfully or not.
     * proceedToBanners reads it, together with the stored banner metadata, to decide whether
     * banners still have to be fetched.
     */
    private boolean bannersDone = false;
    private AccountType accountType;

    /**
     * Together with password, refilled from the fields by validateCredentials on every click.
     * login is only called after both have passed the checks.
     */
    String email;
    String password;

    /**
     * Copied in onResume from the sender_is_dashboard extra, defaulting to false. When false the
     * back button is hidden. The value is also handed on to the register screen.
     */
    boolean senderIsDashboard;

    CustomTextView showPasswordButton;

    private final int minUserNameLength = 5;
    private final int minPasswordLength = 8;

    /**
     * Hides the progress bar, then opens language selection with is_after_login set. CLEAR_TOP
     * removes any activities above an existing instance of that screen, and finish() takes this
     * screen off the stack so Back does not return to it.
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

    private void setupRegisterButton()
    {
        // When storage reports that email registration is unavailable, the link is removed from
        // the layout. Otherwise it opens the register screen and passes on senderIsDashboard, so
        // the back button is handled the same way there.
        registerButton = (CustomTextView) findViewById(R.id.go_to_register);
        if(!TrainerApplication.getStorage().isNewUserEmailRegistrationAvailable()){
            registerButton.setVisibility(View.GONE);
        } else {
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SpLoginUiActivity.this, SpRegisterUiActivity.class);
                    intent.putExtra("sender_is_dashboard", senderIsDashboard);
                    startActivity(intent);
                }
            });
        }

    }

    private void setupFacebookButton()
    {
        // When Facebook login is unavailable, both the button and the "or" separator before it are
        // set to GONE, so no lone separator is left. Otherwise a click starts the LoginManager's
        // Facebook flow.
        loginWithFacebookButton = (CustomTextView) findViewById(R.id.login_with_facebook);
        if(!TrainerApplication.getStorage().isFacebookLoginAvailable()){
            loginWithFacebookButton.setVisibility (View.GONE);
            View orUnion = findViewById(R.id.orUnionBeforeFacebookLoginButton);
            orUnion.setVisibility( View.GONE);
        } else {

            loginWithFacebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accountConnectionManager.loginFacebook(SpLoginUiActivity.this);
                }
            });
        }

    }

    /**
     * Relies on onCreate having found every view, and runs on each onResume after
     * senderIsDashboard is updated. The email field is prefilled with the last stored user name
     * only when that value is a valid address.
     */
    private void setupListeners()
    {

        String lastEmailLogedIn = TrainerApplication.getDataStore().getString(SessionKey.USER_NAME);
        String lastPassLogedIn =  TrainerApplication.getDataStore().getString(SessionKey.PASSWORD);
        //if sender is dashboard enable the back button
        if(!senderIsDashboard){
            //make invisible
            backButton.setVisibility(View.INVISIBLE);
            backButton.setClickable(false);
        }
        if (lastEmailLogedIn!=null && DeviceUtils.isValidEmail(lastEmailLogedIn)){
            userMailField.setText(lastEmailLogedIn);
        }


        // The forgot-password listener receives this activity.
        forgotPasswordView.setOnClickListener(new ForgotPasswordClickListener(this));

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The show/hide toggle appears only while the password field holds text, and hides
                // again when the field is emptied.
                if (s.toString().length()!=0)
                    showPasswordButton.setVisibility(View.VISIBLE);
                else
                    showPasswordButton.setVisibility(View.INVISIBLE);

            }
        });

        //toggle showing password
        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Compares identity with the shared PasswordTransformationMethod instance. Masked
                // text becomes plain and the label reads Hide. Any other state is masked again and
                // the label reads Show.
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

        //login by email listener
        loginWithEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateCredentials has already shown the reason in the error view, so nothing
                // is sent.
                if (!validateCredentials()) {
                    return;
                }
                //Disable the main button
                loginWithEmailButton.setEnabled(false);
                //Send loading animation
                progressBar.setVisibility( View.VISIBLE);
                // The button stays disabled until a failure callback re-enables it or the screen
                // moves on.
                accountConnectionManager.login(email, password, SpLoginUiActivity.this);

            }
        });
    }

    /**
     * Reads both fields into email and password and hides the old error. It then checks, in order,
     * that the email passes DeviceUtils.isValidEmail with at least 5 trimmed characters, and that
     * the password has at least 8 trimmed characters. The first failing check sets its message and
     * returns false. Example: a valid email with password " abc123 " trims to 6 characters, so the
     * invalid-password text is shown.
     */
    final boolean validateCredentials() {
        email = this.userMailField.getText().toString();
        this.password = this.passwordField.getText().toString();

        boolean isUserHasMail = DeviceUtils.isValidEmail(this.email);
        int message;
        boolean isValid = false;

        errorView.setVisibility(View.INVISIBLE);
        if (!isUserHasMail || this.email.trim().length() < minUserNameLength) {
            errorView.setVisibility(View.VISIBLE);
            message = R.string.credentials_user_name_invalid_notice;
        } else if (this.password == null || this.password.trim().length() < minPasswordLength) {
            errorView.setVisibility(View.VISIBLE);
            message = R.string.error_lms_error_invalid_password;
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
     * lex supplies the server's message for a credential mismatch. Without it, a generic
     * credentials text is shown. Results not listed in the switch only hide the progress bar and
     * enable the login button again.
     */
    public void showAccountError(ConnectionResult connectionResult, LmsException lex){

        // A failure here is only logged, so the login button below is still re-enabled.
        try{
            if(progressBar!=null){
                progressBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e){
            Logger.error(logTag, "An exception occured while trying to set the progress bar visibility, the view is probabley null.");
        }
        loginWithEmailButton.setEnabled(true);

        Logger.error(logTag, "Account connection manager failed");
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
            case LICENSE_EXPIRED:
                // The dialog is built and shown through runOnUiThread. Because it is not
                // cancelable, it closes only through its close button.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        AlertDialog.Builder builder = new AlertDialog.Builder(SpLoginUiActivity.this);
                        builder.setMessage(SpLoginUiActivity.this.getString(R.string.popup_message_license_expired));
                        builder.setTitle(SpLoginUiActivity.this.getString(R.string.popup_title_license_expired))
                                .setCancelable(false)
                                .setPositiveButton(SpLoginUiActivity.this.getString(R.string.close), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();

                    }
                });

        }

    }

    @Override
    public void onStartupStatus(StartupStatus result) {
        // Only ACCOUNT_EXISTS and NO_CONNECITIVITY are handled. Any other status leaves the
        // progress bar and the button as they are.
        switch (result){
            case ACCOUNT_EXISTS:
                try{
                    if(progressBar!=null){
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e){
                    Logger.error(logTag, "An exception occured while trying to set the progress bar visibility, the view is probabley null.");
                }
                // For a startup ACCOUNT_EXISTS this screen shows the credentials-failed text, not
                // the already-exists text that showAccountError uses.
                errorView.setText(getString(R.string.sign_in_failed_credentials_body));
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

    // Banners are handled; fetch purchase plans if still missing, otherwise continue.
    private void proceedToPurchasePlans() {
        // The flag is set before the check so the banner side cannot request banners again.
        // Example: banners finish first while plans are neither stored nor done, so plans are
        // requested. When they finish, proceedToBanners finds bannersDone true and navigates.
        this.bannersDone = true;
        if ((TrainerApplication.getDataStore().getString(SessionKey.PURCHASE_PLANS) == null) && (!purchasePlansDone)){
            SpWebService.getInstance().requestPurchasePlans(this, this);
        } else {
            navigateToLanguageSelection();
        }
    }

    // Purchase plans are handled; fetch banners if still missing, otherwise continue.
    private void proceedToBanners() {
        // Mirrors proceedToPurchasePlans. If plans finish first while banners are neither stored
        // nor done, banners are requested, and the banner callback then finds purchasePlansDone
        // true and navigates.
        this.purchasePlansDone = true;
        if ((TrainerApplication.getDataStore().getString(SessionKey.BANNER_LIST_METADATA) == null) && (!bannersDone)){
            SpWebService.getInstance().requestBanners(this);
        } else {
            navigateToLanguageSelection();
        }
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the LoginManager, whose Facebook flow started from this activity.
        accountConnectionManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        // Built before setupFacebookButton, whose click handler uses it. Listeners on the other
        // views are attached later, in onResume, once senderIsDashboard is known.
        accountConnectionManager = new LoginManager(this, false);
        accountType = accountConnectionManager.getAccountType();

        setupFacebookButton();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        userMailField = (EditText)findViewById(R.id.user_mail);
        passwordField = (EditText)findViewById(R.id.user_password);
        showPasswordButton = (CustomTextView)findViewById(R.id.show_password);
        forgotPasswordView = (CustomTextView) findViewById(R.id.forgot_password);
        errorView = (CustomTextView)findViewById(R.id.error);
        loginWithEmailButton = (CustomTextView)findViewById(R.id.login_with_email);
        backButton = findViewById(R.id.back);
        setupRegisterButton();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the LoginManager's Facebook tracking when the screen is destroyed.
        accountConnectionManager.stopFacebookTracking();

    }

    @Override
    protected void onResume() {
        super.onResume();
        TrainerApplication.getAnalyticsTracker().trackScreen("Login Screen");
        Intent intent = getIntent();
        // A missing intent leaves the flag false, so the back button stays hidden.
        boolean senderIsDashboard = false;
        if (intent != null) {
            senderIsDashboard = intent.getBooleanExtra("sender_is_dashboard", false);

        }
        this.senderIsDashboard = senderIsDashboard;

        setupListeners();

    }

}
