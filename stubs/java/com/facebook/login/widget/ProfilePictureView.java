// Stand-in for the Facebook SDK's ProfilePictureView: holds the profile id; no Facebook picture can be fetched here, so it shows its background.
// An image view, so that a layout's facebook_user_image serves the screens that bind it as an ImageView too.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProfilePictureView extends ImageView {

    private String profileId;

    public ProfilePictureView(Context context) {
        super(context);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }
}
