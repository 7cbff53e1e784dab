/*
 * Finishes the forgot-password activity with RESULT_OK when any button of the success dialog is
 * pressed; which is ignored.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.app.Activity;

import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogUtils;

final class ForgotPasswordDialogListener
 implements DialogUtils.DialogClickCallback {
 final ForgotPasswordTask task;

 ForgotPasswordDialogListener(ForgotPasswordTask task) {
  this.task = task;
 }

 @Override
 public void onClick(int which) {
  task.activity.setResult(Activity.RESULT_OK);
  task.activity.finish();
 }
}
