// Stand-in for the PayPal library's image loader that the widgets of app/ui/widget call: it reads images out of the library's image pack on the class path, which this build does not carry (null, or an empty image view, then).
package app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DrawableLoader {

    private static final String PACK = "/app/common/images.pack";

    private DrawableLoader() {
    }

    /** The image stored at [offset, offset + length) of the image pack, or null without the pack. */
    public static Drawable load(int offset, int length) {
        byte[] pack = read(PACK);
        if (pack == null || offset + length > pack.length) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(pack, offset, length);
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    /** A view of the named image of the library's images, empty without it. */
    public static ImageView load(Context context, String name) {
        ImageView view = new ImageView(context);
        byte[] image = read("/app/common/" + name);
        if (image != null) {
            view.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
        }
        return view;
    }

    private static byte[] read(String resource) {
        InputStream in = DrawableLoader.class.getResourceAsStream(resource);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
