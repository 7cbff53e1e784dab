/*
 * Builds and runs one HTTP request with the Apache client and keeps its status code, reason phrase
 * and body for the caller. Parameters are added with addParam, and send then picks the method: GET
 * carries them in the query string, POST in a form-encoded UTF-8 body, and PUT in both. execute
 * runs the built request on a fresh client with fixed timeouts and reads the body through
 * readStream. Checked exceptions leave send undeclared through sneakyThrow, so callers can get
 * IOException or ClientProtocolException without a throws clause.
 */
package app.rest2;

import android.text.TextUtils;

import app.logging.Logger;
import billing.plans.LmsContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpProtocolParams;

public class RestRequest {
    public enum HttpMethod {
        GET, POST, PUT
    }

    /**
     * Name/value pairs kept in insertion order; duplicates are kept and all of them are sent.
     */
    protected final ArrayList<NameValuePair> params;
    /**
     * Each entry is added to the request as a header in send.
     */
    protected final ArrayList<NameValuePair> headers;
    protected final String url;
    /**
     * statusCode, reasonPhrase and responseBody are set in execute; until a response arrives they
     * hold 0, null and null, and responseBody is not touched when the response has no entity.
     */
    protected int statusCode;
    protected String responseBody;
    protected String reasonPhrase;

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public RestRequest(String url) {
        this.url = url;
        params = new ArrayList<NameValuePair>();
        headers = new ArrayList<NameValuePair>();
    }

    public void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public void send(HttpMethod method) {
        try {
            String combinedParams = "";
            HttpRequestBase request = null;
            HttpEntityEnclosingRequestBase postEnclosed = null;
            switch (method) {
            case POST:
                request = new HttpPost(url);
                // POST keeps the url as given, and its parameters go only into the form body set
                // below.
                postEnclosed = (HttpPost) request;
                break;
            case PUT:
                if (!params.isEmpty()) {
                    for (NameValuePair p : params) {
                        // Pairs with an empty or null name or value are left out of the query
                        // string, though a PUT body still includes them.
                        if (!TextUtils.isEmpty(p.getName()) && !TextUtils.isEmpty(p.getValue())) {
                            String paramString = p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
                            // After the first pair is stored with its '?' the length is over 1, so
                            // later pairs are joined with '&'. For params a=1 and b='x y' the
                            // query becomes '?a=1&b=x+y': values are URL-encoded with a space as
                            // '+', while names are appended as given.
                            if (combinedParams.length() > 1)
                                combinedParams += "&" + paramString;
                            else
                                combinedParams = "?" + paramString;
                        }
                    }
                }
                // PUT gets the parameters twice: in the query string here and in the form body
                // below.
                request = new HttpPut(url + combinedParams);
                postEnclosed = (HttpPut) request;
                break;
            case GET:
            default:
                if (!params.isEmpty()) {
                    for (NameValuePair p : params) {
                        if (!TextUtils.isEmpty(p.getName()) && !TextUtils.isEmpty(p.getValue())) {
                            String paramString = p.getName() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
                            if (combinedParams.length() > 1)
                                combinedParams += "&" + paramString;
                            else
                                combinedParams = "?" + paramString;
                        }
                    }
                }
                request = new HttpGet(url + combinedParams);
                break;
            }
            // Logged after the request is built, so the logged URL includes any query string.
            Logger.verbose("SP_REST", "REST " + request.getMethod() + " URL:" + "\n" + String.valueOf(request.getURI()));
            // Only POST and PUT set postEnclosed, so a GET never gets a body.
            if (postEnclosed != null && !params.isEmpty()) {
                postEnclosed.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }
            for (NameValuePair h : headers) {
                request.addHeader(h.getName(), h.getValue());
            }
            // The user agent comes from the LmsContext settings and is set on each request.
            HttpProtocolParams.setUserAgent(request.getParams(), LmsContext.getSettings().getUserAgent());
            // execute runs the request and fills statusCode, reasonPhrase and responseBody.
            this.execute(request, url);
        } catch (Throwable t) {
            // Any Throwable, including the checked UnsupportedEncodingException URLEncoder can
            // raise, is rethrown with its type unchanged.
            throw sneakyThrow(t);
        }
    }

    /**
     * Runs the request on a new DefaultHttpClient and stores the status line and body. On
     * ClientProtocolException or IOException the client's connection manager is shut down and the
     * exception is rethrown. Any other exception also shuts it down and is replaced by an
     * IOException, so its type is lost.
     */
    private void execute(HttpUriRequest request, String url) {
        try {
            StringBuilder sb = new StringBuilder();
            // Parameters are logged in plain text, one 'name = value' per line.
            for (NameValuePair nvp : params) {
                sb.append(nvp.getName() + " = " + nvp.getValue() + "\n");
            }
            Logger.debug("SP_REST", "LMS request: %s\n%s", request.getURI(), sb.toString());
            // Timeouts are in milliseconds and linger is in seconds: 10 s to connect, 15 s between
            // reads, and up to 7 s linger on close.
            request.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, new Integer(10000));
            request.getParams().setParameter(CoreConnectionPNames.SO_LINGER, new Integer(7));
            request.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(15000));
            HttpClient client = new DefaultHttpClient();
            HttpResponse httpResponse;
            try {
                httpResponse = client.execute(request);
                statusCode = httpResponse.getStatusLine().getStatusCode();
                reasonPhrase = httpResponse.getStatusLine().getReasonPhrase();
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    responseBody = readStream(instream);
                    Logger.debug("SP_REST", "LMS response is: " + responseBody);
                    instream.close();
                }
            } catch (ClientProtocolException e) {
                client.getConnectionManager().shutdown();
                e.printStackTrace();
                throw e;
            } catch (IOException e) {
                client.getConnectionManager().shutdown();
                e.printStackTrace();
                throw e;
            } catch (Exception e) {
                client.getConnectionManager().shutdown();
                e.printStackTrace();
                throw new IOException("this is an excpetion in disguise (probabley networkOnMainThraed exception)");
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Empty lines are dropped and each kept line ends with the platform separator, so the body
     * never matches the raw bytes exactly. Read errors are rethrown to the caller.
     */
    private static String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        // The separator is appended after each kept line. For a body 'a\r\n\r\nb', readLine yields
        // 'a', '' and 'b', and the result is 'a', separator, 'b', separator.
        String newline = System.getProperty("line.separator");
        try {
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    sb.append(line);
                    sb.append(newline);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw sneakyThrow(e);
        } finally {
            try {
                // The stream is closed whether or not reading succeeded; a failure to close is
                // only printed.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable leaves unchanged while the compiler treats it
        // as unchecked. The RuntimeException return type only lets callers write 'throw
        // sneakyThrow(t)' so the compiler sees that path end.
        throw (T) thrown;
    }
}
