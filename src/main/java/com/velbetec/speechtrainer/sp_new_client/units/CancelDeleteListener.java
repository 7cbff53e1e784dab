/*
 * Handles the cancel button of the unit deletion dialog. It logs the unit id and dismisses the
 * dialog without deleting anything or calling back.
 */
package com.velbetec.speechtrainer.sp_new_client.units;

import android.view.View;

import app.dialog.MessageDialog;
import app.logging.LogKt;

import com.velbetec.speechtrainer.unit.Unit;

final class CancelDeleteListener implements View.OnClickListener {
    final MessageDialog dialog;
    final Unit unit;

    CancelDeleteListener(Unit unit, MessageDialog dialog) {
        this.unit = unit;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        LogKt.debugWithTag(".sp_feature.unitDeletion.spUI", "Unit deletion cancelled in confirmation popup" + this.unit.id);
        this.dialog.dismiss();
    }
}
