/*
 * Holds the generated layout resource id that MessageDialog inflates as its content.
 */
package app.dialog;

/**
 * <p>自动重新生成的代码，请不要手动修改</p>
 */
public final class LayoutIds {

    public static final int               dialog_layout             = 2131361851;

}
