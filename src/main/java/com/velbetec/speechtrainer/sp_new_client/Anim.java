package com.velbetec.speechtrainer.sp_new_client;

/**
 * Copies R.anim ids into constants initialised in a static block.
 */
public final class Anim {

    public static final int slide_right_to_left;
    public static final int slide_right_to_left_exit;
    public static final int slide_left_to_right_enter;
    public static final int slide_left_to_right;
    public static final int expand_in;

    static {
        slide_right_to_left = R.anim.slide_right_to_left;
        slide_right_to_left_exit = R.anim.slide_right_to_left_exit;
        slide_left_to_right_enter = R.anim.slide_left_to_right_enter;
        slide_left_to_right = R.anim.slide_left_to_right;
        expand_in = R.anim.expand_in;
    }
}
