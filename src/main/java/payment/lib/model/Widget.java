package payment.lib.model;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobilepay.lib.Config;
import mobilepay.lib.DatabaseHelper;
import mobilepay.lib.DeviceInfo;
import mp.MpActivity;

/**
 * The billing server's web page that takes a payment when carrier billing cannot be used. It ends
 * by opening fortumo:finish?status=N (N the billing status).
 */
public final class Widget {
    /** Whether the billing server lets the web page be used; its answer can switch it off. */
    public static boolean enabled = true;

    /** A service paid only through the web page. */
    public static ServiceInfo createServiceInfo(String serviceId, String secret) {
        ServiceInfo service = new ServiceInfo(serviceId, secret);
        // 3 is the web widget in ServiceInfo's list of billing types.
        service.setBillingType(3);
        return service;
    }

    /** A dialog showing the web page for the payment. */
    public static Dialog createDialog(MpActivity activity, Message payment, String priceAmount, String priceCurrency,
                                      String displayString, double creditsMultiplier, int fetchingErrorCode) {
        Uri.Builder builder = Uri.parse(Config.getServerUrl(activity, "https://a.payments.example/")).buildUpon();
        // The path is widget/<service id>. Price parameters are sent only when known; the
        // multiplier and error code are always sent.
        builder.appendPath("widget");
        builder.appendPath(payment.getServiceId());
        builder.appendQueryParameter("payment_code", payment.getPaymentCode());
        builder.appendQueryParameter("user_id", payment.getUserId());
        if (priceAmount != null) builder.appendQueryParameter("price_amount", priceAmount);
        if (priceCurrency != null) builder.appendQueryParameter("price_currency", priceCurrency);
        if (displayString != null) builder.appendQueryParameter("display_string", displayString);
        builder.appendQueryParameter("credits_multiplier", String.valueOf(creditsMultiplier));
        builder.appendQueryParameter("error_code", String.valueOf(fetchingErrorCode));
        WebView page = new WebView(activity);
        // prepareDialog finds this WebView again through findViewById(1), so the two ids must
        // match.
        page.setId(1);
        page.loadUrl(builder.build().toString());
        Dialog dialog = new Dialog(activity);
        // requestFeature has to come before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(page);
        return dialog;
    }

    /** Makes the page's end, its failure, and a cancel of the dialog end the payment screen. */
    public static void prepareDialog(Dialog dialog, final Message payment, final MpActivity activity, ServiceInfo service) {
        WebView page = (WebView) dialog.findViewById(1);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                activity.finishCanceled();
            }
        });
        // Even without the page, the cancel listener is set, so cancelling still ends the screen.
        if (page == null) return;
        page.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("fortumo:finish")) return false;
                // The opaque finish?status=N URI is not hierarchical, so Uri cannot read its
                // query. Rewriting it with "://" lets getQueryParameter find status.
                String status = Uri.parse(url.replace("fortumo:finish", "fortumo://finish")).getQueryParameter("status");
                // A missing status is stored as 0; a non-numeric one throws NumberFormatException.
                payment.setStatus(status == null ? 0 : Integer.parseInt(status));
                DatabaseHelper helper = DatabaseHelper.getInstance(activity);
                // Persisted before the screen hears of it, so the stored status is current when
                // onPaymentStatus runs.
                payment.persist(helper.openDatabase());
                helper.closeDatabase();
                activity.onPaymentStatus(payment);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DeviceInfo.blockWidgetFallback();
                activity.finishFailed();
            }
        });
    }
}
