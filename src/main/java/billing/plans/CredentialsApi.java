/*
 * Sends account calls to the LMS: registering, changing the credentials of a session's account,
 * and asking for a forgotten password. Each method posts one named service with its parameters and
 * parses the reply into a CredentialsResponse. The superclass constructor throws LmsException for
 * any code other than 0 or 1, and the subclass constructor then copies the Username and Password
 * values the handler read.
 */
package billing.plans;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Creates accounts, changes the credentials of a session's account and sends forgotten
 * passwords. Code 1 of Register means the account already exists with these credentials.
 */
public class CredentialsApi {
	private static final String TAG = CredentialsApi.class.getSimpleName();

	public static CredentialsResponse register(String username, String password, String email)
			throws LmsException, IOException, SAXException {
		ServiceRequest request = ServiceRequest.newPostRequestForService(TAG, "Register");
		request.addParameter("username", username);
		request.addParameter("password", password);
		request.addParameter("email", email);
		return new CredentialsResponse(request.execute());
	}

	/**
	 * Gives the account of the session the new user name (an e-mail) and password.
	 */
	public static CredentialsResponse changeCredentials(String sessionId, String username, String password)
			throws LmsException, IOException, SAXException {
		ServiceRequest request = ServiceRequest.newPostRequestForService(TAG, "ChangeCredentials");
		request.addParameter("session_id", sessionId);
		request.addParameter("username", username);
		request.addParameter("password", password);
		return new CredentialsResponse(request.execute());
	}

	public static CredentialsResponse forgotCredentials(String email) throws LmsException, IOException, SAXException {
		ServiceRequest request = ServiceRequest.newPostRequestForService(TAG, "ForgotPassword");
		request.addParameter("email", email);
		return new CredentialsResponse(request.execute());
	}

	public static class CredentialsResponse extends LmsResponse {

		public final String username;
		public final String password;

		public CredentialsResponse(String message) throws LmsException, SAXException {
			super(message);
			// The reply has already been parsed by the superclass constructor; both fields stay
			// null when the reply has no Username or Password element.
			CredentialsHandler handler = (CredentialsHandler) getHandler();
			username = handler.username;
			password = handler.password;
		}

		@Override
		protected LmsHandler createHandler() {
			return new CredentialsHandler();
		}

		@Override
		public boolean isError(int code) {
			// Code 1 passes as well as 0, so a caller has to read resultCode2 to tell an account
			// that already exists from a new one.
			return code != 0 && code != 1;
		}

		private static class CredentialsHandler extends LmsHandler {
			private String username;
			private String password;

			@Override
			public void endElement(String uri, String localName, String name) throws SAXException {
				if (localName.equals("Username")) {
					username = text.toString().trim();
				} else if (localName.equals("Password")) {
					// Unlike the user name, the password is not trimmed, so any whitespace around
					// it in the element remains part of the value.
					password = text.toString();
				} else {
					super.endElement(uri, localName, name);
				}
			}
		}
	}
}
