package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import billing.plans.FeedbackApi;
import app.logging.AppInfo;
import app.logging.Logger;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.speechtrainer.GenericFileProvider;
import com.velbetec.speechtrainer.LogExporter;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.StringResources;

/**
 * Acts on the answer to the purchase-error dialog, whose first button is retry and whose second is
 * support. Button 1 resends the purchase data saved in default shared preferences through the
 * selected billing provider, and clears the saved keys once that succeeds. Any other button builds
 * a support report. It may post the report automatically when sendReport is set, then offers it to
 * a mail app with a log file attached. Finally it finishes the activity if finishAfter is set. The
 * retry branch never finishes the activity.
 */
class PurchaseErrorCallback implements DialogUtils.DialogClickCallback {

    final ShowPurchaseErrorRunnable parent;

    PurchaseErrorCallback(ShowPurchaseErrorRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(int button) {

        // If we're asked to retry, we'll restart the purchase fulfilling
        // routine. If not, we must send an error report.
        if (button == 1) {
            // Send saved purchase data to the server.
            BillingServiceProvider local = BillingServiceProvider.get(TrainerApplication.getStorage().getBillingServiceId(parent.handler.activity));
            final SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(parent.handler.activity
                    .getApplicationContext());
            final String purchaseToken = defaultPreferences.getString("com.velbetec.lms.services.PURCHASE_DATA", null);
            // With no saved purchase data nothing is retried and the activity stays open.
            if (purchaseToken != null) {
                // The saved keys are removed only when retryPurchase returns true. On false they
                // remain, so a later retry can use them again.
                if (local.retryPurchase(TrainerApplication.getStatsTracker().getConnection().getRegion(), purchaseToken)) {
                    final SharedPreferences.Editor editPrefs = defaultPreferences.edit();
                    if (defaultPreferences.contains("com.velbetec.lms.services.PURCHASE_DATA")) {
                        editPrefs.remove("com.velbetec.lms.services.PURCHASE_DATA");
                    }
                    if (defaultPreferences.contains("com.velbetec.lms.services.LMS_ERROR_CODE")) {
                        editPrefs.remove("com.velbetec.lms.services.LMS_ERROR_CODE");
                    }
                    // commit writes the removals synchronously on the calling thread.
                    editPrefs.commit();
                }
            }
        } else {
            AppInfo info = TrainerApplication.getDeviceInfo();
            String errorMail = String.format(
                    parent.handler.activity.getString(StringResources.purchase_error) + " "
                            + parent.handler.activity.getString(StringResources.support_subject,
                                    parent.handler.activity.getText(StringResources.app_name), 
                                            info.getVersionName(), "Android", info.getVersionCode()));
            String destEmail = parent.handler.activity.getString(StringResources.support_email);

            StringBuffer body = new StringBuffer();
            // The body starts with the failed-purchase text, filled with the item id, biller plan
            // id and error details. The user info summary is appended straight after it, with no
            // separator.
            body.append(parent.handler.activity.getString(StringResources.lms_failed_purchase_mail,
                    Long.toString(parent.handler.purchaseItem.id), parent.handler.purchaseItem.billerPlanId, parent.errorDetails));
            body.append(TrainerApplication.getStatsTracker().getConnection().getUserInfoSummary());

            // In the automatic send, the log is appended with its newlines turned into <br/>. Any
            // failure is only logged, so the mail-app path below still runs.
            if (parent.sendReport) {
                String logString = parent.utils.readLogcat(parent.handler.activity);
                try {
                    String mailBody = body.toString() + logString.toString().replace("\n", "<br/>");
                    FeedbackApi.sendFeedback(TrainerApplication.getStatsTracker().getConnection().getRegion(), destEmail, errorMail, mailBody);

                } catch (Exception e) {
                    Logger.error("PurchaseHandler", "Error sending auto mail");
                    e.printStackTrace();
                }
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { parent.handler.activity.getString(StringResources.support_email) });
            intent.putExtra(Intent.EXTRA_SUBJECT, errorMail);
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            // The attachment is a log file created by LogExporter and shared through a
            // GenericFileProvider URI, separate from the logcat text used above.
            intent.putExtra(Intent.EXTRA_STREAM, GenericFileProvider.getFileUri(LogExporter.createLogFile(parent.handler.activity), parent.handler.activity));
            Logger.info("PurchaseHandler", "Will send purchase_failed_report using " + intent);
            // Send the created Data.
            try {
                parent.handler.activity.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                // If no app can handle ACTION_SEND, a toast is shown instead of letting the
                // exception escape.
                Toast.makeText(parent.handler.activity.getApplicationContext(), "Unable to send report via e-mail!", Toast.LENGTH_LONG).show();
            }

            // This runs whether or not a mail app was found.
            if (parent.finishAfter) {
                parent.handler.activity.finish();
            }
        }
    }
}
