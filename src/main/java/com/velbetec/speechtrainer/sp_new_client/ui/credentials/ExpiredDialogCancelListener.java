/*
 * Handles the license-expired dialog's OK button by dismissing the activity's MessageDialog and
 * then finishing the login activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.view.View;

import app.dialog.MessageDialog;

final class ExpiredDialogCancelListener implements View.OnClickListener {
 final LicenseExpiredRunnable dialogOwner;

 ExpiredDialogCancelListener(LicenseExpiredRunnable dialogOwner) {
  this.dialogOwner = dialogOwner;
 }

 @Override
 public void onClick(View arg0) {
  MessageDialog.getInstance(dialogOwner.activity).dismiss();
  dialogOwner.activity.finish();
 }
}
