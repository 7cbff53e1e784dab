package com.velbetec.speechtrainer.sp_new_client.storage2;

import android.content.Context;

/**
 * Made by each screen when it is created, with the application context.
 */
public class SessionTracker {

    private final Context context;

    public SessionTracker(Context context) {
        // Kept as given; nothing here swaps in the application context.
        this.context = context;
    }
}
