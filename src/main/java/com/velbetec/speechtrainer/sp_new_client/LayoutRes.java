package com.velbetec.speechtrainer.sp_new_client;

/**
 * Copies R.layout ids into constants initialised in a static block.
 */
public final class LayoutRes {

    public static final int main_activity_layout;
    public static final int splash_first_screen;
    public static final int splash_second_screen;
    public static final int splash_third_screen;
    public static final int splash_fourth_screen;
    public static final int translation_layout;
    public static final int language_list_item;
    public static final int email_login = R.layout.email_login;
    public static final int login_selection = R.layout.login_selection;
    public static final int forgot_password = R.layout.forgot_password;
    public static final int retrieve_password = R.layout.retrieve_password;
    public static final int user_details_input_after_login = R.layout.user_details_input_after_login;
    public static final int language_list_item_gender_age_form_screen = R.layout.language_list_item_gender_age_form_screen;
    public static final int dashboard_material_layout;
    public static final int side_menu;
    public static final int side_menu_item;
    public static final int pager_image_item;
    public static final int web_view;
    public static final int score_stars_view;
    public static final int progress_view;
    public static final int banner_list_fragment;

    static {
        main_activity_layout = R.layout.main_activity_layout;
        splash_first_screen = R.layout.splash_first_screen;
        splash_second_screen = R.layout.splash_second_screen;
        splash_third_screen = R.layout.splash_third_screen;
        splash_fourth_screen = R.layout.splash_fourth_screen;
        translation_layout = R.layout.translation_layout;
        language_list_item = R.layout.language_list_item;
        dashboard_material_layout = R.layout.dashboard_material_layout;
        side_menu = R.layout.side_menu;
        side_menu_item = R.layout.side_menu_item;
        pager_image_item = R.layout.pager_image_item;
        web_view = R.layout.web_view;
        score_stars_view = R.layout.score_stars_view;
        progress_view = R.layout.progress_view;
        banner_list_fragment = R.layout.banner_list_fragment;
    }
}
