/*
 * Picasso load callbacks for the material unit menu. The stored colorBitmap is what
 * ProgressRunnable copies for the colour reveal and what ShowImageRunnable finally shows; after a
 * failure it is null, so the reveal draws nothing. Each callback also writes a log entry at error
 * level.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.logging.Logger;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target that only stores the loaded bitmap in colorBitmap, or null on failure, for
 * the loading animation to use.
 */
class UnitImageTarget implements Target {
    final SpUnitMenuMaterialUiActivity activity;
    UnitImageTarget(SpUnitMenuMaterialUiActivity activity) { this.activity = activity; }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        Logger.error("SP_ST SpUnitMenuMaterialUiActivity", "onBitmapLoaded called, Calling download unit");
        activity.colorBitmap = bitmap;
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        Logger.error("SP_ST SpUnitMenuMaterialUiActivity", "onBitmapFailed called, Calling download unit");
        activity.colorBitmap = null;
    }

    /**
     * Only logs; the placeholder drawable is ignored.
     */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        Logger.error("SP_ST SpUnitMenuMaterialUiActivity", "onPrepareLoad called");
    }
}
