// Stand-in for the PayPal library's text helper that the widgets of app/ui/widget call: a text view in one of the library's text styles (font, size in sp, bold).
package app.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

public final class TextFactory {

    public enum TextStyle {
        HELVETICA_14_BOLD(14, true);

        final int size;
        final boolean bold;

        TextStyle(int size, boolean bold) {
            this.size = size;
            this.bold = bold;
        }
    }

    private TextFactory() {
    }

    public static TextView create(TextStyle style, Context context) {
        TextView text = new TextView(context);
        text.setTypeface(Typeface.create(Typeface.SANS_SERIF, style.bold ? Typeface.BOLD : Typeface.NORMAL));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.size);
        return text;
    }
}
