package core.framework.app.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads resources that hold more than a single value.
 */
public final class ResourceUtils {

	private ResourceUtils() {
	}

	/**
	 * Reads an XML resource of the form {@code <map><entry key="k">v</entry>...</map>} into a map.
	 * An unreadable resource gives the entries read up to the fault.
	 */
	public static Map<String, String> readStringMap(Context context, int xmlResId) {
		Map<String, String> map = new HashMap<String, String>();
		XmlResourceParser parser = context.getResources().getXml(xmlResId);
		try {
			String key = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// The key of the current entry; text is kept only while a key is set, and any end
				// tag clears it.
				if (event == XmlPullParser.START_TAG && "entry".equals(parser.getName())) {
					key = parser.getAttributeValue(null, "key");
				} else if (event == XmlPullParser.TEXT && key != null) {
					// Text outside entries, or in an entry without a key, is skipped; a repeated
					// key keeps the later value.
					map.put(key, parser.getText().trim());
				} else if (event == XmlPullParser.END_TAG) {
					key = null;
				}
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		} finally {
			// The parser is closed whether reading finished or failed.
			parser.close();
		}
		return map;
	}
}
