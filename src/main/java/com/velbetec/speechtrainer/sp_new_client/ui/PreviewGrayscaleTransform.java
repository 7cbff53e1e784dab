package com.velbetec.speechtrainer.sp_new_client.ui;

import android.graphics.Bitmap;

import com.velbetec.speechtrainer.sp_new_client.ui.utilities.BitmapUtils;
import com.squareup.picasso.Transformation;

/**
 * Keeps a colour copy as colorBitmap and returns a grayscale version; the source is recycled
 * only when a new bitmap was made.
 */
class PreviewGrayscaleTransform implements Transformation {
	final SpUnitPreviewMaterialUiActivity activity;

	PreviewGrayscaleTransform(SpUnitPreviewMaterialUiActivity activity){
		this.activity=activity;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		activity.colorBitmap = source.copy(source.getConfig(), true);
		activity.grayscaleBitmap = BitmapUtils.toGrayscale(source);
		if (activity.grayscaleBitmap !=source) {
			source.recycle();
		}

		return activity.grayscaleBitmap;
	}

	@Override
	public String key() {
		// A fixed key lets Picasso cache this transform's results under one name.
		return "BlackAndWhite";
	}
}
