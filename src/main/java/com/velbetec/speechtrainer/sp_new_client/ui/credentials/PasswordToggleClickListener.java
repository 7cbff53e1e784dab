/*
 * Toggles the registration password field between masked and plain text on each click and relabels
 * the show-password button with the action the next click will take, mirroring the repeat-password
 * toggle but acting on passwordField and showPasswordButton.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.velbetec.speechtrainer.sp_new_client.StringResources;

class PasswordToggleClickListener implements View.OnClickListener {
    final SpRegisterUiActivity activity;

    PasswordToggleClickListener(SpRegisterUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The identity test relies on getInstance() returning one shared object; a masked or null
        // method counts as hidden, so a click on a masked field unmasks it.
        if (activity.passwordField.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
            activity.passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            activity.showPasswordButton.setText(activity.getString(StringResources.show));
        } else {
            activity.passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            activity.showPasswordButton.setText(activity.getString(StringResources.hide));
        }
    }
}
