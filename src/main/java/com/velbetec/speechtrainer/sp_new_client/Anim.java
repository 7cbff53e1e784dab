/*
 * The twelve fields are assigned in a static block rather than where they are declared, so they
 * are not compile-time constants. Code that reads them gets the R values at run time, and the
 * fields cannot serve as switch case labels.
 */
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

    public static final int grow;
    public static final int shake_vertical;
    public static final int shake_horizontal;
    public static final int zoom_in;
    public static final int zoom_out;
    public static final int slide_up;
    public static final int slide_down;
    static {
        // Each field takes the R.anim value of the same name, so a field with no matching R.anim
        // entry would not compile.
        slide_right_to_left = R.anim.slide_right_to_left;
        slide_right_to_left_exit = R.anim.slide_right_to_left_exit;
        slide_left_to_right_enter = R.anim.slide_left_to_right_enter;
        slide_left_to_right = R.anim.slide_left_to_right;
        expand_in = R.anim.expand_in;
        grow = R.anim.grow;
        shake_vertical = R.anim.shake_vertical;
        shake_horizontal = R.anim.shake_horizontal;
        zoom_in = R.anim.zoom_in;
        zoom_out = R.anim.zoom_out;
        slide_up = R.anim.slide_up;
        slide_down = R.anim.slide_down;
    }
}
