/*
 * Handles the license-expired dialog's support button. It dismisses the activity's MessageDialog,
 * starts a feedback email with a null first argument, and then finishes the login activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.view.View;

import app.dialog.MessageDialog;
import com.velbetec.speechtrainer.util.NetworkHelper;

final class ExpiredDialogSupportListener implements View.OnClickListener {
 final LicenseExpiredRunnable dialogOwner;

 ExpiredDialogSupportListener(LicenseExpiredRunnable dialogOwner) {
  this.dialogOwner = dialogOwner;
 }

 @Override
 public void onClick(View arg0) {
  MessageDialog.getInstance(dialogOwner.activity).dismiss();
  NetworkHelper.sendFeedbackEmail(null, dialogOwner.activity);
  dialogOwner.activity.finish();
 }
}
