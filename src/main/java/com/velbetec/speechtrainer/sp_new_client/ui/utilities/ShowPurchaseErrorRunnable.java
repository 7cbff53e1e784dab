/*
 * Holds the state of a failed purchase and, when run, shows the error dialog.
 * PurchaseErrorCallback reads handler, errorDetails, sendReport, utils and finishAfter back from
 * this object. The buttons value -2 falls to the yes/no default case in DialogUtils, so retry
 * reports 1 and support reports 2.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.content.Intent;

import com.velbetec.speechtrainer.player.DialogListener;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.storage2.VelbeTecUtils;

class ShowPurchaseErrorRunnable implements Runnable {

    final PurchaseHandler handler;
    final Intent intent;
    final String errorDetails;
    final boolean sendReport;
    final VelbeTecUtils utils;
    final boolean finishAfter;

    ShowPurchaseErrorRunnable(PurchaseHandler handler, Intent intent, String errorDetails, boolean sendReport, VelbeTecUtils utils, boolean finishAfter) {
        this.handler = handler;
        this.intent = intent;
        this.errorDetails = errorDetails;
        this.sendReport = sendReport;
        this.utils = utils;
        this.finishAfter = finishAfter;
    }

    @Override
    public void run() {
        // The icon id comes from this.intent, defaulting to the launcher icon. The eight-argument
        // showDialog passes it straight to the dialog.
        DialogUtils.showDialog(
                (DialogListener) handler.activity,
                this.intent.getIntExtra("KEY_PROGRESS_WINK_NORMAL_ID", DrawableResourceIds.ic_launcher),
                this.handler.activity.getString(StringResources.error_lms_purchase),
                this.handler.activity.getString(StringResources.lms_failed_updating_purchase), -2, new PurchaseErrorCallback(this),
                this.handler.activity.getString(StringResources.retry), this.handler.activity.getString(StringResources.support));
    }
}
