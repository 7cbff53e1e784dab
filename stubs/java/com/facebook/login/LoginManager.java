// Stand-in for the Facebook SDK's LoginManager: b(activity, permissions) logs in with the token
// already signed in on this device (AccessToken.setCurrentAccessToken), else the login is cancelled;
// b() logs out.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    /** The request code the login result comes back with, as the SDK's login activity does. */
    static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    private Set<String> requested = new HashSet<String>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return deliver(resultCode);
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, null);
        callback = null;
    }

    /** Logs in with read permissions; the result arrives through the activity's onActivityResult. */
    public void b(final Activity activity, Collection<String> permissions) {
        requested = new HashSet<String>(permissions);
        final int resultCode = AccessToken.getCurrentAccessToken() != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                deliver(resultCode);
            }
        });
    }

    /** Logs out. */
    public void b() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private boolean deliver(int resultCode) {
        if (callback == null) {
            return false;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (resultCode == Activity.RESULT_OK && token != null) {
            // Every requested permission is reported as granted, while the SDK reports only those
            // the token holds.
            callback.onSuccess(new LoginResult(token, requested));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
