/*
 * A message dialog built from one inflated layout and reached through getInstance, which keeps one
 * shared instance and builds a new one only when the context changes. Callers chain setters that
 * show the title, message and buttons as they are set. dismiss hides the buttons again so the next
 * use shows only those set anew, while the title and content panels keep their last state. A tap
 * on the main layout closes the dialog only after setDismissible(true), and a listener can be told
 * once about the first window focus.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MessageDialog extends Dialog implements DialogInterface {

    /**
     * Shared across callers, so settings such as dismissible, button texts and listeners carry
     * over between uses with the same context.
     */
    private static MessageDialog instance;
    /**
     * The context the cached instance was built for; it is compared with each new caller's
     * context.
     */
    private static Context appContext;

    /**
     * 是否可以被取消
     */
    boolean dismissible = false;
    private TextView   titleView;
    private TextView   messageView;
    private ImageView  iconView;
    private Button     firstButton;
    private Button     secondButton;
    private Button     thirdButton;
    private View       titleDivider;
    /**
     * main layout
     */
    private RelativeLayout mainLayout;
    /**
     * title layout
     */
    private LinearLayout topPanel;
    /**
     * content layout
     */
    private LinearLayout contentPanel;
    /**
     * parent layout
     */
    private LinearLayout parentPanel;
    private View rootView;
    /**
     * 是否已通知过第一次获得焦点
     */
    private boolean focusNotified = false;

    /**
     * 在首次回调获取焦点时，该回调方法会被执行
     */
    private OnFirstFocusListener firstFocusListener = null;

    /**
     * Constructor
     */
    public MessageDialog(Context context, int theme) {
        super(context, theme);
        initViews(context);
    }

    /**
     * 获取MessageDialog的单例
     */
    public static MessageDialog getInstance(Context context) {
        // On the first call instance is null, so the short-circuit keeps the still-null appContext
        // from being dereferenced; a context that is not equal replaces the instance, and an equal
        // one returns the cached dialog with its earlier settings.
        if (instance == null || !appContext.equals(context)) {
            synchronized (MessageDialog.class) {
                if (instance == null || !appContext.equals(context)) {
                    // A new dialog always uses the no_title_dialog theme, whatever theme an
                    // earlier instance had.
                    instance = new MessageDialog(context, StyleIds.no_title_dialog);
                }
            }
        }
        appContext = context;
        return instance;
    }

    /**
     * 控制View的可见性
     */
    private void setViewVisible(View view, Object component) {
        // A null component hides the view and frees its layout space (GONE); any non-null value
        // shows it.
        view.setVisibility(component == null ? View.GONE : View.VISIBLE);
    }

    /**
     * 初始化view
     */
    private void initViews(Context context) {
        rootView = View.inflate(context, LayoutIds.dialog_layout, null);
        parentPanel = (LinearLayout) rootView.findViewById(ViewIds.parentPanel);
        mainLayout = (RelativeLayout) rootView.findViewById(ViewIds.main);
        topPanel = (LinearLayout) rootView.findViewById(ViewIds.topPanel);
        contentPanel = (LinearLayout) rootView.findViewById(ViewIds.contentPanel);
        // Starts hidden so a dialog with no message shows no empty content area until
        // setMessageText is called.
        contentPanel.setVisibility(View.GONE);
        titleView = (TextView) rootView.findViewById(ViewIds.alertTitle);
        messageView = (TextView) rootView.findViewById(ViewIds.message);
        iconView = (ImageView) rootView.findViewById(ViewIds.icon);
        titleDivider = rootView.findViewById(ViewIds.titleDivider);

        firstButton = (Button) rootView.findViewById(ViewIds.button1);
        secondButton = (Button) rootView.findViewById(ViewIds.button2);
        thirdButton = (Button) rootView.findViewById(ViewIds.button3);

        setContentView(rootView);
        // Taps on the main layout go through DismissClickListener, which checks dismissible at
        // click time, so later setDismissible calls still take effect.
        mainLayout.setOnClickListener(new DismissClickListener(this));
    }

    /**
     * 设置图标
     */
    public MessageDialog setIcon(int drawable) {
        iconView.setImageResource(drawable);
        return this;
    }

    /**
     * 设置 第一个按钮
     */
    public MessageDialog setFirstButton(View.OnClickListener listener) {
        // Both this and setFirstButtonText make the button visible, so either call alone is enough
        // to show it.
        firstButton.setVisibility(View.VISIBLE);
        firstButton.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置 第一个按钮的文字描述
     */
    public MessageDialog setFirstButtonText(CharSequence text) {
        firstButton.setVisibility(View.VISIBLE);
        firstButton.setText(text);
        return this;
    }

    /**
     * 设置是否可以消失
     */
    public MessageDialog setDismissible(boolean dismission) {
        dismissible = dismission;
        // Keeps back-key cancelling in step with the dismissible flag that governs main-layout
        // taps.
        setCancelable(dismission);
        return this;
    }

    /**
     * 设置当MessageDialog第一次获得焦点时的回调接口
     */
    public void setFirstFocusListener(OnFirstFocusListener firstFocusListener) {
        // Returns nothing, so it ends a setter chain; the listener is only ever called if this
        // instance has not yet had focus.
        this.firstFocusListener = firstFocusListener;
    }

    /**
     * 设置第二个按钮
     */
    public MessageDialog setSecondButton(View.OnClickListener listener) {
        secondButton.setVisibility(View.VISIBLE);
        secondButton.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置第二个按钮的文字描述
     */
    public MessageDialog setSecondButtonText(CharSequence text) {
        secondButton.setVisibility(View.VISIBLE);
        secondButton.setText(text);
        return this;
    }

    /**
     * 设置显示的内容
     */
    public MessageDialog setMessageText(CharSequence message) {
        setViewVisible(contentPanel, message);
        contentPanel.setVisibility(View.VISIBLE);
        messageView.setText(message);
        return this;
    }

    /**
     * 设置标题内容
     */
    public MessageDialog setTitleText(CharSequence title) {
        // A null title hides the whole top panel; the title divider is left unchanged.
        setViewVisible(topPanel, title);
        titleView.setText(title);
        return this;
    }

    /**
     * 关闭dialog后，将三个按钮的可见属性重置为GONE
     */
    @Override
    public void dismiss() {
        // Buttons are reset after the window closes, so a reused instance starts with all three
        // hidden; their texts and click listeners stay in place.
        super.dismiss();
        firstButton.setVisibility(View.GONE);
        secondButton.setVisibility(View.GONE);
        thirdButton.setVisibility(View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // focusNotified is never reset, so the listener fires at most once per instance, on the
        // first gain of focus, even when getInstance hands the same dialog out again.
        if (hasFocus && false == this.focusNotified) {
            this.focusNotified = true;

            if (null != this.firstFocusListener) {
                this.firstFocusListener.onFirstFocus();
            }
        }
    }

    /**
     * 当MessageDialog第一次获得焦点时的回调接口
     */
    public interface OnFirstFocusListener {
        /**
         * 在第一次获取到焦点时该回调方法会被执行
         */
        void onFirstFocus();
    }

}
