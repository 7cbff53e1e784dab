/*
 * Builds and launches a support report when a dialog answer asks for one, then may close the
 * activity. Button 1 sends an ACTION_SEND intent addressed to the feedback addresses. The subject
 * names the purchase item. The body holds the user and device summaries, and the log from
 * readLogcat is attached. Whatever the button, the activity is finished afterwards when
 * finishAfter is set.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.content.Intent;

import app.logging.AppInfo;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.ArrayRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.storage2.VelbeTecUtils;

class AlreadyOwnedCallback implements DialogUtils.DialogClickCallback {

    final PurchaseHandler handler;
    final VelbeTecUtils utils;
    final boolean finishAfter;

    AlreadyOwnedCallback(PurchaseHandler handler, VelbeTecUtils utils, boolean finishAfter) {
        this.handler = handler;
        this.utils = utils;
        this.finishAfter = finishAfter;
    }

    @Override
    public void onClick(int button) {
        // Send a report if it failed due to already owned.
        if (button == 1) {

            Intent emailIntent = new Intent();
            AppInfo info = TrainerApplication.getDeviceInfo();
            // The subject is two formatted strings joined by one space: the failure text with the
            // item title, then the support subject filled with app name, version name, the literal
            // "Android" and version code.
            String errorMail = handler.activity.getString(StringResources.purchase_faild_already_owned_mail_subject,
                    handler.purchaseItem.title) + " "
                    + handler.activity.getString(StringResources.support_subject,
                            handler.activity.getText(StringResources.app_name), 
                            TrainerApplication.getDeviceInfo().getVersionName(), "Android", info.getVersionCode());

            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.setType("plain/text");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, handler.activity.getResources().getStringArray(ArrayRes.feedback_emails));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, errorMail);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n" + TrainerApplication.getStatsTracker().getConnection().getUserInfoSummary() + "\n"
                    + TrainerApplication.getDeviceInfoText());
            // The result of readLogcat for this activity is handed over as the stream extra.
            emailIntent.putExtra(Intent.EXTRA_STREAM, utils.readLogcat(handler.activity));
            handler.activity.startActivity(emailIntent);
        }

        // This runs after the report branch, so on button 1 the activity finishes only after
        // startActivity has been called.
        if (finishAfter) {
            handler.activity.finish();
        }
    }

}
