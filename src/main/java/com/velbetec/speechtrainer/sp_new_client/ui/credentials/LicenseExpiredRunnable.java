/*
 * Builds and shows the license-expired dialog on the shared MessageDialog instance. Its support
 * and OK buttons each dismiss the dialog and finish the login activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import app.dialog.MessageDialog;
import com.velbetec.speechtrainer.sp_new_client.StringResources;

final class LicenseExpiredRunnable implements Runnable {
 final SpLoginUiActivity activity;

 LicenseExpiredRunnable(SpLoginUiActivity activity) {
  this.activity = activity;
 }

 @Override
 public void run() {
  // A finishing activity gets no dialog.
  if (activity.isFinishing()) {
   return;
  }
  MessageDialog d = null;
  d = MessageDialog.getInstance(activity);
  d.setTitleText(activity.getString(StringResources.sign_in_failed_title));
  d.setMessageText(activity.getString(StringResources.license_expired));
  d.setFirstButtonText(activity
   .getString(StringResources.talk_to_us));
  d.setFirstButton(new ExpiredDialogSupportListener(this));
  d.setSecondButtonText(activity
   .getString(StringResources.ok));
  d.setSecondButton(new ExpiredDialogCancelListener(this));
  d.show();
 }
}
