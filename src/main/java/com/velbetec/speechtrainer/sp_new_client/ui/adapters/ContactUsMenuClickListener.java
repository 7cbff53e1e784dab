/*
 * Handles the side-menu Contact Us item. It logs the click, then builds an ACTION_SEND intent and
 * starts it from the adapter's activity. The intent carries an exported log file, the feedback
 * addresses, a subject with the app name, version name, platform and SDK level, and a body with
 * user and device summaries.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.velbetec.speechtrainer.GenericFileProvider;
import com.velbetec.speechtrainer.LogExporter;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.ArrayRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;

import app.tracking.event.Event;
import app.tracking.event.EventLabel;
import app.logging.AppInfo;

class ContactUsMenuClickListener implements View.OnClickListener {
    final SideMenuListAdapter adapter;

    ContactUsMenuClickListener(SideMenuListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        TrainerApplication.getAnalyticsTracker().logMisc(Event.NavigationSideMenuClick, EventLabel.ContactUs.toString(), null);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The read-URI grant lets the receiving app open the log file attached through the file
        // provider on the next line.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // LogExporter.createLogFile is called on every click, so each message attaches a file
        // created for that click.
        emailIntent.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.getFileUri(LogExporter.createLogFile(v.getContext()), v.getContext()));
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, adapter.activity.getResources().getStringArray(ArrayRes.feedback_emails));
        AppInfo deviceInfo = TrainerApplication.getDeviceInfo();
        // The subject is the problem_subject text and a space. Then comes support_subject filled
        // with the app name, the version name, the literal "Android" and the SDK level turned into
        // a string.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, adapter.activity.getString(StringResources.problem_subject) + " " + adapter.activity.getString(StringResources.support_subject, adapter.activity.getText(StringResources.app_name), TrainerApplication.getDeviceInfo().getVersionName(), "Android", String.valueOf(deviceInfo.getSdkLevel())));
        // Four newlines put blank lines before the user summary and device text.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n" + TrainerApplication.getStatsTracker().getConnection().getUserInfoSummary() + "\n" + TrainerApplication.getDeviceInfoText());
        adapter.activity.startActivity(emailIntent);
    }
}
