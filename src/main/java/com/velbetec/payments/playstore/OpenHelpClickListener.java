/*
 * Handles the learn-more button on the purchase error dialogs: it starts an ACTION_VIEW intent for
 * the localized help URI from the purchase activity, and the system chooses an app to open it.
 */
package com.velbetec.payments.playstore;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenHelpClickListener implements DialogInterface.OnClickListener {
    final PlayStorePurchaseActivity activity;
    final Uri helpUri;

    OpenHelpClickListener(PlayStorePurchaseActivity activity, Uri uri) {
        this.activity = activity;
        helpUri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
        activity.startActivity(intent);
    }
}
