package oauth.signing;

import android.util.Log;

import app.rest.RestException;
import app.rest.connector.impl.HttpQueryParams;
import com.app.sdk.rest.core.connector.impl.auth.RequestSigner;
import com.app.sdk.rest.core.connector.impl.encoding.Base64Encoder;
import com.app.sdk.rest.oauth.token.OAuthToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.RequestLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * OAuth v1 request signer
 */
public class OAuthSigner implements RequestSigner {

	private String consumerKey;
	private String consumerSecret;
	private String token;
	private String tokenSecret;
	private HttpQueryParams additionalParams;
	private static final SecureRandom NONCE_RANDOM = new SecureRandom();

	public OAuthSigner(final String consumerKey, final String consumerSecret) throws RestException {
		this(consumerKey, consumerSecret, null);
	}

	public OAuthSigner(final String consumerKey, final String consumerSecret, final OAuthToken oauthToken) throws RestException {
		// Both consumer values are required. The token is optional and may be null.
		if(consumerKey!= null && consumerSecret!= null) {
			this.consumerKey = consumerKey;
			this.consumerSecret = consumerSecret;
			setToken(oauthToken);
		}
		else {
			throw new RestException("Consumer key and consumer secret cannot be null", -2);
		}
	}


	/**
	 * Parses response from the supplied input stream in URL query parameters format. It can be used as an utility for parsing oauth access/request_token
	 * responses
	 *
	 * @param stream
	 * @return parsed parameters in query parameters format
	 * @throws IOException
	 */
	public static HttpQueryParams parseStreamParams(InputStream stream) throws IOException {
		BufferedReader rd = new BufferedReader(new InputStreamReader(stream));
		StringBuilder responseString = new StringBuilder();
		String line;
		// Lines are joined without separators, since query-format responses are expected on one
		// line.
		while((line = rd.readLine())!= null) {
			responseString.append(line);
		}
		return parseQueryParams(responseString.toString());
	}

	/**
	 * Parses supplied string in URL query string format and puts parameters in query parameters object. Parameters are expected in format x=y separated
	 * with and symbol; a parameter without a value gets a null value.
	 *
	 * @param param
	 * @return HttpQueryParams representation of passed query
	 * @see HttpQueryParams
	 */
	public static HttpQueryParams parseQueryParams(final String param) {
		HttpQueryParams qp = new HttpQueryParams();
		if(param!= null && param.length()!= 0) {
			for(String s : param.split("\\&")) {
				int idx = s.indexOf('=');
				String key = null;
				String data = null;
				// A segment without '=' is stored with a null value, as the method doc states.
				if(idx < 0) {
					key = urlDecode(s);
				}
				else {
					key = urlDecode(s.substring(0, idx));
					data = urlDecode(s.substring(idx+1));
				}
				qp.put(key, data);
			}
		}
		return qp;
	}

	/**
	 * Sign scheme used by the signer.
	 *
	 * @return
	 */
	public static String getSignatureMethod() {
		return "HMAC-SHA1";
	}

