/*
 * CheckBox that draws its checked and unchecked looks as its background through a
 * StateListDrawable, with the standard button image replaced by an invisible one.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.common.DrawableLoader;

public final class StateCheckBox extends CheckBox {

    private StateListDrawable stateDrawable;

    public StateCheckBox(Context context) {
        super(context);

        Drawable unchecked = DrawableLoader.load(0x17c6d, 0x34a);
        Drawable checked = DrawableLoader.load(0x28fb5, 0x482);

        Drawable transparent = new GradientDrawable();
        transparent.setVisible(false, false);

        stateDrawable = new StateListDrawable();
        // The negative state_checked entry matches whenever checked is false, so each state maps
        // to exactly one of the two drawables.
        stateDrawable.addState(new int[] { -android.R.attr.state_checked }, unchecked);
        stateDrawable.addState(new int[] { android.R.attr.state_checked }, checked);

        // The size is the unchecked image times e_2.p().m() squared: if that value is 2, a 30×30
        // image gives a 120×120 box.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            (int) (unchecked.getIntrinsicWidth() * Math.pow(com.paypal.android.MEP.e_2.p().m(), 2d)),
            (int) (unchecked.getIntrinsicHeight() * Math.pow(com.paypal.android.MEP.e_2.p().m(), 2d))
        );

        setLayoutParams(params);
        setBackgroundDrawable(stateDrawable);
        // An empty GradientDrawable set invisible removes the default check mark, so only the
        // background shows.
        setButtonDrawable(transparent);

    }

}
