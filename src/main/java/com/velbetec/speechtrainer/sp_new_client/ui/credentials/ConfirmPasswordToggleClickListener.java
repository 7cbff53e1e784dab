/*
 * Toggles the repeat-password field of the registration activity between masked and plain text on
 * each click, and relabels its show/hide button with the action the next click will perform.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.velbetec.speechtrainer.sp_new_client.StringResources;

class ConfirmPasswordToggleClickListener implements View.OnClickListener {
    final SpRegisterUiActivity activity;

    ConfirmPasswordToggleClickListener(SpRegisterUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // HideReturnsTransformationMethod.getInstance() returns one shared object, so an identity
        // test detects the plain state; a masked or null method falls to the else branch and
        // unmasks the field.
        if (activity.passwordRepeatField.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
            activity.passwordRepeatField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            activity.showRepeatPasswordButton.setText(activity.getString(StringResources.show));
        } else {
            activity.passwordRepeatField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            activity.showRepeatPasswordButton.setText(activity.getString(StringResources.hide));
        }
    }
}
