/*
 * CustomProgressMeter is the styleable attribute array to pass to obtainStyledAttributes. The
 * CustomProgressMeter_ ints are indexes into the TypedArray that call returns.
 */
package com.velbetec.speechtrainer.sp_new_client;

/**
 * Copies R.styleable indexes into constants initialised in a static block.
 */
public final class AppResourceIds {

    public static final int CustomText_customFont;
    /**
     * The only array field; final stops reassignment but not changes to its elements.
     */
    public static final int[] CustomProgressMeter;
    public static final int CustomProgressMeter_visible_bars;
    public static final int CustomProgressMeter_empty_color;
    public static final int CustomProgressMeter_filled_color;

    static {
        CustomText_customFont = R.styleable.CustomText_customFont;
        CustomProgressMeter = R.styleable.CustomProgressMeter;
        CustomProgressMeter_visible_bars = R.styleable.CustomProgressMeter_visible_bars;
        CustomProgressMeter_empty_color = R.styleable.CustomProgressMeter_empty_color;
        CustomProgressMeter_filled_color = R.styleable.CustomProgressMeter_filled_color;
    }
}
