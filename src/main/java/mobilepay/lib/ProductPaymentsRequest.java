/*
 * Fetches the payments for one product, device and user and writes the parsed result into the
 * given SQLite database. loadPayments first stores the identifiers in fields, then signs them,
 * builds the request path and runs it through executeRequest on the calling thread. The inherited
 * onResponse hook then parses the body using those same fields and persists it. A reply that is
 * not 200, has no body or fails to parse raises IOException, which executeRequest treats as a
 * failed attempt.
 */
package mobilepay.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

import payment.lib.model.Message;

public final class ProductPaymentsRequest extends HttpRequester {
    private SQLiteDatabase database;
    private String productId;
    private String deviceId;
    private String userKey;
    private String signingKey;
    private Context context2;

    public ProductPaymentsRequest(Context context, SQLiteDatabase database) {
        super(context);
        this.database = database;
        this.context2 = context;
    }

    public final void loadPayments(String productId, String signingKey, String userKey) {
        // Any empty identifier makes the call return without sending a request.
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(userKey) || TextUtils.isEmpty(signingKey))
            return;

        this.productId = productId;
        this.signingKey = signingKey;
        this.userKey = userKey;
        this.deviceId = DeviceInfo.getDeviceId(context2);
        
        // MD5 hex of productId, device id, userKey and signingKey joined in that order. signingKey
        // is not itself added as a path segment.
        String signature = joinAndDecode(productId, DeviceInfo.getDeviceId(context2), userKey, signingKey);
        Uri.Builder builder = newUriBuilder(Config.getServerUrl(context2, "https://a.payments.example/"));
        builder.appendPath("api");
        builder.appendPath("in-app-payments");
        builder.appendPath("list-by-product");
        builder.appendPath(productId);
        builder.appendPath(deviceId);
        builder.appendPath(userKey);
        builder.appendPath(signature);
        // The returned Response2 is dropped, so the result is seen only through the database.
        executeRequest(new Request(builder.build().toString()));
    }

    @Override
    protected final void onResponse(Response2 response) throws IOException {
    	super.onResponse(response);
        // Any other reply, or one without a body, throws IOException, so it is retried or ends as
        // an error response.
        if (response != null && response.statusCode == 200 && response.stream != null) {
            try {
                ProductPaymentsParser ppResponse = new ProductPaymentsParser(productId, signingKey, userKey, deviceId);
                Message pp = ppResponse.parse(response.stream);
                response.stream.close();
                if (pp != null) {
                	DebugMode debugMode = Config.debugMode;
                	pp.persist(database);
                } else {
                	DebugMode debugMode = Config.debugMode;
                }
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                // Non-IO failures from parsing or persisting are reported, then raised as
                // IOException so that executeRequest handles them like any failed attempt.
                ErrorReporter.report(e);
                throw new IOException();
            } finally {
                if (response.stream != null)
                    response.stream.close();
            }
        } else {
            throw new IOException();
        }
    }
    
}
