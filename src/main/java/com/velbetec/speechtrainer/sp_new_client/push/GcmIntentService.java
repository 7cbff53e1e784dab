/*
 * Runs on the IntentService worker thread for each delivered intent. onHandleIntent reads the
 * extras, and when the bundle is non-empty and the type is a regular message, it turns them into a
 * PushMessage. It then posts a notification that opens the app's launcher activity. After the
 * notification it refreshes the speech engine and runs any pending migration runnable. The wakeful
 * intent is completed after that step whether or not a notification was built.
 */
package com.velbetec.speechtrainer.sp_new_client.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import app.logging.Logger;
import app.tracking.event.Event;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.SpTrainerApplication;

/**
 * Handles incoming GCM messages and shows them as notifications.
 */
public class GcmIntentService extends IntentService {

    /**
     * IntentService needs a no-argument constructor; the string passed up names its worker thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    private final String TAG = GcmIntentService.class.getSimpleName();
    /**
     * Looked up again on each showNotification call before it is used.
     */
    private NotificationManager notificationManager;

    @Override
    protected void onHandleIntent(Intent intent) {
        // getExtras can return null, so it is checked before isEmpty is called.
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The literal "gcm" is the type GCM gives regular data messages, so deleted-message and
        // send-error notices fall through without a notification.
        String messageType = gcm.getMessageType(intent);

        // Missing or empty extras skip straight to completing the wakeful intent.
        if (extras != null && !extras.isEmpty())
        {
            if ("gcm".equals(messageType)) {
                PushMessage pushMessage = buildPushMessage(extras);
                showNotification(pushMessage);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Copies the type, title, message and data string extras into a PushMessage, and a key that is
     * absent leaves that field null. A purchase-action analytics event is logged for every push
     * parsed, before the bundle is read.
     */
    private PushMessage buildPushMessage(Bundle bundle) {
        TrainerApplication.getAnalyticsTracker().logPurchase(Event.PurchaseActionLmsPush, null, null);
        String type = bundle.getString("type");
        String title = bundle.getString("title");
        String msg = bundle.getString("message");
        String data = bundle.getString("data");

        PushMessage pushMessage = new PushMessage();
        pushMessage.setType(type);
        pushMessage.setTitle(title);
        pushMessage.setMessage(msg);
        pushMessage.setData(data);

        // All four values are logged at debug level, nulls included.
        Logger.debug(TAG, String.format("Got push notification from server with params:\nType - %s\nTitle - %s\nMessage - %s\nData - %s\n", type, title, msg, data));

        return pushMessage;
    }

    /**
     * Drops the push when both title and message are null or whitespace only. For example, title "
     * " with message null returns early, while title "Hi" with message null still shows.
     */
    private void showNotification(PushMessage pushMessage) {
        // hide if both message and title are blank
        if ((pushMessage.getMessage() == null || pushMessage.getMessage().trim().length() < 1) &&
                (pushMessage.getTitle() == null || pushMessage.getTitle().trim().length() < 1)) {
            return;
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        String packageName = getApplicationContext().getPackageName();
        // The launcher activity's class name comes from the package's launch intent, so the
        // notification opens whichever activity the manifest marks as launcher.
        String className = getPackageManager().getLaunchIntentForPackage(packageName).getComponent().getClassName();

        // A new explicit intent carries only that class name; the launch intent's action and
        // categories are not copied.
        Intent activityIntent = new Intent();
        activityIntent.setClassName(GcmIntentService.this, className);

        // With request code 0 and no flags, an equal intent gets back the PendingIntent the system
        // already holds.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, activityIntent, 0);

        // The speech engine is refreshed each time before the notification is built.
        TrainerApplication.getSpeechEngine().refresh();


        // Now build the notification
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(DrawableResourceIds.notification_icon)
                        .setContentTitle(pushMessage.getTitle())
                        .setContentText(pushMessage.getMessage())
                        .setDefaults(1)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        android.app.Notification notification = mBuilder.build();

        // Every push reuses id 1, so a new notification replaces one still on screen.
        notificationManager.notify(1, notification);


        // If set - run
        Runnable migrationScript = SpTrainerApplication.migrateVersionData();
        if (migrationScript != null) {
            migrationScript.run();
        }


    }
}
