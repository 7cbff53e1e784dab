/*
 * Shows the preference screen whose XML resource comes from the PREFS_ID extra, falling back to
 * XmlRes.preferences. On each resume it fills in a default practice interval, shows the version
 * name on the version entry and resets versionTapCount. It also attaches listeners to the version,
 * sound-effects and anonymous-statistics entries. Dialogs such as the license-code prompt are
 * added to openDialogs through onDialog, so onDestroy can dismiss any still open.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.player.DialogListener;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.XmlRes;

import java.util.ArrayList;

public class SpSettingsUiActivity extends PreferenceActivity implements DialogListener {

	/**
	 * Reset to 0 on every resume.
	 */
	int versionTapCount;
	/** Tracking the visible dialogs so we can get rid of them in case of. */
	private ArrayList<Dialog> openDialogs;

	/**
	 * Fills in the default practice interval when none is selected yet.
	 */
	private void setDefaultPracticeInterval() {
		// Returns early if the key is missing or is not a list preference; an existing value is
		// never overwritten.
		Preference pref = findPreference(getString(StringResources.settings_practice_days_interval_key));

		if (!(pref instanceof ListPreference)) {
			return;
		}

		ListPreference listPref = (ListPreference) pref;
		String val = listPref.getValue();

		if (val == null)
			listPref.setValue(TrainerApplication.getStorage().getPracticeReminderFrequencyInDays());
	}

	/**
	 * Dismisses every tracked dialog and drops the list; since only onCreate creates the list,
	 * onDialog works only between onCreate and this call.
	 */
	public void dismissDialogs() {
		ArrayList<Dialog> dialogs = openDialogs;

		if (dialogs != null) {
			for (Dialog d : dialogs)
				d.dismiss();
		}

		openDialogs = null;
	}

	@Override
	public void onDialog(Dialog dialog) {
		openDialogs.add(dialog);
	}

	protected void showLicenseDialog() {
		ViewGroup promptsView = (ViewGroup) getLayoutInflater().inflate(LayoutRes.custom_dialog_license_update, null);
		final EditText input = (EditText) promptsView.findViewById(ViewIds.input);

		// OK hands the text field to SettingsDebugPasswordListener; Cancel goes to
		// SettingsDismissDialogListener.
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(StringResources.license_enter_code_button_text)
				.setView(promptsView)
				.setPositiveButton(android.R.string.ok, new SettingsDebugPasswordListener(this, input))
				.setNegativeButton(android.R.string.cancel, new SettingsDismissDialogListener(this)).create();

		// Tracked before show, so onDestroy can dismiss it if the activity ends while the dialog
		// is open.
		this.onDialog(dialog);
		dialog.show();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		addPreferencesFromResource(getIntent().getIntExtra("PREFS_ID", XmlRes.preferences));
		// Must exist before any onDialog call.
		openDialogs = new ArrayList<Dialog>();
	}

	@Override
	protected void onDestroy() {
		dismissDialogs();
		super.onDestroy();
	}

	/**
	 * Shows the version in the summary of its pref entry and sets the
	 * preference listeners.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		// Make sure a practice interval is selected.
		setDefaultPracticeInterval();

		// The version tap count is cleared on every resume.
		versionTapCount = 0;

		// Version info
		Preference version_pref = findPreference("software_version_pref_key");

		if (version_pref != null) {
			version_pref.setSummary(TrainerApplication.getDeviceInfo().getVersionName());
			version_pref.setOnPreferenceClickListener(new SettingsDebugUnlockListener(this));
		}

		// Sound effects UI update
		CheckBoxPreference soundFxCheckBoxPref = (CheckBoxPreference) findPreference(getString(StringResources.settings_sound_fx_enabled_key));

		// Each listener is attached only when its key exists in the loaded preference XML.
		if (soundFxCheckBoxPref != null)
			soundFxCheckBoxPref.setOnPreferenceChangeListener(new SettingsSoundEffectsChangeListener(this));

		// Anonymous statistics UI update
		CheckBoxPreference anonymousStatisticsPref = (CheckBoxPreference) findPreference(getString(StringResources.settings_anonymous_statistics_key));

		if (anonymousStatisticsPref != null)
			anonymousStatisticsPref.setOnPreferenceChangeListener(new SettingsUsageDataChangeListener(this));
	}
}
