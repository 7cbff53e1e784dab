// Stand-in for GCM's GoogleCloudMessaging: register answers as GCM does, with a registration id of
// the app for its senders (none on a phone without Play services); getMessageType reads the
// message's type as GCM delivers it.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class GoogleCloudMessaging {

    private static int registrations;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        // A new object per call here, unlike GCM, which keeps one shared instance.
        return new GoogleCloudMessaging(context);
    }

    /**
     * A new id at each registration, made from the app's package, the senders (project numbers)
     * and the count of registrations; a sender that is not a project number is refused.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != 0) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        for (String sender : senderIds) {
            if (sender == null || !sender.matches("\\d+")) {
                throw new IOException("INVALID_SENDER");
            }
        }
        String registration;
        synchronized (GoogleCloudMessaging.class) {
            // Made locally here; GCM gets the id from its servers.
            registration = context.getPackageName() + ":" + String.join(",", senderIds) + ":" + ++registrations;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(registration.getBytes(StandardCharsets.UTF_8));
            return "APA91b" + Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("SERVICE_NOT_AVAILABLE", e);
        }
    }

    /** A message without a type is a plain data message, "gcm". */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : "gcm";
    }
}
