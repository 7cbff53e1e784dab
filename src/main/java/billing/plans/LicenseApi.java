/*
 * Fetches the licence of a session's account from the LMS and reads it into a LicenseResponse.
 * getLicense posts GetLicense with the session id. The LmsResponse constructor parses the reply
 * with LicenseHandler and throws for codes isError rejects; the subclass constructor then copies
 * the handler's values and turns the unit and category lists into long arrays. The handler uses
 * parseUtcTime for ExpirationTime and for each Subscription end time.
 */
package billing.plans;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Fetches the licence of a session's account. Codes 3 and 20 (licence, or subscription, expired)
 * come back as a response, other codes but 0 throw.
 */
public class LicenseApi {
	private static final String TAG = LicenseApi.class.getSimpleName();

	public static LicenseResponse getLicense(String sessionId) throws LmsException, IOException, SAXException {
		ServiceRequest request = ServiceRequest.newPostRequestForService(TAG, "GetLicense");
		request.addParameter("session_id", sessionId);
		return new LicenseResponse(request.execute());
	}

	/**
	 * Reads a UTC time of the LMS, such as "2024-05-01T10:30:00Z", as milliseconds since the epoch;
	 * a missing or unreadable time gives 0.
	 */
	public static long parseUtcTime(String utcTime) {
		if (utcTime == null) {
			return 0;
		}
		// A new format is built on each call because SimpleDateFormat keeps parse state and cannot
		// be shared between threads. The quoted Z is matched only as a literal character, so the
		// UTC zone set below is what makes the result UTC. For example, 1970-01-01T00:00:01Z gives
		// 1000.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(utcTime.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static class LicenseResponse extends LmsResponse {

		public final String signature;
		public final long expirationTime;
		public final boolean trial;
		public final long[] units;
		public final long[] categories;
		/**
		 * Plan id to the time its subscription ends.
		 */
		public final Map<Long, Long> subscriptions;

		public LicenseResponse(String message) throws LmsException, SAXException {
			super(message);
			LicenseHandler handler = (LicenseHandler) getHandler();
			signature = handler.signature;
			expirationTime = handler.expirationTime;
			trial = handler.trial;
			// The arrays keep the order the elements had in the reply; an empty list gives an
			// empty array.
			units = toArray(handler.units);
			categories = toArray(handler.categories);
			subscriptions = handler.subscriptions;
		}

		private static long[] toArray(ArrayList<Long> list) {
			long[] array = new long[list.size()];
			for (int i = 0; i < array.length; i++) {
				array[i] = list.get(i);
			}
			return array;
		}

		@Override
		protected LmsHandler createHandler() {
			return new LicenseHandler();
		}

		@Override
		public boolean isError(int code) {
			// Code 1, which the login reply accepts, throws here.
			return code != 0 && code != 3 && code != 20;
		}

		private static class LicenseHandler extends LmsHandler {
			private String signature;
			private long expirationTime;
			/**
			 * Starts as true, so a reply without a Trial element reads as a trial;
			 * Boolean.parseBoolean returns true only for "true", ignoring case.
			 */
			private boolean trial = true;
			private ArrayList<Long> units = new ArrayList<Long>();
			private ArrayList<Long> categories = new ArrayList<Long>();
			private Map<Long, Long> subscriptions = new HashMap<Long, Long>();
			private long subscriptionPlanId;

			@Override
			public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
				if (localName.equals("Subscription")) {
					// The plan id is held from the start tag until the matching end tag, where the
					// element's text, the end time, is stored under it. A missing or non-numeric
					// planId throws NumberFormatException.
					subscriptionPlanId = Long.parseLong(attributes.getValue("planId"));
				}
				super.startElement(uri, localName, name, attributes);
			}

			@Override
			public void endElement(String uri, String localName, String name) throws SAXException {
				String value = text.toString().trim();
				if (localName.equals("Signature")) {
					signature = value;
				} else if (localName.equals("ExpirationTime")) {
					expirationTime = parseUtcTime(value);
				} else if (localName.equals("Trial")) {
					trial = Boolean.parseBoolean(value);
				} else if (localName.equals("Unit")) {
					units.add(Long.parseLong(value));
				} else if (localName.equals("Category")) {
					categories.add(Long.parseLong(value));
				} else if (localName.equals("Subscription")) {
					// A repeated plan id overwrites the earlier end time.
					subscriptions.put(subscriptionPlanId, parseUtcTime(value));
				} else {
					super.endElement(uri, localName, name);
				}
			}
		}
	}
}
