/*
 * Builds every dialog of the payment screen from views made in code for one Activity, and screens
 * find the parts they need by fixed view ids. Most dialogs go through one private builder. It
 * appends a row of up to three buttons from a label array, where a null label leaves that button
 * out, and it always wraps the content in a scroll view. Features read at build time change the
 * button order and add a footer and an alternative payment button to the offer. All buttons of one
 * dialog share a single click listener, which tells them apart by id.
 */
package mobilepay.lib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the payment screen's dialogs and their parts. Views that the screen looks up have fixed
 * ids: text 1 (message), 8 (price), 12 (input); buttons 4 (accept), 5 (cancel), 6 (info),
 * 7 (credits), 1340 (alternative payment).
 */
public final class DialogSurface {
    private final Activity activity;
    /**
     * Read each time a dialog is built, so a change only affects dialogs built afterwards.
     */
    private final Map<String, String> features = new HashMap<String, String>();

    public DialogSurface(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets a feature of the dialogs: DialogFactory.FEATURE_REVERSE_BUTTON_ORDER ("true" puts the
     * accept button last), DialogFactory.FEATURE_FOOTER_TEXT, DialogFactory.FEATURE_ALT_BUTTON_TEXT.
     */
    public void setFeature(String feature, String value) {
        features.put(feature, value);
    }

    /**
     * This method and hasCancelButton both answer true in every case.
     */
    public boolean hasBackButton() {
        return true;
    }

    public boolean hasCancelButton() {
        return true;
    }

    public Dialog newDialog() {
        Dialog dialog = new Dialog(activity);
        // Runs before any content is set, because Android requires window features to be requested
        // before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public TextView newTitle(boolean large) {
        TextView title = new TextView(activity);
        // Large titles such as the offer's product name use 22sp; all others use 18sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, large ? 22 : 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        return title;
    }

    public TextView newText() {
        TextView text = new TextView(activity);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return text;
    }

    public Button newPrimaryButton() {
        Button button = new Button(activity);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        return button;
    }

    public Button newCancelButton() {
        return new Button(activity);
    }

    public Button newTextButton() {
        Button button = new Button(activity);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    public Button newLinkButton() {
        Button button = newTextButton();
        button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        return button;
    }

    public Button newSelectButton() {
        return new Button(activity);
    }

    /** A pay button; the second label (changing the card) goes on its own line. */
    public Button newPayButton(String label, String changeLabel) {
        Button button = newPrimaryButton();
        // Without a change label the button shows only the main label. Otherwise a newline puts
        // the two labels on separate lines.
        button.setText(changeLabel == null ? label : label + "\n" + changeLabel);
        return button;
    }

    public EditText newEditText() {
        return new EditText(activity);
    }

    public AutoCompleteTextView newAutoCompleteTextView() {
        return new AutoCompleteTextView(activity);
    }

    /** Puts the content into the dialog, in a scroll view when it may be long. */
    public void setContent(Dialog dialog, boolean scroll, View content) {
        // The scroll view becomes the content's parent, so the content must not already have a
        // parent.
        if (scroll) {
            ScrollView scrollView = new ScrollView(activity);
            scrollView.addView(content);
            content = scrollView;
        }
        dialog.setContentView(content);
    }

    public Dialog createProgressDialog(String message) {
        // No labels are passed to dialog, so the progress dialog has no buttons.
        LinearLayout layout = newLayout(LinearLayout.HORIZONTAL);
        layout.addView(new ProgressBar(activity));
        TextView text = newText();
        // Id 1 lets the waiting message be found and changed later.
        text.setId(1);
        text.setText(message);
        text.setPadding(px(12), 0, 0, 0);
        layout.addView(text);
        return dialog(layout, null, null);
    }

    /** The offer: the product with its icon, the price (text 8), how it is paid (text 1). */
    public Dialog createPaymentDialog(String displayString, Drawable icon, View.OnClickListener listener) {
        LinearLayout layout = newLayout(LinearLayout.VERTICAL);
        LinearLayout header = newLayout(LinearLayout.HORIZONTAL);
        if (icon != null) {
            ImageView image = new ImageView(activity);
            image.setImageDrawable(icon);
            header.addView(image);
        }
        TextView title = newTitle(true);
        title.setText(displayString);
        header.addView(title);
        layout.addView(header);
        TextView price = newText();
        // Left empty here; it can be reached later by id 8.
        price.setId(8);
        layout.addView(price);
        TextView message = newText();
        message.setId(1);
        message.setText(ResourceUtils.getString(activity, "phone_bill"));
        layout.addView(message);
        // The row gets accept (4), info (6) and cancel (5), in the order the reverse feature sets.
        Dialog dialog = dialog(layout, new String[] {ResourceUtils.getString(activity, "accept_and_buy"),
            ResourceUtils.getString(activity, "info"), ResourceUtils.getString(activity, "cancel")}, listener);
        // dialog appended the button row as the layout's last child. The row is fetched before the
        // footer is added, because after that the footer would be last.
        LinearLayout buttons = (LinearLayout) layout.getChildAt(layout.getChildCount() - 1);
        Button credits = button(7, "", listener);
        // The credits button (7) starts hidden and without text.
        credits.setVisibility(View.GONE);
        buttons.addView(credits);
        String alt = features.get("DialogFactory.FEATURE_ALT_BUTTON_TEXT");
        // The alternative payment button (1340) exists only when its feature text has been set.
        if (alt != null) buttons.addView(button(1340, alt, listener));
        String footer = features.get("DialogFactory.FEATURE_FOOTER_TEXT");
        if (footer != null) {
            TextView footerText = newText();
            // The footer text is treated as HTML, so its tags show as formatting.
            footerText.setText(Html.fromHtml(footer));
            layout.addView(footerText);
        }
        return dialog;
    }

    /** A text with up to three buttons: labels[0] accept (4), labels[1] info (6), labels[2] back (5). */
    public Dialog createButtonDialog(String text, String[] labels, View.OnClickListener listener) {
        TextView view = newText();
        view.setId(1);
        // A null text leaves the view empty instead of passing null to Html.fromHtml.
        if (text != null) view.setText(Html.fromHtml(text));
        return createViewDialog(labels, view, listener);
    }

    public Dialog createViewDialog(String[] labels, View view, View.OnClickListener listener) {
        LinearLayout layout = newLayout(LinearLayout.VERTICAL);
        layout.addView(view);
        return dialog(layout, labels, listener);
    }

    public Dialog createMessageDialog(String text, View.OnClickListener listener) {
        // Only the first slot has a label, so the single OK button carries the accept id 4.
        return createButtonDialog(text, new String[] {ResourceUtils.getString(activity, "ok"), null, null}, listener);
    }

    /** A question with one input field (12): its title, text, value and hint, and its buttons. */
    public Dialog newInputDialog(String title, String message, String value, String hint, int inputType,
                                 String confirmLabel, String forgotLabel, String cancelLabel, View.OnClickListener listener) {
        LinearLayout layout = newLayout(LinearLayout.VERTICAL);
        TextView titleView = newTitle(false);
        titleView.setText(title);
        layout.addView(titleView);
        // Without a message, the input dialog has no view with id 1.
        if (message != null) {
            TextView messageView = newText();
            messageView.setId(1);
            messageView.setText(message);
            layout.addView(messageView);
        }
        EditText input = newEditText();
        input.setId(12);
        input.setHint(hint);
        input.setInputType(inputType);
        // A null value leaves the field empty, so the hint shows.
        if (value != null) input.setText(value);
        layout.addView(input);
        // The slots map to ids 4, 6 and 5. A null forgotLabel, as CarrierActionBuilder passes,
        // drops the middle button.
        return dialog(layout, new String[] {confirmLabel, forgotLabel, cancelLabel}, listener);
    }

    public Dialog newHtmlDialog(String html, String[] labels, View.OnClickListener listener) {
        // Only the first three labels are used, and a shorter array throws
        // ArrayIndexOutOfBoundsException.
        return createButtonDialog(html, new String[] {labels[0], labels[1], labels[2]}, listener);
    }

    public Dialog newErrorDialog(String text, View.OnClickListener listener) {
        // The OK label sits in the back slot, so the only button has id 5, not the accept id.
        return createButtonDialog(text, new String[] {null, null, ResourceUtils.getString(activity, "ok")}, listener);
    }

    /** The dialog of that content with a row of buttons: labels accept (4), info or forgot (6), back or cancel (5). */
    private Dialog dialog(LinearLayout content, String[] labels, View.OnClickListener listener) {
        if (labels != null) {
            LinearLayout row = newLayout(LinearLayout.HORIZONTAL);
            int[] ids = {4, 6, 5};
            // Only the exact string "true" reverses the order. Any other value, or none, keeps
            // accept first.
            boolean reverse = "true".equals(features.get("DialogFactory.FEATURE_REVERSE_BUTTON_ORDER"));
            for (int i = 0; i < 3; i++) {
                // When reversed, i=0 gives k=2, so cancel (5) comes first and accept (4) last.
                // Labels and ids stay paired because both are indexed by k.
                int k = reverse ? 2 - i : i;
                if (labels[k] != null) row.addView(button(ids[k], labels[k], listener));
            }
            content.addView(row);
        }
        Dialog dialog = newDialog();
        // Every dialog built here scrolls, whatever its length.
        setContent(dialog, true, content);
        return dialog;
    }

    private Button button(int id, String label, View.OnClickListener listener) {
        // Only the accept button (4) gets the bold primary style.
        Button button = id == 4 ? newPrimaryButton() : new Button(activity);
        button.setId(id);
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }

    private LinearLayout newLayout(int orientation) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(orientation);
        // Pads all sides by 12dp, converted to pixels for the screen's density.
        layout.setPadding(px(12), px(12), px(12), px(12));
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private int px(int dp) {
        return ResourceUtils.dpToPx(activity, dp);
    }
}
