/*
 * Callbacks the presenter uses to drive the form screen: marking the chosen gender and age group,
 * swapping icons, showing sections, scrolling, and leaving for the main flow.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.user_details_input_after_login;

import com.velbetec.speechtrainer.AgeGroup;
import com.velbetec.speechtrainer.Gender;

public interface GenderAgeFormView {
  void setGender(Gender gender);

  void setAgeGroup(AgeGroup ageGroup);

  void setGenderIcons(Gender gender);

  void setAgeGroupFormVisible(boolean visible);

  void setSaveButtonVisible(boolean visible);

  void setNativeLanguageVisible(boolean visible);

  void navigateToMain();

  void showNativeLanguageSection();

  void showAgeGroupSection();
}
