package com.velbetec.speechtrainer.sp_new_client;

/**
 * Copies R.attr ids into constants initialised in a static block.
 */
public final class Attr {

    public static final int customFont;

    static {
        // An attribute id, distinct from the styleable index CustomText_customFont.
        customFont = R.attr.customFont;
    }
}
