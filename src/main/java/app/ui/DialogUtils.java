/*
 * Builds, but does not show, a spinner-style progress dialog owned by the given activity that the
 * user cannot cancel.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;

public class DialogUtils {
    public static ProgressDialog createProgressDialog(final int iconId, final Activity container, CharSequence title, CharSequence text) {
        ProgressDialog mProgressDialog = new ProgressDialog(container);
        // An icon id of 0 means no icon is set.
        if (iconId != 0) {
            mProgressDialog.setIcon(iconId);
        }
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(text);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setOwnerActivity(container);
        return mProgressDialog;

    }
}
