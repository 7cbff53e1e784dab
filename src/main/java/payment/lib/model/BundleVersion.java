package payment.lib.model;

import android.content.Context;

import java.io.InputStream;

import mobilepay.lib.OperatorInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/** The version of the service bundle that the app carries (see BundleFetcher). */
public final class BundleVersion {
    /**
     * The version attribute of the bundle's root, or null when the app carries none. One bundle
     * serves every operator.
     */
    public static String find(Context context, String serviceId, OperatorInfo operator) {
        try {
            InputStream in = context.getAssets().open(BundleFetcher.assetName(serviceId));
            try {
                XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
                xpp.setInput(in, null);
                // Skips the prolog and anything else before the first start tag, which is the
                // root.
                int event = xpp.next();
                while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) event = xpp.next();
                // A root without a version attribute also gives null.
                return event == XmlPullParser.START_TAG ? xpp.getAttributeValue(null, "version") : null;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, a missing asset or bad XML alike, reads as the app carrying no bundle.
            return null;
        }
    }
}
