/*
 * Shows either a web page or an HTML string in a WebView with JavaScript turned on. The screen
 * name for analytics depends on whether the URL is the forum address. A URL extra takes priority
 * over HTML content. Only when no URL is given does onCreate log the side-menu and opened-about
 * analytics events.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import app.tracking.event.Event;
import app.tracking.event.EventLabel;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.ViewIds;

public class SpWebViewUiActivity extends SpUiActivityBase {
    public static final int requestCode;
    public TextView titleText;
    public WebView webView;

    static {
        // Assigned once in the static initializer from the shared counter in SpUiActivityBase.
        requestCode = SpUiActivityBase.nextRequestCode();

    }

    @Override 
    protected String getScreenName() {
        String url = this.getIntent().getStringExtra("com.velbetec.speechtrainer.sp.EXTRA_KEY_URL_STRING");
        // The isEmpty check keeps equals from running on a null URL. A null or empty URL, or any
        // URL other than the forum string resource, gives "User Guide".
        return !TextUtils.isEmpty(url) && url.equals(this.getString(StringResources.forum_url)) ? "Join Us" : "User Guide";
    }

    @Override 
    protected int getLayoutResId() {
        return LayoutRes.web_view;
    }

    @Override 
    protected String getLogTag() {
        return SpWebViewUiActivity.class.getName();
    }

    @Override 
    protected int getResultRequestCode() {
        return SpWebViewUiActivity.requestCode;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.titleText = (TextView)this.findViewById(ViewIds.web_title);
        this.webView = (WebView)this.findViewById(ViewIds.web_view);
        android.support.v4.view.ViewCompat.setLayerType(this.webView, 1, null);

        this.webView.setBackgroundColor(0);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Page loading is handled by SpWebViewClient, which is given this activity.
        this.webView.setWebViewClient(new SpWebViewClient(this));

        String url = this.getIntent().getStringExtra("com.velbetec.speechtrainer.sp.EXTRA_KEY_URL_STRING");
        // With a URL, the page loads and the method returns at once, so the analytics calls at the
        // end are skipped.
        if(url != null) {
            this.webView.loadUrl(url);
            return;
        }
        else {
            String htmlContent = this.getIntent().getStringExtra("com.velbetec.speechtrainer.sp.EXTRA_KEY_HTML_CONTENT");
            if(htmlContent != null) {
                String baseUrl = this.getIntent().getStringExtra("com.velbetec.speechtrainer.sp.EXTRA_KEY_BASE_URL");
                // The base URL extra may be absent and is then passed as null. The content is read
                // as utf-8, and the MIME type and history URL are left null. With neither extra
                // set, nothing loads but the events are still logged.
                this.webView.loadDataWithBaseURL(baseUrl, htmlContent, null, "utf-8", null);
            }
        }

        TrainerApplication.getAnalyticsTracker().logMisc(Event.NavigationSideMenuClick, EventLabel.About.toString(), null);
        TrainerApplication.getAnalyticsTracker().logMisc(Event.MiscOperationsOpenedAbout, EventLabel.Null.toString(), null);
    }
}
