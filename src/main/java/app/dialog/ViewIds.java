/*
 * Generated view ids that initViews looks up in the inflated dialog layout to reach the panels,
 * title, message, icon, divider and three buttons. They must match the ids inside that layout, or
 * findViewById returns null and the later setter calls on those views throw.
 */
package app.dialog;

/**
 * <p>自动重新生成的代码，请不要手动修改</p>
 */
public final class ViewIds {

    public static final int               alertTitle    = 2131230752;

    public static final int               button1    = 2131230792;

    public static final int               button2    = 2131230793;

    public static final int               button3    = 2131230794;

    public static final int               contentPanel   = 2131230851;

    public static final int               icon     = 2131230935;

    public static final int               main    = 2131230993;

    public static final int               message    = 2131230999;

    public static final int               parentPanel   = 2131231030;

    public static final int               title_template   = 2131231210;

    public static final int               titleDivider   = 2131231208;

    public static final int               topPanel   = 2131231213;

}
