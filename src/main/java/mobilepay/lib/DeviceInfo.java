package mobilepay.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** What the payment library knows of the phone: its ids, SIM, operator and network. */
public final class DeviceInfo {
    /** Set when the web widget failed in this process, so it is not offered again. */
    private static volatile boolean widgetBlocked = false;

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The user id sent to the billing server: a hash of the device id. */
    public static String getUserId(Context context) {
        // String.valueOf turns a missing device id into "null", so a hash is always made. Only the
        // hash goes to the server.
        return StorageUtils.md5Hex(String.valueOf(getDeviceId(context)));
    }

    /** The SIM's operator (MCC and MNC); "0" when there is no SIM. */
    public static OperatorInfo getOperator(Context context) {
        OperatorInfo info = new OperatorInfo();
        String simOperator = telephony(context).getSimOperator();
        // The first three digits are the MCC and the rest are the MNC. For example, "310260" gives
        // 310 and 260. Shorter strings leave the defaults.
        if (simOperator != null && simOperator.length() > 3) {
            info.setMcc(simOperator.substring(0, 3));
            info.setMnc(simOperator.substring(3));
        }
        return info;
    }

    /** Keys the stored offline answer of the server to the operator it was made for. */
    public static String getOfflineKey(Context context) {
        OperatorInfo operator = getOperator(context);
        // For example, MCC 310 and MNC 260 give "310-260". A different SIM therefore does not get
        // another operator's stored copy.
        return operator.getMcc() + "-" + operator.getMnc();
    }

    public static int getSimState(Context context) {
        return telephony(context).getSimState();
    }

    public static String getPhoneNumber(Context context) {
        return telephony(context).getLine1Number();
    }

    /** "WIFI", "MOBILE", ... or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = connectivity(context).getActiveNetworkInfo();
        return info == null ? "none" : info.getTypeName();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = connectivity(context).getActiveNetworkInfo();
        // A network that is only connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    /** The web widget stands in for carrier billing only on a phone without a ready SIM. */
    public static boolean isWidgetFallbackAllowed(Context context) {
        // Any state other than ready allows it, including an absent or locked SIM.
        return getSimState(context) != TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isWidgetFallbackBlocked() {
        return widgetBlocked;
    }

    public static void blockWidgetFallback() {
        // The flag is never reset, so the block lasts for the whole process. It is volatile
        // because it can be set and read on different threads.
        widgetBlocked = true;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
