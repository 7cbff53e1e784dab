package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import android.graphics.Bitmap;

import com.velbetec.speechtrainer.sp_new_client.ui.utilities.BitmapUtils;
import com.squareup.picasso.Transformation;

/**
 * Same behaviour as BlackAndWhiteTransformation: it keeps a colour copy in colorBitmap and the
 * black and white result in grayscaleBitmap.
 */
class BlackAndWhiteTransformationCopy implements Transformation {

    final SpUnitMenuMaterialUiActivity activity;

    BlackAndWhiteTransformationCopy(SpUnitMenuMaterialUiActivity activity) { this.activity = activity; }

    @Override
    public Bitmap transform(Bitmap source) {
        // this will be used in the loading screen to do the unfolding animation of the image
        activity.colorBitmap = source.copy(source.getConfig(), true);
        activity.grayscaleBitmap = BitmapUtils.toGrayscale(source);
        // The source is recycled only when a new bitmap was returned, because the source may be
        // the value returned.
        if (activity.grayscaleBitmap != source) { // image was created, no need for the original
            source.recycle();
        }
        return activity.grayscaleBitmap;
    }

    @Override
    public String key() {
        // Same cache key as BlackAndWhiteTransformation, so Picasso treats results of the two as
        // interchangeable.
        return "BlackAndWhite";
    }
}
