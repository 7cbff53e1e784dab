/*
 * One spinner entry: toString() supplies the visible name, and getCode() supplies the value stored
 * in settings when the entry is picked.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.user_details_input_after_login;

class LanguageItem {

  private String name;
  private String code;

  public LanguageItem(String name, String code) {
    this.name = name;
    this.code = code;
  }

  public String getCode() {
    return code;
  }

  @Override
  public String toString() {
    return name;
  }
}
