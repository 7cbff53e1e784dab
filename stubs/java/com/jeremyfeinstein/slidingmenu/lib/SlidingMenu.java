// Stand-in for the SlidingMenu library: a side menu over the activity's content; a() tells if the menu shows, d() toggles it, c() and e() close it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public interface OnClosedListener {
        void onClosed();
    }

    private int mode = LEFT;
    private int behindOffset;
    private View menu;
    private View secondaryMenu;
    private OnClosedListener closedListener;

    public SlidingMenu(Activity activity) {
        super(activity);
    }

    /**
     * Any value is kept but never read; the library throws for a mode other than LEFT, RIGHT or
     * LEFT_RIGHT.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * These three setters are empty here, while the library applies the touch mode, shadow width
     * and fade.
     */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidth(int width) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    /** The width of the content that stays visible beside an open menu. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        if (menu != null) {
            ((LayoutParams) menu.getLayoutParams()).rightMargin = offset;
        }
        if (secondaryMenu != null) {
            ((LayoutParams) secondaryMenu.getLayoutParams()).leftMargin = offset;
        }
    }

    /** Puts the activity's content inside this view, which takes its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // Takes the content view whatever slideStyle says; the library moves the decor view's
        // child instead for SLIDING_WINDOW.
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        if (content != null) {
            contentParent.removeView(content);
            addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        // Always on the left here; in RIGHT mode the library puts this menu on the right.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT);
        params.rightMargin = behindOffset;
        menu.setVisibility(GONE);
        addView(menu, params);
    }

    public void setSecondaryMenu(View view) {
        if (secondaryMenu != null) {
            removeView(secondaryMenu);
        }
        secondaryMenu = view;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT);
        params.leftMargin = behindOffset;
        secondaryMenu.setVisibility(GONE);
        addView(secondaryMenu, params);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    /** Whether the menu shows. */
    public boolean a() {
        return menu != null && menu.getVisibility() == VISIBLE;
    }

    /** Closes the menu, showing the content. */
    public void c() {
        boolean wasOpen = a() || (secondaryMenu != null && secondaryMenu.getVisibility() == VISIBLE);
        if (menu != null) {
            menu.setVisibility(GONE);
        }
        if (secondaryMenu != null) {
            secondaryMenu.setVisibility(GONE);
        }
        if (wasOpen && closedListener != null) {
            closedListener.onClosed();
        }
    }

    /** Opens the menu when closed, closes it when open. */
    public void d() {
        if (a()) {
            c();
        } else if (menu != null) {
            menu.setVisibility(VISIBLE);
            menu.bringToFront();
        }
    }

    /** Closes the menu, showing the content. */
    public void e() {
        c();
    }
}
