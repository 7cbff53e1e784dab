// Stand-in for PayPal's checkout button (obfuscated a_2): a layout with the button's label.
package com.paypal.android.MEP;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class a_2 extends LinearLayout {

    a_2(Context context, int buttonType, int textType) {
        super(context);
        TextView label = new TextView(context);
        label.setText(textType == 0 ? "Pay with PayPal" : "Donate with PayPal");
        addView(label);
        setClickable(true);
    }
}
