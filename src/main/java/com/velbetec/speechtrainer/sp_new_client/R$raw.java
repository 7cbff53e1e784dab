/*
 * Holds a fixed int for each raw item. These include dialog and quiz feedback, download start and
 * completion, flow definitions and intro. The private constructor stops the class from being
 * instantiated.
 */
package com.velbetec.speechtrainer.sp_new_client;

public final class R$raw {
    public static final int dialog_bad_job = 2131427329;
    public static final int dialog_good_job = 2131427330;
    public static final int download_complete = 2131427332;
    public static final int download_start = 2131427333;
    public static final int ettr_login_flow_definition = 2131427335;
    public static final int ettr_unit_flow_definitions = 2131427336;
    public static final int intro = 2131427337;
    public static final int level_complete = 2131427338;
    public static final int locked = 2131427339;
    public static final int mic_open = 2131427340;
    public static final int quiz_bad_job = 2131427341;
    public static final int quiz_good_job = 2131427342;
    public static final int quiz_right_answer = 2131427343;
    public static final int quiz_tik = 2131427344;
    public static final int quiz_wrong_answer = 2131427345;
    public static final int sentence_web_view = 2131427346;
    public static final int test_v4 = 2131427351;

    private R$raw() {
    }
}
