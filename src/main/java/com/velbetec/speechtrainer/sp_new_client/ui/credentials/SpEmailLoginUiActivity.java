/*
 * Email-and-password sign-in screen. It binds the input fields, hands them to text watchers, and
 * enables the login button only while both validation flags hold. Each validate method updates its
 * own flag and warning text, then recomputes the button from both flags, so whichever runs last
 * decides the button state. startLogin trims both fields and runs an EmailLoginTask with them.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;

import app.tracking.event.Event;
import app.tracking.event.EventLabel;
import app.util.DeviceUtils;

public class SpEmailLoginUiActivity extends SpLoginUiActivityBase {
	/**
	 * Fixed once the class loads; getResultRequestCode reports it.
	 */
	public static final int emailLoginId = SpUiActivityBase.nextRequestCode();

	protected EditText usernameInput;
	protected EditText passwordInput;
	protected TextView passwordInvalidText;
	protected TextView usernameInvalidText;
	protected Button loginButton;

	/**
	 * Both flags start false and are set only by the validate methods, so until one runs the
	 * button keeps the enabled state the layout gives it.
	 */
	private boolean passwordFilled = false;
	private boolean emailValid = false;

	@Override
	protected String getScreenName() {
		return "Login Email";
	}

	@Override
	protected int getLayoutResId() {
		return LayoutRes.email_login;
	}

	@Override
	protected String getLogTag() {
		return SpEmailLoginUiActivity.class.getName();
	}

	@Override
	protected int getResultRequestCode() {
		return emailLoginId;
	}

	protected void startLogin() {
		String username = usernameInput.getText().toString().trim();
		// The password is trimmed too, so leading or trailing spaces are never sent.
		String password = passwordInput.getText().toString().trim();

		EmailLoginTask task = new EmailLoginTask(SpEmailLoginUiActivity.this,
				username, password);
		task.execute();
	}

	final void validateUsername() {
		// The emptiness check sees the raw text, while the format check sees the trimmed text.
		emailValid = !TextUtils.isEmpty(usernameInput.getText())
				&& DeviceUtils.isValidEmail(usernameInput.getText()
						.toString().trim());
		if (!emailValid) {
			usernameInvalidText.setVisibility(View.VISIBLE);
		} else {
			usernameInvalidText.setVisibility(View.INVISIBLE);
		}
		loginButton.setEnabled(passwordFilled && emailValid);
	}

	final void validatePassword() {
		// The button needs only a non-empty password. The 8-character length decides just whether
		// the warning shows, so a 3-character password enables login while the warning stays
		// visible.
		passwordFilled = !TextUtils.isEmpty(passwordInput.getText());
		if (passwordInput != null && passwordInput.length() >= 8) {
			passwordInvalidText.setVisibility(View.INVISIBLE);

		} else {
			passwordInvalidText.setVisibility(View.VISIBLE);
		}
		loginButton.setEnabled(passwordFilled && emailValid);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logged on every creation of the screen, including recreation after a configuration
		// change.
		TrainerApplication.getAnalyticsTracker().logMisc(Event.ClickEmail,
				EventLabel.Null.toString(), null);
		usernameInput = (EditText) findViewById(ViewIds.signin_username_input);
		passwordInput = (EditText) findViewById(ViewIds.signin_password_input);
		usernameInvalidText = (TextView) findViewById(ViewIds.username_invalid_text);
		passwordInvalidText = (TextView) findViewById(ViewIds.password_invalid_text);
		loginButton = (Button) findViewById(ViewIds.btn_login);
		loginButton.setOnClickListener(new EmailLoginClickListener(this));


		PasswordTextWatcher passwordWatcher = new PasswordTextWatcher(this);
		UsernameTextWatcher usernamewatcher = new UsernameTextWatcher(this);

		usernameInput.addTextChangedListener(usernamewatcher);
		passwordInput.addTextChangedListener(passwordWatcher);
	}
}
