/*
 * Handles the confirm button of the unit deletion dialog. It deletes the unit through
 * UnitProvider, reports to an optional callback, then dismisses the dialog.
 */
package com.velbetec.speechtrainer.sp_new_client.units;

import android.view.View;

import app.dialog.MessageDialog;
import app.logging.LogKt;

import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.UnitProvider;

import kotlin.jvm.functions.Function2;

final class ConfirmDeleteListener implements View.OnClickListener {
    final Function2 callback;
    final MessageDialog dialog;
    final Unit unit;

    ConfirmDeleteListener(Unit unit, Function2 callback, MessageDialog dialog) {
        this.unit = unit;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        LogKt.debugWithTag(".sp_feature.unitDeletion.spUI", "Confirmed delete Unit with id: " + this.unit.id);
        UnitProvider.getInstance().deleteUnit(this.unit);
        if (this.callback != null) {
            // The arguments mean success with no exception. A null callback skips the report, but
            // the unit is still deleted.
            this.callback.invoke(true, null);
        }
        this.dialog.dismiss();
    }
}
