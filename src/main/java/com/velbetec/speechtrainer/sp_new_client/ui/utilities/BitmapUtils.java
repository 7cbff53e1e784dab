package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.velbetec.speechtrainer.AssetsDataAccess;
import com.velbetec.speechtrainer.TrainerApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A collection fo static helper methods for bitmaps.
 */
public class BitmapUtils {

    /**
     * Takes an image and returns the same image but as a grayscale one.
     * @param imageToGrayscale is the image to convert
     * @return the grayscale version of the image
     */
    public static Bitmap toGrayscale(Bitmap imageToGrayscale) {
        int width, height;
        height = imageToGrayscale.getHeight();
        width = imageToGrayscale.getWidth();
        // Always ARGB_8888, whatever the source config, so transparency is kept and the result may
        // use more memory than the input.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 reduces each pixel to its luminance while leaving alpha unchanged.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(imageToGrayscale, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * Creates a circular version of the given image and saves the original image
     * to the local image file.
     * @param icon is the rectangular image.
     * @return the Circular version of the icon.
     */
    public static Bitmap makeCircular(Bitmap icon) {
        // The output is the same size as the icon. A non-square icon gives an ellipse, not a
        // circle.
        Bitmap bmpWithBorder = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpWithBorder);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears to fully transparent so pixels outside the oval stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The oval's colour does not matter; it only supplies the alpha mask for SRC_IN below.
        canvas.drawOval(rectF, paint);
        // SRC_IN keeps icon pixels only where the oval was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(icon, rect, rect, paint);
        // The original rectangular icon is saved, not the circular one.
        saveBitmap(TrainerApplication.getSettings().getProfilePicturePath(), icon);
        return bmpWithBorder;
    }

    private static void saveBitmap(String uri, Bitmap icon) {
        try {
            // The settings value is used directly as a file path here. PNG ignores the quality
            // argument of 100.
            FileOutputStream out = new FileOutputStream(uri);
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // The no-media marker keeps the saved picture out of gallery scans. Any failure in
            // this method is swallowed, and the stream is not closed if compress throws.
            AssetsDataAccess.createNoMediaFile(new File(uri).getParentFile());
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Get the percentage {@code percents} from the {@code source} Bitmap and copy it
     * into the {@code destination} Bitmap. The rest of {@code destination} image is left as is. <br/>
     * {@code percents} is expected to be between 0 and 100; 0 copies nothing.
     * @param source is the source Bitmap
     * @param destination is the destination Bitmap
     * @param percents is the percentage we wish to get from {@code source}
     * @return the {@code destination} Bitmap, after the copying process
     */
    public static Bitmap copyLeftPart(Bitmap source, Bitmap destination, int percents) {
        int height = source.getHeight();
        // Integer division truncates: width 250 at 33 percent gives 8250 / 100 = 82 columns.
        int width = percents * source.getWidth() / 100;
        // At 0 percent the array is empty and nothing is copied.
        int[] pixels = new int [width * height];

        // The stride equals the copied width, so the rows pack tightly into the array. The
        // destination must be at least this wide and as tall as the source.
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        destination.setPixels(pixels, 0, width, 0, 0, width, height);

        return destination;
    }
}
