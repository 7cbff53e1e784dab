/*
 * Picasso Target for the unit preview's colour image. Whether the bitmap loads or fails, it stores
 * the outcome on the activity, the bitmap or null, and then starts the unit download through
 * UnitProvider. The download uses the unit id, the category id and the settings directory. This
 * way the download begins only after the image request settles, in both outcomes, and
 * onPrepareLoad only logs.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class SpeakBitmapCallback implements Target {

    final SpUnitPreviewMaterialUiActivity activity;

    SpeakBitmapCallback(final SpUnitPreviewMaterialUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
        Logger.error("SP_ST SpSpeakUiActivity", "onBitmapLoaded called, Calling download unit");
        this.activity.colorBitmap = bitmap;
        // category.getId() is unboxed with longValue, so the category id must be non-null here.
        UnitProvider.getInstance().startDownload(this.activity.unit.id, this.activity.category.getId().longValue(), TrainerApplication.getSettings().getDirectory());
    }

    @Override
    public void onPrepareLoad(final Drawable errorDrawable) {
        Logger.error("SP_ST SpSpeakUiActivity", "onPrepareLoad called");
    }

    @Override
    public void onBitmapFailed(final Exception ex, final Drawable errorDrawable) {
        Logger.error("SP_ST SpSpeakUiActivity", "onBitmapFailed called, Calling download unit");
        this.activity.colorBitmap = null;
        // The failure path starts the same download as a successful load, so a missing image does
        // not block the unit.
        UnitProvider.getInstance().startDownload(this.activity.unit.id, this.activity.category.getId().longValue(), TrainerApplication.getSettings().getDirectory());
    }

}
