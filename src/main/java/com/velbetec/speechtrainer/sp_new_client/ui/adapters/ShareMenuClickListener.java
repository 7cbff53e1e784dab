/*
 * Shares the app from the side menu. After logging the click, it sends an ACTION_SEND intent whose
 * subject names the app. The intent's text is built by the adapter, and an image file prepared by
 * the adapter is attached through the file provider.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.content.Intent;
import android.view.View;

import com.velbetec.speechtrainer.GenericFileProvider;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.StringResources;

import app.tracking.event.Event;
import app.tracking.event.EventLabel;

class ShareMenuClickListener implements View.OnClickListener {
    final SideMenuListAdapter adapter;

    ShareMenuClickListener(SideMenuListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        TrainerApplication.getAnalyticsTracker().logMisc(Event.NavigationSideMenuClick, EventLabel.SendToFriend.toString(), null);
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The text/html type matches the spanned text that the adapter builds for EXTRA_TEXT.
        share.setType("text/html");
        share.putExtra(Intent.EXTRA_SUBJECT, this.adapter.activity.getString(StringResources.share_application_title, this.adapter.activity.getText(StringResources.app_name)));
        share.putExtra(Intent.EXTRA_TEXT, adapter.createShareTextSpanned());
        // The read grant lets the chosen app open the attached image URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.getFileUri(adapter.prepareShareImageFile(), adapter.activity));
        adapter.activity.startActivity(share);
    }
}
