/*
 * Toggles the login password field between masked and plain text, and relabels the show-password
 * button to match the new state.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.credentials;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.velbetec.speechtrainer.sp_new_client.StringResources;

final class PasswordVisibilityListener implements View.OnClickListener {
    final SpLoginUiActivity activity;

    PasswordVisibilityListener(SpLoginUiActivity activity) {
        this.activity = activity;
    }

    /**
     * This toggles the visibility of the password.
     *
     * @param view handle to the underlying widget.
     */
    public void onClick(final View view) {
        TextView text;
        // Only the HideReturnsTransformationMethod singleton counts as visible. Any other method,
        // including null, counts as hidden, so from that state a click reveals the text.
        if (activity.passwordField.getTransformationMethod() == HideReturnsTransformationMethod
                .getInstance()) {
            // Masking the password turns the button label back to show.
            activity.passwordField.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            text = activity.showPasswordButton;
            text.setText(activity.getString(StringResources.show));
        } else {
            // Revealing the text sets the button label to hide.
            activity.passwordField
                    .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            text = activity.showPasswordButton;
            text.setText(activity.getString(StringResources.hide));
        }
    }
}
