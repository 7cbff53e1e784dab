/*
 * Copies R.array ids into constants that are set when the class loads, in a static block.
 */
package com.velbetec.speechtrainer.sp_new_client;

public final class ArrayRes {

    public static final int feedback_emails;
    public static final int splash_progress_texts;

    static {
        feedback_emails = R.array.feedback_emails;
        splash_progress_texts = R.array.splash_progress_texts;
    }
}
