/*
 * The values are R.dimen ids, not sizes; pass them to Resources.getDimension or
 * getDimensionPixelSize to get the size for the current display.
 */
package com.velbetec.speechtrainer.sp_new_client;

/**
 * Copies R.dimen ids into constants initialised in a static block.
 */
public final class DimensionResources {

    public static final int user_profile_picture_size;
    public static final int user_profile_border_size;

    public static final int unit_dialog_text_size;
    public static final int quiz_dot_diff;
    public static final int quiz_dot_initial_leap;
    static {
        // Being set here keeps them from being inlined as constants, so callers read R at run
        // time.
        user_profile_picture_size = R.dimen.user_profile_picture_size;
        user_profile_border_size = R.dimen.user_profile_border_size;
        unit_dialog_text_size = R.dimen.unit_dialog_text_size;
        quiz_dot_diff = R.dimen.quiz_dot_diff;
        quiz_dot_initial_leap = R.dimen.quiz_dot_initial_leap;
    }
}
