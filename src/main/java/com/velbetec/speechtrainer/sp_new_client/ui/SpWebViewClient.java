/*
 * Set on the web view of SpWebViewUiActivity, it copies each finished page's title into the
 * activity's titleText.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the loaded page's title in the web view screen's title.
 */
class SpWebViewClient extends WebViewClient {
    final SpWebViewUiActivity activity;

    SpWebViewClient(SpWebViewUiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A null title or a missing title view leaves the previous title in place.
        if (activity.titleText != null && view.getTitle() != null) {
            activity.titleText.setText(view.getTitle());
        }
    }
}
