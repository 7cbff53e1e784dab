/*
 * Asks the billing server for a service's description for this SIM's operator, parses the answer
 * and stores its raw bytes for offline use. fetch keeps the callback and the service's id and
 * secret, builds the signed request URL and starts it through the base class. onResponse then
 * buffers, parses and saves the body, and deliverResult passes the parsed result or the error to
 * the callback.
 */
package mobilepay.lib;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import payment.lib.model.OfflineBundleLoader;
import payment.lib.model.PaymentFetcher;
import payment.lib.model.ServiceInfo;

/**
 * Fetches a service's description for this phone's operator from the billing server, in the
 * background, and keeps a copy for offline use.
 */
public final class FetchTask extends HttpRequester {
    /**
     * Set by fetch and read by deliverResult, so fetch must run first.
     */
    private PaymentFetcher.FetchCallback callback;
    private String serviceId;
    private String secret;
    /**
     * Written by onResponse and read only when the response carries no error.
     */
    private ServiceInfo result;

    public FetchTask(Context context) {
        super(context);
    }

    /** Starts the fetch; the callback hears of the result on the main thread. */
    public void fetch(PaymentFetcher.FetchCallback callback, String serviceId, String secret, String info) {
        this.callback = callback;
        this.serviceId = serviceId;
        this.secret = secret;
        OperatorInfo operator = DeviceInfo.getOperator(context);
        // Uses the server stored in preferences, or the default when none is set.
        Uri.Builder builder = newUriBuilder(Config.getServerUrl(context, "https://a.payments.example/"));
        builder.appendPath("api");
        builder.appendPath("in-app");
        builder.appendPath("service");
        builder.appendPath(serviceId);
        builder.appendQueryParameter("mcc", operator.getMcc());
        builder.appendQueryParameter("mnc", operator.getMnc());
        builder.appendQueryParameter("user_id", DeviceInfo.getUserId(context));
        builder.appendQueryParameter("info", info);
        // The signature is computed from the service id, both operator codes and the secret, and
        // the secret itself is never sent as a parameter.
        builder.appendQueryParameter("sig", joinAndDecode(serviceId, operator.getMcc(), operator.getMnc(), secret));
        executeAsync(new Request(builder.build().toString()));
    }

    @Override
    protected void onResponse(Response2 response) throws IOException {
        // A non-200 status or a missing body stops here, before anything is parsed or saved.
        if (response.statusCode != 200 || response.stream == null) throw new IOException("HTTP " + response.statusCode);
        // The whole body is buffered so that the same bytes can be both parsed and stored.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = response.stream.read(buffer); n != -1; n = response.stream.read(buffer)) bytes.write(buffer, 0, n);
        response.stream.close();
        result = new ServiceXmlParser(context, serviceId, secret).parse(new ByteArrayInputStream(bytes.toByteArray()));
        // Saving comes after parsing, so an answer that fails to parse throws first and is never
        // stored. The key is the operator's MCC and MNC joined by a dash.
        new OfflineBundleLoader(context, serviceId, secret).save(bytes.toByteArray(), DeviceInfo.getOfflineKey(context));
    }

    @Override
    protected void deliverResult(Response2 response) {
        if (response == null || response.error != null) {
            // A missing response is reported as an IOException of its own.
            callback.onFailure(response == null ? new IOException("no answer") : response.error);
        } else {
            callback.onSuccess(result);
        }
    }
}
