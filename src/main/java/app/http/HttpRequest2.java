/*
 * Builds an HTTP request from a base URL, a method and query parameters, then opens an
 * HttpURLConnection and wraps it in an HttpResponse2. Parameters collected with addParam are
 * appended to the URL as a query string for every method, optionally URL-encoded with the chosen
 * charset. send then sets the method, one method-specific header, an optional User-Agent and any
 * stored headers before the response reads the reply. Setters must be called before send to take
 * effect.
 */
package app.http;

import app.logging.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpRequest2 {
    public static String DEFAULT_CHARSET = "UTF-8";

    /**
     * Pairs each HTTP verb with the header that carries the content type: GET sends it as Accept,
     * POST and PUT as Content-Type.
     */
    public enum Method {
        GET("GET", "Accept"), POST("POST", "Content-Type"), PUT("PUT", "Content-Type");
        private String methodName;
        private String headerName;

        Method(String methodName, String headerName) {
            this.methodName = methodName;
            this.headerName = headerName;
        }

        public String getMethodName() {
            return methodName;
        }

        public String getHeaderName() {
            return headerName;
        }
    }

    private String url;
    private Method method;
    private String charset;
    private boolean encodeParams;
    private Map<String, String> params;
    private Map<String, String> headers;
    private String contentType;
    private String userAgent;
    /**
     * Static, so setTag changes the log tag used by every instance.
     */
    private static String TAG = "a";

    public HttpRequest2(String url, Method method) {
        this(url, method, DEFAULT_CHARSET, true);
    }

    public HttpRequest2(String url, Method method, String charset, boolean encodeParams) {
        this.url = url;
        this.method = method;
        this.charset = charset;
        this.params = new HashMap<String, String>();
        this.headers = new HashMap<String, String>();
        this.encodeParams = encodeParams;
    }

    public HttpRequest2 addParam(String paramName, String paramValue) {
        params.put(paramName, paramValue);
        return this;
    }

    public HttpResponse2 send() throws IOException {
        StringBuilder sb = new StringBuilder(url);
        if (!params.isEmpty()) {
            sb.append("?");
            // HashMap iteration order decides parameter order in the query, not the order of
            // addParam calls.
            Iterator<String> keys = params.keySet().iterator();
            while (keys.hasNext()) {
                String paramName = keys.next();
                String paramValue = params.get(paramName);
                if (paramValue != null) {
                    if (encodeParams) {
                        // With the default UTF-8, a value 'a b&c' is sent as 'a+b%26c'; parameter
                        // names are never encoded.
                        sb.append(paramName).append("=").append(URLEncoder.encode(paramValue, charset));
                    } else {
                        sb.append(paramName).append("=").append(paramValue);
                    }
                }
                if (keys.hasNext()) {
                    sb.append("&");
                }
            }
        }

        String strUrl = sb.toString();
        Logger.debug(TAG, String.format("Send HTTP Request: %s", strUrl));
        URL url = new URL(strUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(this.method.getMethodName());

        // An empty or unset content type falls back to application/xml.
        String contentTypeVal = (contentType != null && contentType.length() > 0) ? contentType : "application/xml";
        conn.setRequestProperty(method.getHeaderName(), contentTypeVal);
        if (userAgent != null && userAgent.length() > 0)
            conn.setRequestProperty("User-Agent", userAgent);

        for (String headerName : headers.keySet()) {
            conn.setRequestProperty(headerName, headers.get(headerName));
        }

        // The response constructor reads the status, headers and body, so the connection is
        // disconnected only once it returns.
        HttpResponse2 response = new HttpResponse2(conn);
        conn.disconnect();
        return response;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setTag(String tag) {
        TAG = tag;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
