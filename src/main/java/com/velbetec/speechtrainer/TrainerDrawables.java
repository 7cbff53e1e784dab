package com.velbetec.speechtrainer;

/**
 * Copies R.drawable ids into constants initialised in a static block.
 */
public final class TrainerDrawables {

    /**
     * Assigned in the static block, so not a constant expression; switch cases cannot use it.
     */
    public static final int notification_icon;

    static {
        notification_icon = R.drawable.notification_icon;
    }
}
