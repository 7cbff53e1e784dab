/*
 * Logs a user into the LMS and turns the XML reply into an AuthenticationResponse. Each login
 * method builds a POST request for a named service, adds only the parameters it has, executes it
 * and hands the reply text to AuthenticationResponse. The LmsResponse constructor parses that text
 * with AuthenticationHandler and throws LmsException for any code isError rejects, and the
 * subclass constructor then copies the values the handler collected into public final fields.
 */
package billing.plans;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * Opens a session with the LMS: by user name and password (the password of a guest is its
 * registration id), or by a Facebook access token.
 */
public class AuthenticationApi {
	private static final String TAG = AuthenticationApi.class.getSimpleName();

	public static AuthenticationResponse login(String username, String password) throws LmsException, IOException,
			SAXException {
		// Same as loginWithRegId without a registration id, so the request carries only username
		// and password.
		return loginWithRegId(username, password, null);
	}

	/**
	 * @param regId
	 *            the push registration id of the device; left out of the request when null.
	 */
	public static AuthenticationResponse loginWithRegId(String username, String password, String regId)
			throws LmsException, IOException, SAXException {
		ServiceRequest request = ServiceRequest.newPostRequestForService(TAG, "Login");
		request.addParameter("username", username);
		request.addParameter("password", password);
		if (regId != null) {
			request.addParameter("registration_id", regId);
		}
		return new AuthenticationResponse(request.execute());
	}

	/**
	 * @param sessionId
	 *            a session whose guest account the Facebook account takes over; may be null.
	 */
	public static AuthenticationResponse loginWithFacebook(String accessToken, String sessionId, String regId)
			throws LmsException, IOException, SAXException {
		ServiceRequest request = ServiceRequest.newPostRequestForService(TAG, "FacebookLogin");
		request.addParameter("access_token", accessToken);
		if (sessionId != null) {
			request.addParameter("session_id", sessionId);
		}
		if (regId != null) {
			request.addParameter("registration_id", regId);
		}
		return new AuthenticationResponse(request.execute());
	}

	/**
	 * Codes 1 (already registered), 3 and 20 (licence expired) come back as a session too.
	 */
	public static class AuthenticationResponse extends LmsResponse {

		/**
		 * Each field stays null when its element is missing from the reply, because the handler
		 * sets a field only when that element ends.
		 */
		public final String sessionId;
		public final String username;
		public final String sessionExpirationDate;
		public final String serverUtcTime;
		public final String unitsMetadataVersion;
		public final String licenseSignature;
		public final String remoteResourceKey;
		public final String remoteResourceSignature;
		public final String adProvider;
		public final String areaMetrics;
		public final ArrayList<String> supportedLanguages;

		public AuthenticationResponse(String message) throws LmsException, SAXException {
			super(message);
			// The cast holds because createHandler below returns an AuthenticationHandler, and by
			// this point the superclass constructor has finished the parse, so the handler's
			// fields are complete.
			AuthenticationHandler handler = (AuthenticationHandler) getHandler();
			sessionId = handler.sessionId;
			username = handler.username;
			sessionExpirationDate = handler.sessionExpirationDate;
			serverUtcTime = handler.serverUtcTime;
			unitsMetadataVersion = handler.unitsMetadataVersion;
			licenseSignature = handler.licenseSignature;
			remoteResourceKey = handler.remoteResourceKey;
			remoteResourceSignature = handler.remoteResourceSignature;
			adProvider = handler.adProvider;
			areaMetrics = handler.areaMetrics;
			// This is the handler's own list instance; it holds one entry per Language element in
			// reply order, and it is empty rather than null when there are none.
			supportedLanguages = handler.supportedLanguages;
		}

		@Override
		protected LmsHandler createHandler() {
			return new AuthenticationHandler();
		}

		@Override
		public boolean isError(int code) {
			// Runs inside the LmsResponse constructor, before this class's fields are set, so it
			// can rely only on the code it is given. For example, code 20 passes and the fields
			// are filled, while code 2 throws LmsException with code 2 and the SystemError text
			// when the reply has one.
			return code != 0 && code != 1 && code != 3 && code != 20;
		}

		private static class AuthenticationHandler extends LmsHandler {
			private String sessionId;
			private String username;
			private String sessionExpirationDate;
			private String serverUtcTime;
			private String unitsMetadataVersion;
			private String licenseSignature;
			private String remoteResourceKey;
			private String remoteResourceSignature;
			private String adProvider;
			private String areaMetrics;
			private ArrayList<String> supportedLanguages = new ArrayList<String>();

			@Override
			public void endElement(String uri, String localName, String name) throws SAXException {
				// LmsHandler.startElement clears the buffer at each element start, so it now holds
				// the text of the element that is ending; that text is trimmed for every field.
				String value = text.toString().trim();
				if (localName.equals("SessionId")) {
					sessionId = value;
				} else if (localName.equals("Username")) {
					username = value;
				} else if (localName.equals("SessionExpirationDate")) {
					sessionExpirationDate = value;
				} else if (localName.equals("ServerUtcTime")) {
					serverUtcTime = value;
				} else if (localName.equals("UnitsMetadataVersion")) {
					unitsMetadataVersion = value;
				} else if (localName.equals("LicenseSignature")) {
					licenseSignature = value;
				} else if (localName.equals("RemoteResourceKey")) {
					remoteResourceKey = value;
				} else if (localName.equals("RemoteResourceSignature")) {
					remoteResourceSignature = value;
				} else if (localName.equals("AdProvider")) {
					adProvider = value;
				} else if (localName.equals("AreaMetrics")) {
					areaMetrics = value;
				} else if (localName.equals("Language")) {
					supportedLanguages.add(value);
				} else {
					// Elements not read here go to LmsHandler, which picks up ResultCode and
					// SystemError.
					super.endElement(uri, localName, name);
				}
			}
		}
	}
}
