/*
 * Every constructor switches the view to matrix scaling. Each setFrame call then rebuilds the
 * image matrix from the drawable's intrinsic size and the new frame size, before the frame itself
 * is applied.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Scales the image up when the view is larger than it, centres it horizontally and keeps
 * its top edge, so whatever does not fit is cut off at the sides and at the bottom.
 */
public class BottomCroppedImageView extends AppCompatImageView {

    public BottomCroppedImageView(Context context) {
        super(context);
        setup();
    }

    public BottomCroppedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public BottomCroppedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * MATRIX makes the view draw with the matrix built in setFrame instead of computing one from a
     * built-in scale type.
     */
    private void setup() {
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Always false, so the view is never resized to the drawable's aspect ratio and the image is
     * cropped instead.
     */
    @Override
    public boolean getAdjustViewBounds() {
        return false;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        float frameWidth = r - l;
        float frameHeight = b - t;

        // Without a drawable there is no intrinsic size to scale against, so the frame is applied
        // with the matrix untouched.
        if (getDrawable() == null) {
            return super.setFrame(l, t, r, b);
        }

        float originalImageWidth = getDrawable().getIntrinsicWidth();
        float originalImageHeight = getDrawable().getIntrinsicHeight();

        float factor = 1;
        float factorY = 1;
        float resultWidth = originalImageWidth;

        // The image is never shrunk: if the frame is not larger in either dimension, both factors
        // stay 1. For a 100x200 image in a 300x300 frame, the factor is max(3, 1.5) = 3, giving
        // 300x600 with the bottom 300 cut off.
        if(frameWidth > originalImageWidth || frameHeight > originalImageHeight) {
            factor = Math.max(frameWidth / originalImageWidth, frameHeight / originalImageHeight);
            factorY = Math.max(frameWidth / originalImageWidth, frameHeight / originalImageHeight);
            resultWidth = factor * originalImageWidth;
        }

        Matrix m = getImageMatrix();
        m.setScale(factor, factorY, 0, 0);
        // This centres the image horizontally and keeps the top at 0. For a 200x100 image in a
        // 150x300 frame, the factor is 3, the width is 600 and the offset is (150-600)/2 = -225.
        m.postTranslate((frameWidth - resultWidth ) / 2, 0);

        setImageMatrix(m);

        return super.setFrame(l, t, r, b);
    }

}
