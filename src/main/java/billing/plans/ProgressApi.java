package billing.plans;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Exchanges the learner's progress with the LMS: reports of new sessions go up, and the progress
 * recorded since the last sync comes down as a Result holding LastSync, Category and Unit entries.
 */
public class ProgressApi {
	/**
	 * The simple class name goes with every request, so renaming this class changes what is sent.
	 */
	private static final String TAG = ProgressApi.class.getSimpleName();

	/**
	 * @param lastSync
	 *            the time of the last sync, 0 for all progress.
	 * @param fromTime
	 *            the earliest time of progress to include; null for no limit.
	 * @return the reply, checked to hold result code 0.
	 */
	public static String fetchProgressReport(String sessionId, long lastSync, Long fromTime) throws LmsException,
			IOException, SAXException {
		ServiceRequest request = ServiceRequest.newPostRequestForService(TAG, "GetProgress");
		request.addParameter("session_id", sessionId);
		request.addParameter("last_sync", Long.toString(lastSync));
		if (fromTime != null) {
			request.addParameter("from_time", fromTime.toString());
		}
		String responseStr = request.execute();
		// The reply is checked for code 0 and then returned unparsed; the caller reads LastSync,
		// Category and Unit from it.
		new LmsResponse.CheckedLmsResponse(responseStr);
		return responseStr;
	}

	/**
	 * @param report
	 *            the recorded events, as the session store writes them.
	 */
	public static void submitProgressReport(String sessionId, String report) throws LmsException, IOException,
			SAXException {
		ServiceRequest request = ServiceRequest.newPostRequestForService(TAG, "ReportProgress");
		request.addParameter("session_id", sessionId);
		request.addParameter("report", report);
		// Any result code but 0 throws, so a report counts as submitted only when this returns.
		new LmsResponse.CheckedLmsResponse(request.execute());
	}
}
