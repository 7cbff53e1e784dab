/*
 * Picasso transformation that keeps a colour copy of the loaded image in colorBitmap and stores
 * and returns a grayscale version via grayscaleBitmap.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.graphics.Bitmap;

import com.velbetec.speechtrainer.sp_new_client.ui.utilities.BitmapUtils;
import com.squareup.picasso.Transformation;

class PreviewGrayscaleTransformAlt implements Transformation {
	final SpUnitPreviewMaterialUiActivity activity;

	PreviewGrayscaleTransformAlt(SpUnitPreviewMaterialUiActivity activity){
		this.activity=activity;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		activity.colorBitmap = source.copy(source.getConfig(), true);
		activity.grayscaleBitmap = BitmapUtils.toGrayscale(source);
		// Picasso expects the source to be recycled when a different bitmap is returned, and
		// recycling it when it is the result would break the image.
		if (activity.grayscaleBitmap !=source) {
			source.recycle();
		}
		return activity.grayscaleBitmap;
	}

	@Override
	public String key() {
		return "BlackAndWhite";
	}
}
