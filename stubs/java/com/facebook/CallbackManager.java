// Stand-in for the Facebook SDK's CallbackManager: only the members this app calls.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Registers the callback to run for a request code. */
    void registerCallback(int requestCode, Callback callback);

    interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    Callback callback = callbacks.get(requestCode);
                    return callback != null && callback.onActivityResult(resultCode, data);
                }

                @Override
                public void registerCallback(int requestCode, Callback callback) {
                    callbacks.put(requestCode, callback);
                }
            };
        }
    }
}
