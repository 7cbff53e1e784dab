/*
 * Click listener that refreshes the captcha: it finds the captcha image among the clicked view's
 * siblings, fetches a new bitmap through the purchaser and shows it, and reports fetch failures to
 * the callback's error method.
 */
package app.iap.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.callback.ResultCallback;
import app.error.ServiceException;

class ImageClickListener implements View.OnClickListener {
    final AssetPurchaser purchaser;
    private final ResultCallback callback;

    ImageClickListener(AssetPurchaser purchaser, ResultCallback callback) {
        this.purchaser = purchaser;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        try {
            // The clicked view must sit directly in a RelativeLayout that also holds the view with
            // id 1005; otherwise the cast or the lookup fails with an exception the catch does not
            // handle.
            RelativeLayout r = (RelativeLayout) (v.getParent());
            // 1005: id of the captcha image view
            ImageView imgCaptcha = (ImageView) r.findViewById(1005);
            Bitmap b = purchaser.fetchCaptcha();
            imgCaptcha.setImageBitmap(b);
        } catch (ServiceException e) {
            callback.error(e.getMessage());
        }
    }
}