	private String buildSigningKey(final String consumerSecret, final String tokenSecret) {
		String signingKey = null;
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(percentEncode(consumerSecret));
			// The ampersand is always present, even without a token secret: consumer secret "cs"
			// with no token gives the key "cs&".
			sb.append("&");
			if(tokenSecret!= null) {
				sb.append(percentEncode(tokenSecret));
			}
			signingKey = sb.toString();
		}
		catch(UnsupportedEncodingException e) {
			signingKey = "";
			Log.e("OauthInfo", e.getLocalizedMessage());
		}
		return signingKey;
	}

	private String normalizeParams(final HttpQueryParams params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		String[] p = new String[params.getKeys().size()];
		p = params.getKeys().toArray(p);
		// Keys are sorted so the signature base string does not depend on insertion order. The
		// sort uses String natural order on the raw, unencoded keys.
		Arrays.sort(p);
		for(int i = 0; i < p.length; i++ ) {
			String key = p[i];

			// oauth_signature and realm are never part of the signed parameter string, even when a
			// caller supplied them.
			if("oauth_signature".equals(key) || "realm".equals(key)) {
				continue;
			}
			if(i > 0) {
				result.append("&");
			}
			result.append(key);
			result.append("=");
			result.append(percentEncode(params.get(key)));
		}
		return result.toString();
	}

	/**
	 * Utility method that decodes transferred string, which is using utf-8 to encode request parameters
	 *
	 * @param s
	 *            string to decode
	 * @return decoded string
	 */
	public static String urlDecode(final String s) {
		try {
			// Null input decodes to the empty string rather than failing.
			if(s == null) { return ""; }
			return URLDecoder.decode(s, "UTF-8");
		}
		catch(java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Does signing on the passed request and query parameters
	 *
	 * @param request
	 * @param qp
	 * @return signature
	 */
	private String computeSignature(final HttpRequest request, final HttpQueryParams qp) {
		String sig = "";
		try {
			String signKey = buildSigningKey(consumerSecret, tokenSecret);
			SecretKeySpec spec = new SecretKeySpec(signKey.getBytes("UTF-8"), "HmacSHA1");

			// get an hmac_sha1 key from the raw key bytes
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(spec);

			String signatureBaseString = buildSignatureBaseString(request, qp);
			byte[] bytes = signatureBaseString.getBytes("UTF-8");

			// compute the hmac on input data bytes
			byte[] rawHmac = mac.doFinal(bytes);

			// trim drops any trailing whitespace or line breaks the encoder emits.
			sig = new String(Base64Encoder.encode(rawHmac)).trim();
			Log.d("OauthInfo", sig);
		}
		catch(GeneralSecurityException e) {
			Log.e("OauthInfo", e.getMessage());
		}
		catch(UnsupportedEncodingException e) {
			Log.e("OauthInfo", e.getMessage());
		}
		// On a crypto or encoding failure this returns an empty string, and the header is still
		// written with it.
		return sig;
	}

	public static String percentEncode(String str) throws UnsupportedEncodingException {
		StringBuilder encodedStr = new StringBuilder();
		for(int i = 0; i < str.length(); i++ ) {
			// Only unreserved characters stay literal. Every other character becomes '%' plus the
			// two-digit uppercase hex of each of its UTF-8 bytes, e.g. ' ' becomes %20.
			if(('0' <= str.charAt(i) && str.charAt(i) <= '9')
					|| ('A' <= str.charAt(i) && str.charAt(i) <= 'Z')
					|| ('a' <= str.charAt(i) && str.charAt(i) <= 'z')
					|| (str.charAt(i) == '-')
					|| (str.charAt(i) == '.')
					|| (str.charAt(i) == '_')
					|| (str.charAt(i) == '~')) {
				encodedStr.append(str.charAt(i));
			}
			else {
				int cp = str.codePointAt(i);
				for(byte b : new String(Character.toChars(cp)).getBytes("UTF-8")) {
					int v = b & 0xFF;
					encodedStr.append("%");
					encodedStr.append(v < 16 ? "0" : "").append(Integer.toHexString(v).toUpperCase());
				}
				i += Character.charCount(cp) - 1;
			}
		}
		return encodedStr.toString();
	}

	/***
	 * Builds the signature base string from the http method, url, and query parameters of the request
	 *
	 * @param request
	 * @param params
	 * @return signature base string
	 */
	private String buildSignatureBaseString(final HttpRequest request, final HttpQueryParams params) {

		String result = "";
		try {
			RequestLine requestLine = request.getRequestLine();
			StringBuilder sb = new StringBuilder();
			// The method is uppercased so "post" and "POST" sign the same.
			sb.append(requestLine.getMethod().toUpperCase()).append("&");
			String uri = request.getRequestLine().getUri();
			// The query string is cut from the base URI. Its parameters still enter the signature
			// through collectQueryParams.
			int questionMarkIndex = uri.indexOf('?');
			if(questionMarkIndex >= 0) {
				sb.append(percentEncode(uri.substring(0, questionMarkIndex)));
			}
			else {
				sb.append(percentEncode(uri));
			}
			// The normalized string is percent-encoded again as a whole, so its own '&' and '='
			// become %26 and %3D inside the base string.
			sb.append("&").append(percentEncode(normalizeParams(params)));
			result = sb.toString();
		}
		catch(UnsupportedEncodingException e) {
			result = "";
			Log.e("OauthInfo", e.getMessage());
		}
		return result;
	}

	/**
	 * Collects query parameters from the request
	 *
	 * @param request
	 * @param qp
	 */
	private void collectQueryParams(HttpRequest request, HttpQueryParams qp) {
		String uri = request.getRequestLine().getUri();
		int questionMarkIndex = uri.indexOf('?');
		if(questionMarkIndex >= 0) {
			qp.putAll(OAuthSigner.parseQueryParams(uri.substring(questionMarkIndex + 1)));
		}
	}

	private void addOAuthParams(HttpRequest request, HttpQueryParams qp) {
		if(additionalParams!= null) {
			// Additional parameters are added first and so are also part of the signed set.
			qp.putAll(additionalParams);
		}
		if(token!= null) {
			qp.put("oauth_token", token);
		}
		// A timestamp the caller already supplied is kept. Otherwise it is epoch seconds, e.g.
		// 1700000000123 ms gives "1700000000".
		if(!qp.getKeys().contains("oauth_timestamp")) {
			qp.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		}
		qp.put("oauth_consumer_key", consumerKey);
		qp.put("oauth_signature_method", getSignatureMethod());
		// A new nonce is drawn on every call, so signing the same request twice yields different
		// signatures.
		qp.put("oauth_nonce", String.valueOf(NONCE_RANDOM.nextLong()));
		qp.put("oauth_version", "1.0");
	}

	public void setAdditionalParams(HttpQueryParams additionalParams) {
		this.additionalParams = additionalParams;
	}

	public void setToken(final OAuthToken oauthToken) {
		if(oauthToken != null) {
			this.token  = oauthToken.getToken();
			this.tokenSecret = oauthToken.getTokenSecret();
		}
		else {
			// Clearing both fields together keeps a previous token secret from being used with no
			// token.
			this.tokenSecret = null;
		    this.token       = null;
		}
	}

	/**
	 * Adds authorization header that bears signature for the request
	 *
	 * @param request
	 */
	public void addAuthorizationHeader(HttpRequest request) {
		try {
			HttpQueryParams qp = new HttpQueryParams();
			// Order matters: query, form body, then OAuth fields are collected into one set. That
			// set feeds both the signature and the header values read below.
			collectQueryParams(request, qp);
			collectPostParams(request, qp);
			addOAuthParams(request, qp);
			String signature = computeSignature(request, qp);
			// write all
			StringBuilder sb = new StringBuilder();
			sb.append("OAuth ");
			if(token != null) {
				sb.append("oauth_token=\"" + token + "\", ");
			}
			if(qp.getKeys().contains("oauth_verifier")) {
				sb.append("oauth_verifier=\"" + qp.get("oauth_verifier") + "\", ");
			}
			if(qp.getKeys().contains("oauth_callback")) {
				sb.append("oauth_callback=\"" + qp.get("oauth_callback") + "\", ");
			}
			sb.append("oauth_consumer_key=\"" + consumerKey + "\", ");
			// The Base64 signature can contain '+', '/' and '=', so it is percent-encoded for the
			// header value.
			sb.append("oauth_signature=\"" + percentEncode(signature) + "\", ");
			sb.append("oauth_signature_method=\"" + getSignatureMethod() + "\", ");
			sb.append("oauth_timestamp=\"" + qp.get("oauth_timestamp") + "\", ");
			sb.append("oauth_nonce=\"" + qp.get("oauth_nonce") + "\", ");
			sb.append("oauth_version=\"1.0\" ");

			if(this.additionalParams != null) {
				for(String key : this.additionalParams.getKeys()) {
					// A key is skipped when its text already appears anywhere in the header so
					// far. This is a substring match, not an exact key comparison.
					if(!(sb.lastIndexOf(key) != -1)) {
						sb.append(", " + key + "=\"" + this.additionalParams.get(key) + "\"");
					}
				}
			}
			request.addHeader("Authorization", sb.toString());
		}
		catch(UnsupportedEncodingException e) {
			Log.e("OauthInfo", e.getMessage());
		}
	}

	/**
	 * Collects and adds post parameters as a query parameters for signing
	 *
	 * @param request
	 * @param qp
	 */
	protected void collectPostParams(HttpRequest request, HttpQueryParams qp) {
		String method = request.getRequestLine().getMethod();

		if(method.equals("POST")) {
			try {
				HttpPost post = (HttpPost)request;
				final HttpEntity entity = post.getEntity();
				if(entity != null) {
					String contentType = entity.getContentType() != null ? entity.getContentType().getValue() : null;
					// Only form-urlencoded bodies add parameters to the signature. Other POST
					// bodies are signed as if they had none.
					if(contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
						InputStream payload = entity.getContent();
						qp.putAll(parseStreamParams(payload));
					}
				}
			}
			catch(IOException e) {
				Log.e("OauthInfo", e.getMessage(), e);
			}
		}
	}

	/**
	 * Signing only adds the Authorization header. The client argument is not used.
	 */
	@Override
	public void sign(final DefaultHttpClient httpClient, final HttpRequest httpRequest) {
		addAuthorizationHeader(httpRequest);
	}

}
