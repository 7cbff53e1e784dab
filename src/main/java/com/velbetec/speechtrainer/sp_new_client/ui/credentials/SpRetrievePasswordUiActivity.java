package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.content.Intent;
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

/**
 * 
 * This activity lets a user reset his/her password. The form includes fields for entering an email
 * address.
 * 
 */
public class SpRetrievePasswordUiActivity extends SpLoginUiActivityBase {

  public static final int screenId = SpUiActivityBase.nextRequestCode();

  private boolean senderIsDashboard;

  /**
   * Enables the reset button only when the email field is non-empty and passes EmailValidator, so
   * a blank or malformed address can never be submitted.
   */
  final void updateResetButton() {
    boolean enabled = !TextUtils.isEmpty(emailInput.getText())
		&& DeviceUtils.isValidEmail(emailInput.getText().toString());
    resetButton.setEnabled(enabled);
  }

  @Override
  protected String getScreenName() {
    return "Forgot Password";
  }

  @Override
  protected int getLayoutResId() {
    return LayoutRes.retrieve_password;
  }

  @Override
  protected String getLogTag() {
    return SpRetrievePasswordUiActivity.class.getName();
  }

  @Override
  protected int getResultRequestCode() {
    return screenId;
  }

  /**
   * The callback for the 'back to login' button.
   *
   * @param view handle to the underlying widget.
   */
  public void backToLogin(final View view) {
    // Returns to the login screen and carries the dashboard flag back, so login still knows where
    // the user came from.
    Intent intent = new Intent(this, SpLoginUiActivity.class);
    intent.putExtra("sender_is_dashboard", senderIsDashboard);
    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing login activity in the task instead of stacking a
    // second one.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  EditText emailInput;
  private Button resetButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    emailInput = (EditText) findViewById(ViewIds.reset_email_input);
    resetButton = (Button) findViewById(ViewIds.btn_reset);
    // The watcher re-checks the email on every edit, so the reset button state tracks the typed
    // text.
    emailInput.addTextChangedListener(new ResetEmailWatcher(this));
    Intent intent = getIntent();
    // Without an intent the flag defaults to false, the same as a missing extra.
    if (intent != null) {
      senderIsDashboard = intent.getBooleanExtra("sender_is_dashboard", false);
    } else {
      senderIsDashboard = false;
    }
  }

  /**
   * The callback for the 'reset password' button.
   *
   * @param view handle to the underlying widget.
   */
  public void onResetPasswordClicked(View view) {
    // A new task is made per click because an AsyncTask instance can run only once.
    ResetPasswordTask task = new ResetPasswordTask(this);
	String email = emailInput.getText().toString();
    task.execute(email);
  }

  /**
   * The callback for the 'support' button.
   *
   * @param view handle to the underlying widget.
   */
  public void onSupportClicked(View view) {
  }

  @Override
  protected void onResume() {
    super.onResume();
	// Prefills the field with the current username only when it is itself a valid email, so a
	// non-email username never lands in the form.
	String currentUsername = TrainerApplication.getSpeechEngine().getUsername();
	if (currentUsername != null && DeviceUtils.isValidEmail(currentUsername)) {
      emailInput.setText(currentUsername);
	}
	// Runs after the prefill so the button state reflects the text just set.
	updateResetButton();
  }
}
