// Stand-in for the PayPal library's layout helper that the widgets of app/ui/widget call: a linear layout of the given size.
package app.common;

import android.content.Context;
import android.widget.LinearLayout;

public final class LayoutFactory {

    private LayoutFactory() {
    }

    public static LinearLayout create(Context context, int width, int height) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        return layout;
    }
}
