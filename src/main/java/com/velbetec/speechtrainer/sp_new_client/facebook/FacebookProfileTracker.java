/*
 * Profile tracker that passes each new profile, possibly null, to FacebookLoginManager so the
 * cached user follows profile changes.
 */
package com.velbetec.speechtrainer.sp_new_client.facebook;

import app.logging.LogKt;

import com.facebook.Profile;
import com.facebook.ProfileTracker;

class FacebookProfileTracker extends ProfileTracker {

    @Override
    protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
        LogKt.enteredMethod(".sp_feature.FacebookLogin");
        FacebookLoginManager.setCurrentUser(newProfile);
    }
}
