/*
 * Keeps the Facebook login state in static fields shared across the app. login creates a callback
 * manager, a profile tracker and a LoginCallback that reports to the caller's listener; activity
 * results are then routed through handleActivityResult so the SDK can deliver the outcome. The
 * tracker calls setCurrentUser on profile changes, and getCurrentUser builds the user lazily from
 * the SDK's current profile. logout clears the cached user and unregisters the callback.
 */
package com.velbetec.speechtrainer.sp_new_client.facebook;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import app.logging.LogKt;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velbetec.speechtrainer.sp_new_client.storage2.CircleTransform;
import com.squareup.picasso.RequestCreator;

import java.util.Collections;

/**
 * This class holds all of the stuff that is related to FaceBook user account.
 * It can get the object representing the FaceBook user or log in/out.
 */
public class FacebookLoginManager {

    /**
     * Immutable snapshot of a profile's id and name; isAnonymous is true only for the instance
     * built by createAnonymous.
     */
    public static class FacebookUser {
        private final String id;
        private final String name;
        private boolean anonymous = false;

        private FacebookUser() {
            anonymous = true;
            id = "";
            name = "";
        }

        /**
         * A null profile here yields empty fields yet leaves anonymous false; setCurrentUser
         * routes null profiles to createAnonymous instead.
         */
        FacebookUser(Profile profile) {
            id = profile != null ? profile.d() : "";
            name = profile != null ? profile.e() : "";
        }

        static FacebookUser createAnonymous() {
            return new FacebookUser();
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public boolean isAnonymous() {
            return anonymous;
        }
    }

    /**
     * callbackManager, profileTracker and loginManager are set by login and stay null until then;
     * currentUser is a cache cleared by logout.
     */
    private static CallbackManager callbackManager;
    private static ProfileTracker profileTracker;
    private static LoginManager loginManager;
    private static FacebookUser currentUser;

    private static FacebookCallback<LoginResult> createLoginCallback(LoginListener loginListener) {
        return new LoginCallback(loginListener);
    }

    /**
     * Never returns null: when the cache is empty, setCurrentUser assigns either a profile-based
     * or an anonymous user.
     */
    public static FacebookUser getCurrentUser() {
        LogKt.enteredMethod(".sp_feature.FacebookLogin");
        if (currentUser == null) {
            setCurrentUser(Profile.getCurrentProfile());
        }
        return currentUser;
    }

    /**
     * Before any login call, callbackManager is null and the result is dropped.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * starts Facebook login flow.
     *
     * @param parentActivity that starts the flow
     */
    public static void login(Activity parentActivity, LoginListener loginListener) {
        LogKt.enteredMethod(".sp_feature.FacebookLogin");
        // Every call replaces the previous manager, tracker and callback with fresh ones.
        callbackManager = CallbackManager.Factory.create();
        profileTracker = new FacebookProfileTracker();
        FacebookCallback<LoginResult> resultCallback = createLoginCallback(loginListener);

        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, resultCallback);
        loginManager.b(parentActivity, Collections.singletonList("email"));
    }

    public static void loadProfilePicture(ImageView to) {
        if (getCurrentUser() == null) {
            return;
        }
        String id = FacebookLoginManager.getCurrentUser().getId();
        // Picasso loads the image asynchronously, CircleTransform reshapes it and the result is
        // set on the given view.
        RequestCreator creator = com.squareup.picasso.Picasso.get().load("https://graph.facebook.com/" + id + "/picture?type=large");
        creator.transform(new CircleTransform());
        creator.into(to);
    }

    /**
     * User log out.
     */
    public static void logout() {
        LogKt.enteredMethod(".sp_feature.FacebookLogin");
        // Clearing the cache makes the next getCurrentUser rebuild the user from the SDK's current
        // profile.
        currentUser = null;
        LoginManager.getInstance().b();
        unregisterCallback();
    }

    /**
     * Called by getCurrentUser and by FacebookProfileTracker; a null profile becomes the anonymous
     * user rather than null.
     */
    static void setCurrentUser(Profile profile) {
        LogKt.enteredMethod(".sp_feature.FacebookLogin");
        if (profile == null) {
            LogKt.errorWithTag(".sp_feature.FacebookLogin", "FacebookUser is instantiated while Profile is null");
            currentUser = FacebookUser.createAnonymous();
        } else {
            currentUser = new FacebookUser(profile);
        }
        LogKt.infoWithTag(".sp_feature.FacebookLogin", "Current user id: " + currentUser.id);
    }

    /**
     * Does nothing before login; the tracker reference is kept afterwards.
     */
    public static void stopProfileTracking() {
        LogKt.enteredMethod(".sp_feature.FacebookLogin");
        if (profileTracker != null) {
            profileTracker.b();
        }
    }

    /**
     * Only acts after login has set both fields.
     */
    private static void unregisterCallback() {
        if (loginManager != null && callbackManager != null) {
            loginManager.unregisterCallback(callbackManager);
        }
    }
}
