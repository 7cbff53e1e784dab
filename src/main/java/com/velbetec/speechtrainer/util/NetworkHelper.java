/*
 * Groups static helpers used around network failures and view handling: a connectivity report for
 * diagnostics, the no-connectivity dialog, the feedback email with logs, and small view and
 * preference utilities. The error path runs from showNoConnectivityError to a
 * ConnectivityErrorDialogRunnable on the UI thread, whose buttons either finish the activity or
 * call sendFeedbackEmail and then finish it. scrollToView posts a ScrollToViewRunnable that calls
 * back into accumulateOffset to find how far down the target sits.
 */
package com.velbetec.speechtrainer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import app.logging.AppInfo;
import app.logging.Logger;

import billing.plans.LmsException;

import com.velbetec.speechtrainer.ArrayResourceIds;
import com.velbetec.speechtrainer.GenericFileProvider;
import com.velbetec.speechtrainer.LogExporter;
import com.velbetec.speechtrainer.StringResourceIds;
import com.velbetec.speechtrainer.TrainerApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NetworkHelper
{

    private static final String LOG_TAG = "g";

    /**
     * Builds a multi-line diagnostic report: the overall connected result, then details of the
     * active network and of the other mobile, Wi-Fi or Ethernet networks, then the phone type and
     * operator name. Each manager's block has its own try, so an exception in one appends an error
     * line and the other block still runs.
     */
    public static String describeConnectivity(Context context)
    {
        String fullDescription = "";
        boolean isInternetConnected = isNetworkConnected(context);
        // %n inserts the platform line separator, so every entry ends its own line.
        fullDescription += String.format("***** Has internet connection result - %s *****%n", String.valueOf(isInternetConnected));
        fullDescription += String.format("***** ConnectivityManager data - *****%n");
        fullDescription += String.format("*****************************************%n");

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // getSystemService can return null, which skips that section rather than failing.
        if (connectivityManager != null)
        {
            try
            {
                NetworkInfo defaultNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (defaultNetworkInfo != null)
                {
                    fullDescription += String.format("Active Network - %s%n", defaultNetworkInfo.getTypeName());
                    fullDescription += String.format("Network type - %s%n", defaultNetworkInfo.getTypeName());
                    fullDescription += String.format("Network state - %s%n", defaultNetworkInfo.getState().name());
                    fullDescription += String.format("Network detaild state - %s%n", defaultNetworkInfo.getDetailedState().name());
                    fullDescription += String.format("Network availability - %s%n", String.valueOf(defaultNetworkInfo.isAvailable()));
                    fullDescription += String.format("Network is connected - %s%n", String.valueOf(defaultNetworkInfo.isConnected()));
                    fullDescription += String.format("Network is connected or connecting - %s%n", String.valueOf(defaultNetworkInfo.isConnectedOrConnecting()));
                    fullDescription += String.format("Network is roaming - %s%n", String.valueOf(defaultNetworkInfo.isRoaming()));

                    fullDescription += String.format("*****************************************%n");
                }

                // Only networks whose type differs from the active one are listed, so the active
                // network written above is not repeated; with Wi-Fi active, only mobile and
                // Ethernet follow.
                List<NetworkInfo> networkInfoList = new ArrayList<NetworkInfo>();
                NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobileNetworkInfo.getType() != defaultNetworkInfo.getType())
                {
                    networkInfoList.add(mobileNetworkInfo);
                }

                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNetworkInfo.getType() != defaultNetworkInfo.getType())
                {
                    networkInfoList.add(wifiNetworkInfo);
                }

                NetworkInfo ethNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                if (ethNetworkInfo.getType() != defaultNetworkInfo.getType())
                {
                    networkInfoList.add(ethNetworkInfo);
                }
                for (NetworkInfo networkInfo : networkInfoList)
                {
                    if (networkInfo != null)
                    {
                        fullDescription += String.format("Network type - %s%n", networkInfo.getTypeName());
                        fullDescription += String.format("Network state - %s%n", networkInfo.getState().name());
                        fullDescription += String.format("Network detaild state - %s%n", networkInfo.getDetailedState().name());
                        fullDescription += String.format("Network availability - %s%n", String.valueOf(networkInfo.isAvailable()));
                        fullDescription += String.format("Network is connected - %s%n", String.valueOf(networkInfo.isConnected()));
                        fullDescription += String.format("Network is connected or connecting - %s%n", String.valueOf(networkInfo.isConnectedOrConnecting()));
                        fullDescription += String.format("Network is roaming - %s%n", String.valueOf(networkInfo.isRoaming()));
                        fullDescription += String.format("=========================================%n");
                    }
                }
            }
            catch (Exception exp)
            {
                // Cause and message are written only when both are present; otherwise a fixed line
                // records the failure.
                if (exp.getCause() != null && exp.getMessage() != null)
                {
                    fullDescription += String.format(
                            "Error collecting data using connectivity manager%nCause is %s with message %s%n",
                            exp.getCause().toString(), exp.getMessage());
                }
                else
                {
                    fullDescription += String.format("Error collecting data using connectivity manager, The exception thrown didn't had more details%n");
                }
            }
        }
        if (telephonyManager != null)
        {
            try
            {
                fullDescription += String.format("***** TelephonyManager data - *****%n");
                // Maps the phone type to a label; any value other than the four listed is reported
                // as no radio connection.
                int networkType = telephonyManager.getPhoneType();
                if (networkType == TelephonyManager.PHONE_TYPE_NONE)
                {
                    fullDescription += String.format("Radio connection type - %s%n", "NONE");
                }
                else if (networkType == TelephonyManager.PHONE_TYPE_GSM)
                {
                    fullDescription += String.format("Radio connection type - %s%n", "GSM");
                }
                else if (networkType == TelephonyManager.PHONE_TYPE_CDMA)
                {
                    fullDescription += String.format("Radio connection type - %s%n", "CDMA");
                }
                else if (networkType == TelephonyManager.PHONE_TYPE_SIP)
                {
                    fullDescription += String.format("Radio connection type - %s%n", "SIP");
                }
                else
                {
                    fullDescription += String.format("No Radio connection%n");
                }

                fullDescription += String.format("Network operator name - %s%n", telephonyManager.getNetworkOperatorName());
            }
            catch (Exception exp)
            {
                if (exp.getCause() != null && exp.getMessage() != null)
                {
                    fullDescription += String.format("Error collecting data using telephony manager%nCause is %s with message %s%n", exp.getCause().toString(), exp.getMessage());
                }
                else
                {
                    fullDescription += String.format("Error collecting data using telephony manager, The exception thrown didn't had more details%n");
                }
            }
        }
        return fullDescription;
    }

    /**
     * Joins each stack frame's text on its own line; only frames are included, not the exception's
     * message or cause. A null exception or an empty trace yields "No other details".
     */
    public static String stackTraceToString(Exception exp)
    {
        String errorMessage = "";

        StackTraceElement[] stackTrace = null;
        if (exp != null)
        {
            stackTrace = exp.getStackTrace();
        }
        if (stackTrace != null && stackTrace.length > 0)
        {
            for (StackTraceElement traceElement : stackTrace)
            {
                errorMessage += String.format("%s%n", traceElement.toString());
            }
        }
        else
        {
            errorMessage = "No other details";
        }
        return errorMessage;
    }

    /**
     * Logs the error, then, unless the activity is already finishing, resolves the title and
     * message and hands them to a ConnectivityErrorDialogRunnable on the UI thread, so no dialog
     * is raised for a screen that is closing.
     */
    public static void showNoConnectivityError(Activity activity)
    {
        Logger.error(LOG_TAG, "@@@@@ Important - User has no connectivity, the application will terminate @@@@@");

        if (activity.isFinishing())
            return;

        final String title = activity.getString(StringResourceIds.error_connection_problem_title);
        final String message = activity.getString(StringResourceIds.no_network_error_message);

        // Make sure message dialog is shown on UI thread

        activity.runOnUiThread(new ConnectivityErrorDialogRunnable(activity, title, message));
    }

    /**
     * commit() writes synchronously; its success result is ignored.
     */
    public static void saveLongPreference(Context context, String key, long value)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putLong(key, value).commit();
    }

    /**
     * removeOnGlobalLayoutListener exists from JELLY_BEAN on; older releases only have the
     * deprecated removeGlobalOnLayoutListener, hence the version check and the suppression.
     */
    @SuppressWarnings("deprecation")
    public static void removeLayoutListener(View target, ViewTreeObserver.OnGlobalLayoutListener layoutListener)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            target.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        else
        {
            target.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    /**
     * Hidden views use GONE, so they also give up their layout space.
     */
    public static void setViewVisible(View target, boolean isVisible)
    {
        target.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Scroll scroller in order to see target
     *
     * @param scroller the scroll view to scroll
     * @param target a view inside the scroller's child hierarchy
     */
    public static void scrollToView(ScrollView scroller, View target)
    {
        // A fresh zero point is needed per call because accumulateOffset adds into it; posting
        // runs the work later on the UI thread, after this call returns.
        Point offset = new Point();
        scroller.post(new ScrollToViewRunnable(scroller, target, offset));
    }

    /**
     * Logs the exception when one is given, adding the error code for an LmsException, then starts
     * an ACTION_SEND intent to the feedback addresses with the exported log attached. Passing
     * null, as the feedback button does, skips only the logging.
     */
    public static void sendFeedbackEmail(Exception exp, Context context)
    {
        if (exp != null)
        {
            String errorMessage = stackTraceToString(exp);
            if (exp instanceof LmsException)
            {
                LmsException lmsExpceptio = (LmsException) exp;

                Logger.error(
                        LOG_TAG,
                        "LMS refused authentication:\nError Code - %s\nException Message -%s\nStack Trace - %s",
                        String.valueOf(lmsExpceptio.getErrorCode()), String.valueOf(exp.getMessage()),
                        errorMessage);
            }
            else
            {
                Logger.error(LOG_TAG, "Authentication Failed:\n Exception Message -%s\nStack Trace - %s",
                        String.valueOf(exp.getMessage()), errorMessage);
            }
        }
        AppInfo appInfo = TrainerApplication.getDeviceInfo();

        Intent email = new Intent();
        email.setAction(Intent.ACTION_SEND);
        email.setType("plain/text");
        email.putExtra(Intent.EXTRA_EMAIL, context.getResources().getStringArray(ArrayResourceIds.feedback_emails));
        // The subject joins the problem prefix with support_subject formatted from the app name,
        // version name, the platform name and the version code.
        email.putExtra(
                android.content.Intent.EXTRA_SUBJECT,
                context.getString(StringResourceIds.problem_subject)
                        + " "
                        + context.getString(StringResourceIds.support_subject,
                        context.getText(StringResourceIds.app_name),
                        TrainerApplication.getDeviceInfo().getVersionName(), "Android", String.valueOf(appInfo.getVersionCode())));

        // add log data to the message
        String message = "\n\n\n\n" +
                TrainerApplication.getSpeechEngine().getUserInfoSummary() + "\n" +
                TrainerApplication.getDeviceInfoText();

        // The body is four blank lines followed by the speech engine's user summary and the device
        // info text.
        email.putExtra(android.content.Intent.EXTRA_TEXT, message);

        // The log file is attached as a URI from GenericFileProvider rather than as a raw path.
        File logFile = LogExporter.createLogFile(context);
        Uri logUri = GenericFileProvider.getFileUri(logFile, context);
        email.putExtra(Intent.EXTRA_STREAM, logUri);

        context.startActivity(email);
    }

    /*package*/ static void accumulateOffset(ViewGroup root, ViewParent parent, View target, Point offset)
    {
        // Walks up from target to root, adding each view's left and top relative to its parent.
        // When the parent is root the walk stops, so root's own position is not counted: a target
        // at top 30 inside a layout at top 200 that is root's child gives offset.y = 230. Root
        // must be an ancestor of target and every parent up to it a ViewGroup, or the cast or
        // equals call throws.
        ViewGroup group = (ViewGroup) parent;
        offset.x += target.getLeft();
        offset.y += target.getTop();
        if (group.equals(root))
        {
            return;
        }
        accumulateOffset(root, group.getParent(), group, offset);
    }

    /**
     * Check Network connectivity
     *
     * @return true if there is network connectivity, false otherwise
     */
    public static boolean isNetworkConnected(Context context)
    {
        // Returns true as soon as any network reports CONNECTED; a null manager or array, or none
        // connected, gives false.
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null)
        {
            NetworkInfo[] networkInfoAll = conManager.getAllNetworkInfo();
            if (networkInfoAll != null)
            {
                for (NetworkInfo ni : networkInfoAll)
                {
                    if (ni.getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Check WiFi association status
     *
     * @return true if WiFi is associated false otherwise
     */
    public static boolean isWifiAssociated(Context context)
    {
        // Wi-Fi counts as associated only with a non-negative network id and a supplicant state of
        // ASSOCIATED or COMPLETED; a negative id means no network is set.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        boolean retval = false;
        if (wifiInfo != null)
        {
            if (wifiInfo.getNetworkId() >= 0
                    && (wifiInfo.getSupplicantState() == SupplicantState.ASSOCIATED || wifiInfo.getSupplicantState() == SupplicantState.COMPLETED))
            {
                retval = true;
            }
        }

        return retval;
    }
}
