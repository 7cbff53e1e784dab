/*
 * Click handler that closes its MessageDialog only while that dialog's dismissible flag is set;
 * otherwise the click does nothing.
 */
package app.dialog;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final MessageDialog dialog;

    DismissClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.dismissible) {
            dialog.dismiss();
        }
    }
}
