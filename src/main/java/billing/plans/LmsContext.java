package billing.plans;

import app.logging.AppInfo;
import app.logging.DeviceIdSource;

/**
 * Where the LMS services are reached: the session gives the LMS address (getValue()), the
 * settings give the user agent and the API version. Both are set once by the application.
 */
public class LmsContext {

	/**
	 * Both fields stay null until their setter has run, and callers such as ServerConfig then
	 * fail.
	 */
	private static DeviceIdSource session;
	private static AppInfo settings;

	public static DeviceIdSource getSession() {
		return session;
	}

	public static void setSession(DeviceIdSource session) {
		LmsContext.session = session;
	}

	public static AppInfo getSettings() {
		return settings;
	}

	public static void setSettings(AppInfo settings) {
		LmsContext.settings = settings;
	}
}
