/*
 * Only the constructors that receive an AttributeSet call CustomButton.applyAttributes. A field
 * created in code with just a Context therefore keeps the theme typeface.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Text field that takes its font from the customFont attribute, as CustomButton does.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(final Context context) {
        super(context);
    }

    public CustomEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        CustomButton.applyAttributes(this, context, attrs);
    }

    public CustomEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        CustomButton.applyAttributes(this, context, attrs);
    }
}
