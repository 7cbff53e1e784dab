package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import android.graphics.Bitmap;

import com.velbetec.speechtrainer.sp_new_client.ui.utilities.BitmapUtils;
import com.squareup.picasso.Transformation;

/**
 * Turns the thumbnail black and white. As a side effect it keeps a mutable colour copy in
 * colorBitmap and the result in grayscaleBitmap.
 */
class BlackAndWhiteTransformation implements Transformation {

    final SpUnitMenuMaterialUiActivity activity;

    BlackAndWhiteTransformation(SpUnitMenuMaterialUiActivity activity) { this.activity = activity; }

    @Override
    public Bitmap transform(Bitmap source) {
        // this will be used in the loading screen to do the unfolding animation of the image
        activity.colorBitmap = source.copy(source.getConfig(), true);
        activity.grayscaleBitmap = BitmapUtils.toGrayscale(source);
        // The source is recycled only when a new bitmap was returned; if it was returned
        // unchanged, recycling it would break the image handed back to Picasso.
        if (activity.grayscaleBitmap != source) { // image was created, no need for the original
            source.recycle();
        }
        return activity.grayscaleBitmap;
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache, so different transformations need different keys.
        return "BlackAndWhite";
    }
}
