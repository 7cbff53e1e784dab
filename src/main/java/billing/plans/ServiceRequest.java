package billing.plans;

import android.os.SystemClock;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;

import app.rest2.RestRequest;
import app.rest2.RestServiceTask;
import app.logging.Logger;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * A class representing a request for a server-side service.
 */
public abstract class ServiceRequest {

	protected final String tag;

	private final ArrayList<NameValuePair> nameValuePairs;
	private final String url;
	private final String servicePath;

	protected ServiceRequest(String tag, String url, String servicePath) {
		this.tag = tag;
		this.url = url;
		this.servicePath = servicePath;

		this.nameValuePairs = new ArrayList<NameValuePair>();
	}

	/**
	 * Creates a new POST service request.
	 * 
	 * @param tag
	 *            for debugging and logging purposes.
	 * @param endpoint
	 *            service URL.
	 * @param servicePath
	 *            appended to the endpoint.
	 * @return a service request.
	 */
	public static ServiceRequest newPostRequest(String tag, String endpoint, String servicePath) {
		return new RestServiceTask(tag, endpoint, servicePath, RestRequest.HttpMethod.POST);
	}

	/**
	 * Creates a new POST service request.
	 * 
	 * @param tag
	 *            for debugging and logging purposes.
	 * @param service
	 *            relative service text path.
	 * @return a service request.
	 */
	public static ServiceRequest newPostRequestForService(String tag, String service) {
		// The service name is passed as the service path, which is appended to the endpoint.
		String endpoint = LmsContext.getSession().getValue() + "/services/velbetec_rest/";
		return newPostRequest(tag, endpoint, service);
	}

	/**
	 * Creates a new GET service request.
	 * 
	 * @param tag
	 *            for debugging and logging purposes.
	 * @param endpoint
	 *            service URL.
	 * @param servicePath
	 *            appended to the endpoint.
	 * @return a service request.
	 */
	public static ServiceRequest newGetRequest(String tag, String endpoint, String servicePath) {
		return new RestServiceTask(tag, endpoint, servicePath, RestRequest.HttpMethod.GET);
	}

	/**
	 * Creates a new GET service request.
	 * 
	 * @param tag
	 *            for debugging and logging purposes.
	 * @param service
	 *            relative service text path.
	 * @return a service request.
	 */
	public static ServiceRequest newGetRequestForService(String tag, String service) {
		// As with POST, the service name is passed as the service path.
		String endpoint = LmsContext.getSession().getValue() + "/services/velbetec_rest/";
		return newGetRequest(tag, endpoint, service);
	}

	/**
	 * Fetches the response from the server-side service.
	 * 
	 * @return the server-side response.
	 */
	protected abstract String fetchResponse() throws IOException;

	
	private String getTrimmedResponse() throws IOException {
		String result = fetchResponse();
		return (result != null) ? result.trim() : result;
	}
	
	/**
	 * Executes the service call, and returns the result, after trimming its leading and trailing spaces.
	 * If the call fails quickly, it is retried once after a short pause.
	 * 
	 * @return the trimmed result. Remember to parse it, since its an XML (probably).
	 * @throws IOException
	 */
	public final String execute() throws IOException {
		
		long timeInit;
		
		timeInit = SystemClock.elapsedRealtime();
		try {
			return getTrimmedResponse();
		} catch ( IOException e ) {
			long timeElapsed = SystemClock.elapsedRealtime() - timeInit;
			// Only failures within one second are retried, once; a slow failure is rethrown right
			// away, and the retry's own IOException goes to the caller.
			if (timeElapsed < 1000L) {
				Logger.info(tag, "It seems the network error was quick. Let's sleep a bit (maybe it was a g3<->WiFi switch), and try again."); 
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e1) {
					// The interrupt is logged only; the interrupt flag is not restored and the
					// retry still runs.
					e1.printStackTrace();
				}

				// The host lookup only logs the result; a failed lookup does not stop the retry.
				try {
					int hostStartIdx = 0;
					final String protocolPrefix = "://";
					int protocolPrefixIdx = url.indexOf(protocolPrefix);
					if (protocolPrefixIdx >= 0) {
						hostStartIdx = protocolPrefixIdx + protocolPrefix.length();
					}

					final char endingChar = '/';
					int endIndx = url.indexOf(endingChar, hostStartIdx);
					if (endIndx < 0) {
						endIndx = url.length(); // no ending slash, so assume it ends with the URL
					}

					String host = url.substring(hostStartIdx, endIndx);
					InetAddress inetAdress = InetAddress.getByName(host);
					Logger.info(tag, "Resolved %s to %s", url, inetAdress.toString());
				} catch (UnknownHostException e1) {
					Logger.error(tag, "Was unable to resolved %s", url);
					Logger.logException(tag, e1);
				}

				return getTrimmedResponse();
			} else {
				throw e;
			}
		}
	}

	/**
	 * Adds a parameter to be posted to the server-side service.
	 * 
	 * @param name
	 *            of the parameter.
	 * @param value
	 *            of the parameter.
	 */
	public void addParameter(String name, String value) {
		nameValuePairs.add(new BasicNameValuePair(name, value));
	}

	/**
	 * @return a collection containing the request parameters.
	 */
	protected Collection<NameValuePair> getParameters() {
		return nameValuePairs;
	}

	/**
	 * @return the service path appended to the URL
	 */
	protected String getServicePath() {
		return servicePath;
	}
	
	/**
	 * @return a URL to fetch data from.
	 */
	protected String getUrl() {
		return url;
	}

}
