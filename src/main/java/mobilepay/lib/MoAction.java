/*
 * Holds an SMS action's short code and text and carries them through an Android Bundle, so the
 * action can be stored and rebuilt; toBundle writes the same two keys the Bundle constructor
 * reads, under the action type "mo".
 */
package mobilepay.lib;

import android.os.Bundle;

import payment.lib.model.Action;

/** Sends an SMS (mobile originated) with the given content to a short code. */
public final class MoAction extends Action {
    private final String shortcode;
    private final String content;

    public MoAction(String name, String shortcode, String content) {
        super("mo", name);
        this.shortcode = shortcode;
        this.content = content;
    }

    public MoAction(Bundle data) {
        super("mo", data);
        // Either value is null when the Bundle lacks its key.
        this.shortcode = data.getString("com.fortumo.android.bundle.SHORTCODE");
        this.content = data.getString("com.fortumo.android.bundle.CONTENT");
    }

    @Override
    public Bundle toBundle() {
        Bundle b = super.toBundle();
        b.putString("com.fortumo.android.bundle.SHORTCODE", shortcode);
        b.putString("com.fortumo.android.bundle.CONTENT", content);
        return b;
    }

    public String getShortcode() {
        return shortcode;
    }

    public String getContent() {
        return content;
    }
}
