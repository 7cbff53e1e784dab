package com.velbetec.speechtrainer;

/**
 * Copies R.string ids into constants initialised in a static block.
 */
public final class TrainerStrings {

    /**
     * Set in the static block rather than as constant expressions, so callers read the value at
     * run time instead of inlining it.
     */
    public static final int need_practice_notification_text;
    public static final int need_practice_notification_title;

    static {
        need_practice_notification_text = R.string.need_practice_notification_text;
        need_practice_notification_title = R.string.need_practice_notification_title;
    }
}
