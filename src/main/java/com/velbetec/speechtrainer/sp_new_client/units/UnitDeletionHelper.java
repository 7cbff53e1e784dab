/*
 * Asks for confirmation before deleting a unit. One MessageDialog gets a confirm button wired to
 * ConfirmDeleteListener and a keep button wired to CancelDeleteListener. Both listeners hold the
 * same dialog so either can dismiss it.
 */
package com.velbetec.speechtrainer.sp_new_client.units;

import android.app.Activity;

import app.dialog.MessageDialog;

import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.unit.Unit;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class UnitDeletionHelper {
    /**
     * The callback is not null-checked and may be null. It is invoked only on confirmation, with
     * true and null.
     */
    public final void deleteUnit(Unit unitMetadata, Activity activity, Function2<? super Boolean, ? super Exception, kotlin.Unit> callback) {
        Intrinsics.checkParameterIsNotNull(unitMetadata, "unitMetadata");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        MessageDialog dialog = MessageDialog.getInstance(activity);
        dialog.setTitleText(activity.getString(StringResources.delete_unit_confirmation_message));
        dialog.setDismissible(true);
        dialog.setFirstButtonText(activity.getString(StringResources.commit_delete_unit));
        // The deletion itself happens only when this first button is pressed.
        dialog.setFirstButton(new ConfirmDeleteListener(unitMetadata, callback, dialog));
        dialog.setSecondButtonText(activity.getString(StringResources.keep_unit));
        dialog.setSecondButton(new CancelDeleteListener(unitMetadata, dialog));
        dialog.show();
    }
}
