// Stand-in for the push service (GCM's servers and the phone's Play Services): a test hands it a message, which it delivers to the app's service that receives GCM messages, as GCM does.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

public final class PushServiceStandIn {

    /** The action of a message GCM delivers to an app. */
    public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private PushServiceStandIn() {
    }

    /**
     * Delivers a data message (its key-value pairs) from the sender to the app of the context;
     * returns the intent started, or null when the app has no service that receives messages.
     */
    public static Intent deliver(Context context, String senderId, Bundle data) {
        Intent message = new Intent(RECEIVE).setPackage(context.getPackageName());
        ResolveInfo receiver = context.getPackageManager().resolveService(message, 0);
        if (receiver == null) {
            return null;
        }
        message.setClassName(receiver.serviceInfo.packageName, receiver.serviceInfo.name);
        message.putExtras(data);
        message.putExtra("from", senderId);
        context.startService(message);
        return message;
    }
}
