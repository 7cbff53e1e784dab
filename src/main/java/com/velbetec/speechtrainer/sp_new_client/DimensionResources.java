package com.velbetec.speechtrainer.sp_new_client;

/**
 * Copies R.dimen ids into constants initialised in a static block.
 */
public final class DimensionResources {

    public static final int user_profile_picture_size;
    public static final int user_profile_border_size;

    static {
        user_profile_picture_size = R.dimen.user_profile_picture_size;
        user_profile_border_size = R.dimen.user_profile_border_size;
    }
}
