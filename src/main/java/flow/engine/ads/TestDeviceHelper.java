/*
 * Only logs a debug message; the given ad request builder is left as it was, with no test devices
 * added.
 */
package flow.engine.ads;

import android.content.Context;

import app.logging.LogKt;

import com.google.android.gms.ads.AdRequest;

public class TestDeviceHelper {

    public static void addTestDevices(Context context, AdRequest.Builder builder) {
        LogKt.debugWithTag("TestDevicesForAdRequestBuilder", "No need to add test devices");
    }

}
