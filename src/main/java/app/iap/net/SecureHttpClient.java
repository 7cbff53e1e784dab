/*
 * Sends POST requests that each carry a fixed tsdk_security_param header, and reads the reply
 * either as UTF-8 text or as a decoded Bitmap. Each instance keeps one DefaultHttpClient and one
 * HttpContext holding a cookie store, so cookies set by one response go out with later calls on
 * the same object. Any status other than 200 becomes a ValidationException that carries the code.
 */
package app.iap.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import app.error.ValidationException;

public class SecureHttpClient {

	private HttpClient httpClient;

	/**
	 * Static, so every instance sends this same header value on both kinds of request.
	 */
	private static String securityParam = "YOUR_SECURITY_PARAM";

	private HttpContext httpContext;
	private CookieStore cookieStore;

	public SecureHttpClient() {
		httpClient = new DefaultHttpClient();
		this.httpContext = new BasicHttpContext();
		this.cookieStore = new BasicCookieStore();
		// Binding the store into the shared context lets cookies carry over between calls, for
		// example from the captcha fetch to the later purchase post made through the same client.
		this.httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	}

	/**
	 * Returns the whole response body as one string, closing the reader and the stream afterwards
	 * and ignoring any errors from those closes.
	 */
	public String postForText(String url) throws IOException, ValidationException {
		InputStreamReader isr = null;
		InputStream is = null;
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("tsdk_security_param",
					securityParam);
			HttpResponse httpResponse = httpClient.execute(httpPost,
					httpContext);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				throw new ValidationException("Bad http response", statusCode);
			}
			is = httpResponse.getEntity().getContent();
			isr = new InputStreamReader(is, "UTF-8");
			StringBuffer result = new StringBuffer();
			int i;
			// Reads one char at a time until read() returns -1 at end of stream; since the reader
			// decodes UTF-8, a multi-byte character arrives as one char.
			while ((i = isr.read()) != -1) {
				result.append((char) i);
			}
			return result.toString();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (Exception e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public Bitmap fetchBitmap(String url) throws IOException, ValidationException {
		BufferedInputStream bis = null;
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("tsdk_security_param",
					securityParam);
			HttpResponse httpResponse = httpClient.execute(httpPost,
					httpContext);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				throw new ValidationException("Bad http response", statusCode);
			}
			bis = new BufferedInputStream(httpResponse.getEntity().getContent());
			// decodeStream returns null instead of throwing when the body is not a decodable
			// image.
			return BitmapFactory.decodeStream(bis);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
