/*
 * Watches the checkout pages in the BlueViaPurchaseActivity WebView, showing the progress dialog
 * while a page loads and dismissing it when loading ends. When a finished page's URL contains
 * /success/, it pulls the verifier out of the URL, hides the WebView and starts payment polling.
 */
package com.velbetec.payments.bluevia;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.logging.Logger;

class VerifierWebViewClient extends WebViewClient {
    final BlueViaPurchaseActivity activity;

    VerifierWebViewClient(BlueViaPurchaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        activity.progressDialog.dismiss();
        // Uses the WebView's current URL rather than the url argument; when that URL is null, the
        // default handling runs instead.
        String currentUrl = webView.getUrl();
        if (currentUrl != null) {
            Logger.debug("BlueViaPurchaseActivity", "Finished loading page: %s", currentUrl);
            if (currentUrl.contains("/success/")) {
                String[] tokens = currentUrl.split("/");
                final String payerId = tokens[7];
                Logger.debug("BlueViaPurchaseActivity", "Got verifier: %s", payerId);
                webView.stopLoading();
                webView.setVisibility(View.INVISIBLE);
                activity.verifyPurchase(payerId);
            }
        } else {
            super.onPageFinished(webView, url);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favIcon) {
        super.onPageStarted(webView, url, favIcon);
        Logger.debug("BlueViaPurchaseActivity", "Started loading page: %s", url);
        activity.progressDialog.show();
    }
}
