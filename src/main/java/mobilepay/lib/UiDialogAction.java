/*
 * Holds a dialog's title, its text and the labels and URLs of its buttons, read from the action's
 * XML element or from a Bundle. toBundle writes each field under the key the Bundle constructor
 * reads, so a stored dialog comes back with its buttons in the same order.
 */
package mobilepay.lib;

import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import payment.lib.model.Action;

/**
 * Shows a text with buttons; each button opens its link (a fortumo: address or a web page).
 * XML: &lt;action type="ui_dialog" name="" title=""&gt;&lt;text&gt;...&lt;/text&gt;
 * &lt;button label="" url=""/&gt;...&lt;/action&gt;.
 */
public final class UiDialogAction extends Action {
    private final String title;
    private String text;
    /**
     * labels.get(i) and urls.get(i) describe one button, since both lists are filled together.
     */
    private final List<String> labels = new ArrayList<String>();
    private final List<String> urls = new ArrayList<String>();

    /** Reads the action's element, from its start tag to its end tag. */
    public UiDialogAction(XmlPullParser xpp) throws IOException, XmlPullParserException {
        super("ui_dialog", xpp.getAttributeValue(null, "name"));
        title = xpp.getAttributeValue(null, "title");
        // nextText leaves the parser on the text element's end tag, which the loop's next() then
        // steps past, so that end tag does not end the loop; the first END_TAG the loop itself
        // meets does.
        for (int event = xpp.next(); event != XmlPullParser.END_DOCUMENT && event != XmlPullParser.END_TAG; event = xpp.next()) {
            if (event != XmlPullParser.START_TAG) continue;
            if ("text".equalsIgnoreCase(xpp.getName())) {
                // A second text element replaces the first one; with no text element, text stays
                // null.
                text = xpp.nextText();
            } else {
                if ("button".equalsIgnoreCase(xpp.getName())) {
                    labels.add(xpp.getAttributeValue(null, "label"));
                    urls.add(xpp.getAttributeValue(null, "url"));
                }
                StorageUtils.skipElement(xpp);
            }
        }
    }

    public UiDialogAction(Bundle data) {
        super("ui_dialog", data);
        title = data.getString("com.fortumo.android.bundle.TITLE");
        text = data.getString("com.fortumo.android.bundle.TEXT");
        labels.addAll(data.getStringArrayList("com.fortumo.android.bundle.LABELS"));
        urls.addAll(data.getStringArrayList("com.fortumo.android.bundle.URLS"));
    }

    @Override
    public Bundle toBundle() {
        Bundle b = super.toBundle();
        b.putString("com.fortumo.android.bundle.TITLE", title);
        b.putString("com.fortumo.android.bundle.TEXT", text);
        // Copies are stored, so later changes to the lists don't reach the Bundle.
        b.putStringArrayList("com.fortumo.android.bundle.LABELS", new ArrayList<String>(labels));
        b.putStringArrayList("com.fortumo.android.bundle.URLS", new ArrayList<String>(urls));
        return b;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public List<String> getLabels() {
        return labels;
    }

    public List<String> getUrls() {
        return urls;
    }
}
