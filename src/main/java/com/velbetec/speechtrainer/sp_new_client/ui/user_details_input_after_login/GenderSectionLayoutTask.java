/*
 * Posted to the header view so that the gender section is sized only after the header has a
 * measured height.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.user_details_input_after_login;

class GenderSectionLayoutTask implements Runnable {

  final GenderAgeFormAfterLoginActivity activity;

  GenderSectionLayoutTask(GenderAgeFormAfterLoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.layoutGenderSection();
  }
}
