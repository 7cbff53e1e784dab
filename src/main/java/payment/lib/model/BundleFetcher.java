package payment.lib.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;

import mobilepay.lib.ApiException;
import mobilepay.lib.DeviceInfo;
import mobilepay.lib.ServiceInfoParser;

/**
 * The description of a service for all countries that the app may carry in its assets
 * (mp/&lt;service id&gt;.xml), read for this phone's operator. Once cleared as outdated it is no
 * longer used.
 */
public class BundleFetcher {
    private final Context context;
    private final String serviceId;
    private final String secret;

    public BundleFetcher(Context context, String serviceId, String secret) {
        this.context = context;
        this.serviceId = serviceId;
        this.secret = secret;
    }

    static String assetName(String serviceId) {
        return "mp/" + serviceId + ".xml";
    }

    private SharedPreferences prefs() {
        // The same preferences file as MpUtils, which holds the cleared flags.
        return context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
    }

    /** The service for this phone's operator; code 4 when the app has no usable bundle. */
    public ServiceInfo load() throws ApiException {
        // Once clear() has set the flag, the asset is refused for this service id even though the
        // app still carries it.
        if (prefs().getBoolean("com.fortumo.android.key.BUNDLE_CLEARED_" + serviceId, false)) {
            throw new ApiException(false, 4, "the stored bundle is outdated");
        }
        InputStream in;
        try {
            in = context.getAssets().open(assetName(serviceId));
        } catch (IOException e) {
            // A missing asset gets the same code 4 as a cleared one, so callers treat both alike.
            throw new ApiException(false, 4, "no stored bundle");
        }
        try {
            return new ServiceInfoParser(serviceId, secret, DeviceInfo.getOperator(context)).parse(in);
        } catch (ApiException e) {
            // Rethrown unchanged so the parser's own codes survive; only other read errors become
            // -2.
            throw e;
        } catch (IOException e) {
            throw new ApiException(false, -2, "stored bundle: " + e.getMessage());
        } finally {
            // A close failure is ignored, since the result or the error is already decided.
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /** Marks the bundle as outdated. */
    public void clear() {
        prefs().edit().putBoolean("com.fortumo.android.key.BUNDLE_CLEARED_" + serviceId, true).apply();
    }
}
