/*
 * Lets the user request a password reset by email. The reset button is enabled only while the
 * field holds an address that passes the email check, and clicking it runs a ForgotPasswordTask
 * with the field's text. onResume prefills the field from the speech engine's stored username when
 * that username is itself an email, then recomputes the button.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;

import app.util.DeviceUtils;

public class SpForgotPasswordUiActivity extends SpLoginUiActivityBase {
    public static final int forgotPasswordId = SpUiActivityBase.nextRequestCode();
    private Button resetButton;
    EditText emailInput;

    @Override
    protected String getScreenName() {
        return "Forgot Password";
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.forgot_password;
    }

    @Override
    protected String getLogTag() {
        return SpForgotPasswordUiActivity.class.getName();
    }

    @Override
    protected int getResultRequestCode() {
        return forgotPasswordId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailInput = (EditText) findViewById(ViewIds.reset_email_input);
        resetButton = (Button) findViewById(ViewIds.btn_reset);


        ForgotPasswordTextWatcher emailWatcher = new ForgotPasswordTextWatcher(this);

        emailInput.addTextChangedListener(emailWatcher);
    }

    public void onSupportClicked(View view) {

    }

    public void onResetPasswordClicked(View view) {
        // The text is passed untrimmed, the same string updateResetButton checked.
        new ForgotPasswordTask(this).execute(emailInput.getText().toString());
    }

    /**
     * Toggles the reset button from the current email field.
     */
    final void updateResetButton(){
        // Unlike the login screen, no trimming is done here, so surrounding spaces reach the email
        // check.
        final boolean enableReset = !TextUtils.isEmpty(emailInput.getText())
                && DeviceUtils.isValidEmail(emailInput
                .getText().toString());
        resetButton.setEnabled(enableReset);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final String userName = TrainerApplication.getSpeechEngine().getUsername();
        // Prefill happens on every resume, so text the user typed is replaced whenever a valid
        // stored username exists.
        if ((userName != null) && DeviceUtils.isValidEmail(userName)){
            emailInput.setText(userName);
        }

        // Called after the prefill so the button matches the field even when nothing was
        // prefilled.
        updateResetButton();


    }
}
