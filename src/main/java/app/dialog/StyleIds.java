/*
 * Generated style resource ids for the dialog package; getInstance passes no_title_dialog as the
 * theme whenever it builds a new MessageDialog.
 */
package app.dialog;

/**
 * <p>自动重新生成的代码，请不要手动修改</p>
 */
public final class StyleIds {

    public static final int               DialogWindowTitle     = 2131558565;

    public static final int               dialog_btn            = 2131558771;

    public static final int               dialog_tran           = 2131558772;

    public static final int               dialog_untran         = 2131558773;

    public static final int               no_title_dialog             = 2131558775;

}
