/*
 * Keeps one in-memory analytics session as static state and hands it off for sending when it ends.
 * startSession builds a JSON object with an event list under "l" and a device and app description
 * under "i". addParam writes extra keys into "i", trackEvent and trackEventWithParams append
 * timestamped entries to "l", and endSession passes the finished object to
 * StorageUtils.sendStatistics on a new thread. Calls must run in the order start, then params and
 * events, then end; before start or after end, params and events are dropped. getBuildId caches a
 * tag taken from the APK's manifest entry time and supplies it to the session info.
 */
package mp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.ZipFile;

import mobilepay.lib.DeviceInfo;
import mobilepay.lib.OperatorInfo;
import mobilepay.lib.Config;
import mobilepay.lib.Flags;
import payment.lib.model.Message;
import mobilepay.lib.StorageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Statistics {
    /**
     * startSession, addParam, trackEventWithParams and endSession return early when this is false.
     */
    private static boolean enabled = true;
    private static JSONObject session;
    private static String buildId;
    /**
     * 36 symbols, 26 letters then 10 digits, indexed by alphabetChar to turn small numbers into
     * tag characters.
     */
    private static char[] alphabet = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    /**
     * Records a "Purchase successful" event with these details itself, then returns the same map
     * to the caller.
     */
    public static HashMap purchaseParams(Message message, Context context) {
        HashMap params = new HashMap();
        params.put("price", message.getPriceAmount() + message.getPriceCurrency());
        params.put("price amount", message.getPriceAmount());
        params.put("currency", message.getPriceCurrency());
        params.put("pricecode", message.getPriceCode());
        params.put("user id", DeviceInfo.getUserId(context));
        trackEventWithParams("Purchase successful", params);
        return params;
    }

    public static void startSession(Context context) {
        if(enabled) {
            // Starting again replaces any session not yet ended, and that session's events are
            // lost.
            session = new JSONObject();
            try {
                session.put("l", new JSONArray());
                JSONObject current = session;
                JSONObject info = new JSONObject();
                info.put("src", getBuildId(context));
                info.put("v", "9.4");
                String buildInfo = "0";
                if(buildInfo.matches("[0-9]{1,3}")) {
                    info.put("b", "0");
                    info.put("plugin", JSONObject.NULL);
                } else {
                    info.put("b", new String("0".substring(0, -1)));
                    if(buildInfo.matches("[0-9]{1,3}-c"))
                        info.put("plugin", "corona");
                    if(buildInfo.matches("[0-9]{1,3}-m"))
                        info.put("plugin", "marmalade");
                    if(buildInfo.matches("[0-9]{1,3}-u"))
                        info.put("plugin", "unity");
                    if(buildInfo.matches("[0-9]{1,3}-o"))
                        info.put("plugin", "OpenIAB");
                }
                // ts is milliseconds since the epoch, the same clock used for each event's ts.
                info.put("ts", System.currentTimeMillis());
                Flags flag = Config.flags;
                info.put("d", false);
                info.put("brand", Build.BRAND);
                info.put("model", Build.MODEL);
                info.put("build_product", Build.PRODUCT);
                info.put("android", android.os.Build.VERSION.RELEASE);
                info.put("android id", Settings.Secure.getString(context.getContentResolver(), "android_id"));
                info.put("package", context.getPackageName());
                String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                // A null installer is stored as JSON null because put with a null value would
                // remove the key instead of recording it.
                info.put("installer", installer == null ? JSONObject.NULL : installer);
                info.put("locale", context.getResources().getConfiguration().locale.toString());
                WindowManager windowManager = (WindowManager)context.getSystemService("window");
                Point point = new Point();
                int i = 0;
                int j = 0;
                // Display.getSize exists from API 13; older releases fall back to getWidth and
                // getHeight.
                if(android.os.Build.VERSION.SDK_INT >= 13) {
                    windowManager.getDefaultDisplay().getSize(point);
                    i = point.x;
                    j = point.y;
                } else {
                    Display display = windowManager.getDefaultDisplay();
                    i = display.getWidth();
                    j = display.getHeight();
                }
                info.put("scw", i);
                info.put("sch", j);
                OperatorInfo opInfo = DeviceInfo.getOperator(context);
                info.put("mcc", opInfo.getMcc());
                info.put("mnc", opInfo.getMnc());
                info.put("sim", DeviceInfo.getSimState(context));
                // The low four bits of screenLayout hold the screen size class; values 3 and up
                // count as tablet, so 4 gives true and 2 gives false.
                info.put("tablet", (context.getResources().getConfiguration().screenLayout & 15) >= 3);
                // msisdn records only whether a number is known; the number itself goes under a
                // separate key, JSON null when empty.
                boolean phone = !TextUtils.isEmpty(DeviceInfo.getPhoneNumber(context));
                info.put("msisdn", phone);
                info.put("phone number", phone ? DeviceInfo.getPhoneNumber(context) : JSONObject.NULL);
                info.put("user id", DeviceInfo.getUserId(context));
                info.put("network", DeviceInfo.getNetworkType(context));
                info.put("nfc", hasFeature(context, "android.hardware.nfc"));
                info.put("telephony", hasFeature(context, "android.hardware.telephony"));
                info.put("brc", MpUtils.isPaymentBroadcastEnabled(context));
                current.put("i", info);
            } catch(JSONException e) {
                Flags flag = Config.flags;
                // Any JSON failure leaves no session, so later events are ignored rather than
                // added to a half-built object.
                session = null;
            }
        }
    }

    /**
     * Maps 0 to 35 to a symbol; anything outside that range, such as a minute value of 40, becomes
     * '_'.
     */
    private static char alphabetChar(int i) {
        if(i >= 0 && i < alphabet.length) {
            return alphabet[i];
        }
        return '_';
    }

    public static void trackEvent(String event) {
        trackEventWithParams(event, new Hashtable());
    }

    public static void addParam(String name, Object value)
    {
        if(!enabled) {
            return;
        }
        try {
            // putOpt skips the write when the name or value is null. Before startSession the
            // session is null, and the NullPointerException is caught, so the param is lost.
            session.getJSONObject("i").putOpt(name, value);
        } catch(JSONException e) {
            StringBuilder stringBuilder = new StringBuilder("Statistics: Error while adding param ");
            stringBuilder.append(name).append("=").append(value);
            Flags flag = Config.flags;
        } catch(NullPointerException e) {
            StringBuilder stringBuilder1 = new StringBuilder("Statistics: Can't add parameter ");
            stringBuilder1.append(name).append(", session isn't started.");
            Flags flag1 = Config.flags;
        }
    }

    public static void trackEventWithParams(String eventName, Map params) {
        StringBuilder stringBuilder = new StringBuilder("onEvent(");
        stringBuilder.append(eventName).append(")");
        Flags flag = Config.flags;
        if(!enabled)
            return;
        // Each event is an object with p (params), ts (current millis) and e (name), appended to
        // the l array in call order; with no session the event is dropped.
        if(session != null) {
            try {
                JSONObject event = new JSONObject();
                event.put("p", new JSONObject(params));
                event.put("ts", System.currentTimeMillis());
                event.put("e", eventName);
                session.getJSONArray("l").put(event);
            } catch(JSONException e) {
                StringBuilder stringBuilder1 = new StringBuilder("Statistics: Error while adding event ");
                stringBuilder1.append(eventName).append(", ").append(e);
                Flags flag1 = Config.flags;
            }
            return;
        }
        StringBuilder stringBuilder2 = new StringBuilder("Statistics: Event ");
        stringBuilder2.append(eventName).append(" was ignored, session isn't started.");
        Flags flag2 = Config.flags;
    }

    private static boolean hasFeature(Context context, String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }

    public static void endSession(final Context context)
    {
        if(!enabled)
            return;
        if(session == null) {
            Flags flag = Config.flags;
        } else {
            // The field is cleared before the thread starts, so events tracked afterwards are
            // ignored instead of changing the object being sent; the thread holds the only
            // remaining reference.
            final JSONObject copy = session;
            session = null;
            (new Thread(new Runnable() {
                @Override
                public final void run()
                {
                    StorageUtils.sendStatistics(context, copy);
                }
            })).start();
        }
    }

    // Derives a three-letter tag from the manifest entry timestamp; only set when it is dated February 2002
    public static String getBuildId(Context context) {
        // Only a non-null result is effectively cached: while buildId is null, each call opens the
        // APK again.
        if(buildId == null) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                GregorianCalendar date = new GregorianCalendar();
                ZipFile zipFile = new ZipFile(applicationInfo.sourceDir);
                // Uses the timestamp stored on the AndroidManifest.xml entry inside the APK at
                // sourceDir, not the install time.
                long time = zipFile.getEntry("AndroidManifest.xml").getTime();
                zipFile.close();
                date.setTime(new Date(time));
                int year = date.get(1);
                int month = date.get(2);
                // Calendar months are zero-based, so 1 is February. Example: second 30, day 3 and
                // minute 5 give indexes 15, 2 and 5, and the tag PCF.
                if(year == 2002 && month == 1) {
                    buildId = new String(new char[] {
                        alphabetChar(date.get(13) / 2), alphabetChar(date.get(5) - 1), alphabetChar(date.get(12))
                    });
                } else {
                    buildId = null;
                }
            } catch(Exception e) {
                Flags flag = Config.flags;
                // Any failure, including a missing manifest entry, yields null and is tried again
                // on the next call.
                buildId = null;
            }
        }
        return buildId;
    }
}
