/*
 * Sends HTTP GET or form POST requests with timeouts, retries and gzip handling, and passes the
 * outcome to subclass hooks. A caller describes a call with a Request. executeRequest builds the
 * HTTP method, sends it through this instance's own client, wraps the reply in a Response2 and
 * passes it to onResponse before returning it. executeAsync runs the same method on an AsyncTask
 * worker and gives the result to deliverResult on the main thread. The lock on executeRequest
 * makes requests on one instance run one at a time, and currentRequest is shared with cancel so
 * another thread can abort the attempt in flight.
 */
package mobilepay.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public abstract class HttpRequester {
	/**
	 * Volatile so that cancel, running on another thread, sees the request executeRequest assigned
	 * last. It is replaced on every attempt.
	 */
	private volatile HttpRequestBase currentRequest;
    private HttpClient client;
    protected Context context;
   
    /**
     * Shared by all instances. When non-null it is set as the User-Agent header on every attempt;
     * when null this code sets no User-Agent.
     */
    public static String userAgent = null;

    /**
     * Each instance owns its client: HTTP/1.1, stale-connection checking off, 8192-byte socket
     * buffers and redirects followed. Timeouts are set per request in executeRequest, not here.
     */
    public HttpRequester(Context ctx) {
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpClientParams.setRedirecting(params, true);
        client = new DefaultHttpClient(params);
        this.context = ctx;
    }
    
    // Only the first four arguments are joined.
    protected static String joinAndDecode(String... args) {
        // Concatenates args[0] to args[3] with no separator and returns StorageUtils.md5Hex of
        // that text. Fewer than four arguments throw ArrayIndexOutOfBoundsException.
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < 4; i++)
            res.append(args[i]);
        return StorageUtils.md5Hex(res.toString());
    }

    public static Uri.Builder newUriBuilder(String url) {
    	DebugMode debugMode = Config.debugMode;
    	return Uri.parse(url).buildUpon();
    }

    /**
     * Runs on the calling thread and returns a Response2 holding a stream and status, or the last
     * IOException. The do-while always makes one attempt and retries only while retries <
     * retryCount - 1 and the error is not an ApiException whose isFatal() is true. With retryCount
     * 3, failures at retries 0 and 1 sleep and retry, and the failure at 2 ends with the error
     * response, so there are three tries. With retryCount 1 or less there is one try.
     */
    protected final synchronized Response2 executeRequest(Request req) {
    	// Only an exact, case-sensitive "POST" sends a form post; a null method or any other value
    	// becomes GET.
    	boolean usePost = req.method != null && req.method.equals("POST");
        Response2 response = null;
        int retries = 0;

        // Timeouts are set on the shared client params. Requests on one instance run one at a
        // time, so they apply only to this request.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), req.timeout);
        HttpConnectionParams.setSoTimeout(client.getParams(), req.timeout);
        
        // Connectivity is sampled once before the loop, so every retry sees the same snapshot.
        // With no active network, or a disconnected one, an attempt fails with ApiException -2
        // without reaching the client.
        ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        
        do {
        	if (usePost) {
                HttpPost post = new HttpPost(req.url);
            	// A null or empty map sends no body. Keys and values are read as Strings, so a map
            	// holding other types throws ClassCastException out of this method.
            	if (req.params != null && req.params.size() > 0) {
            		List<NameValuePair> qparams = new ArrayList<NameValuePair>(req.params.size());
                    for (Map.Entry<String, String> param : ((Map<String, String>) req.params).entrySet()) {
                    	NameValuePair bp = new BasicNameValuePair(param.getKey(), param.getValue());
                    	qparams.add(bp);
                    }
                    try {
	                    // If UTF-8 were refused, the error is reported and the POST is sent
	                    // without a body.
	                    UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(qparams, "UTF-8");
	                    post.setEntity(formEntity);
	                	StringBuilder sb = new StringBuilder();
            			String q = "";
	            		for (NameValuePair bp : qparams) {
	            			sb.append(q).append(bp.toString());
	            			q = "&";
	            		}
	            		DebugMode debugMode = Config.debugMode;
                    } catch (UnsupportedEncodingException e) {
                    	ErrorReporter.error("UTF8 is not supported for some reason.");
                    }
            	}
            	currentRequest = post;
        	} else {
            	if (req.params != null && req.params.size() > 0) {
            		// Parameters are appended after any query already in url. Uri.Builder
            		// percent-encodes each key and value before URI.create parses the result.
            		Uri.Builder builder = Uri.parse(req.url).buildUpon();
            	    for (Map.Entry<String, String> param : ((Map<String, String>) req.params).entrySet()) {
            	    	builder.appendQueryParameter(param.getKey(), param.getValue());
            	    }
            		String url = builder.build().toString();
            		HttpGet request = new HttpGet(URI.create(url));
            		currentRequest = request;
            	} else {
            		HttpGet request = new HttpGet(req.url);
            		currentRequest = request;

            	}
        	}
        	if (userAgent != null) {
        		currentRequest.setHeader("User-Agent", userAgent);
        	}

        	// gzip is always requested. The body is decompressed only when Content-Encoding equals
        	// "gzip" exactly; any other encoding reaches the caller as raw bytes.
        	currentRequest.setHeader("Accept-Encoding", "gzip");
            InputStream entityStream = null;
            HttpResponse httpResponse = null;
            try {
            	if (activeNetwork != null && activeNetwork.getState() != NetworkInfo.State.DISCONNECTED) {
        			StringBuilder sb = new StringBuilder();
        			sb.append("Firing ");
        			sb.append(usePost ? "POST" : "GET");
        			sb.append(" request to ");
        			sb.append(req.url);
        			DebugMode debugMode = Config.debugMode;
                	httpResponse = client.execute(currentRequest);
                } else {
                	DebugMode debugMode = Config.debugMode;
                	throw new ApiException(true, -2, "current data connectivity is in disconnected state");
                }
                
                Header contentEncoding = null;
                final HttpEntity entity = httpResponse.getEntity();
                if(entity != null) {
                	contentEncoding = entity.getContentEncoding(); 
                }
                final String name = "gzip";
                if(contentEncoding != null && name.equals(contentEncoding.getValue())) {
                	DebugMode debugMode = Config.debugMode;
                	// The decompressing stream, like the plain one, is left open; closing it
                	// belongs to onResponse or to whoever reads the returned Response2.
                	final GZIPInputStream gzipInputStream = new GZIPInputStream(entity.getContent());
                	response = new Response2(gzipInputStream, httpResponse.getStatusLine().getStatusCode(), httpResponse.getAllHeaders());
                } else {
                    if(entity != null) {
                        entityStream = entity.getContent();
                    }
                    response = new Response2(entityStream, httpResponse.getStatusLine().getStatusCode(), httpResponse.getAllHeaders());
                }

                httpResponse.getAllHeaders();
            	
                // onResponse runs inside the try, so an IOException thrown by a subclass that
                // rejects the reply counts as a failed attempt and can lead to a retry.
                onResponse(response);
                break;
            } catch (IOException e) {
                // Before retrying, the previous body is drained and closed and the request
                // aborted. Cleanup errors are swallowed, including the null reply left by a
                // connectivity failure. An interrupted sleep just retries sooner.
                if (retries < req.retryCount - 1 && !(e instanceof ApiException && ((ApiException)e).isFatal())) {
                	try {
                		httpResponse.getEntity().consumeContent();
                		httpResponse.getEntity().getContent().close();
                	} catch (Exception ignored) {}
                	currentRequest.abort();
                    try {
                        Thread.sleep(req.retryDelay);
                    } catch (InterruptedException e1) {
                    	
                    }
                } else {
                    // Replaces any response this attempt had already built, so callers get
                    // statusCode -1 and a null stream.
                    response = new Response2(e);
                	break;
                }
            }
        } while (retries++ < req.retryCount);

        return response;
    }

    /**
     * Called on the requesting thread, still holding the instance lock, after each completed HTTP
     * exchange. Throwing IOException turns that exchange into a failed attempt.
     */
    protected void onResponse(Response2 response) throws IOException {
    	DebugMode debugMode = Config.debugMode;
    }

    /**
     * Reached only through executeAsync, on the main thread, after executeRequest has returned.
     */
    protected void deliverResult(Response2 result) {
    }

    /**
     * A new AsyncTask is made per call. Because executeRequest is synchronized, two tasks on the
     * same instance still run one after the other, even on the thread pool.
     */
    public final void executeAsync(final Request req) {
        AsyncTask<Request, ?, Response2> task = new AsyncTask<Request, Object, Response2>() {
            @Override
            protected final Response2 doInBackground(Request... params) {
                return executeRequest(params[0]);
            }

            @Override
            protected final void onPostExecute(Response2 result) {
                deliverResult(result);
            }
        };
        // From API 11 on, plain execute() runs tasks one after another, so the thread pool lets
        // requests on different instances run at the same time.
        if (Build.VERSION.SDK_INT >= 11)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, req);
        else
            task.execute(req);
    }
    
    public void cancel() {
        // Aborts only the attempt currently running. Calling this before any request has started
        // does nothing.
        HttpRequestBase request = currentRequest;
        if (request != null)
            request.abort();
    }

    /**
     * Holds either a reply (stream, HTTP status, copied headers) or a failure (error set,
     * statusCode -1, no stream and no headers).
     */
    public final static class Response2 {
        public InputStream stream;
        public int statusCode;
        public IOException error;
        
        private String[] headerNames;
        private String[] headerValues;

        public Response2(IOException ioe) {
            this(null, -1, ioe, null);
        }

        private Response2(InputStream stream, int statusCode, IOException error, Header[] headers) {
            this.stream = stream;
            this.statusCode = statusCode;
            this.error = error;
            if (headers != null) {
            	headerNames = new String[headers.length];
            	headerValues = new String[headers.length];
            	for (int i = 0; i < headers.length; i++) {
            		headerNames[i] = headers[i].getName();
            		headerValues[i] = headers[i].getValue();
            	}
            }
        }
        
        public Response2(InputStream stream, int statusCode, Header[] headers) {
        	this(stream, statusCode, null, headers);
        }
        
        /**
         * Case-insensitive lookup that returns the value of the first header with that name. It
         * returns null for an empty name, for a header that is absent, and for failure responses.
         */
        public final String getHeader(String name) {
        	if (!TextUtils.isEmpty(name) && headerNames != null && headerValues != null && 
    			headerNames.length == headerValues.length) {

        		for (int i = 0; i < headerNames.length; i++) {
                	if (name.equals(headerNames[i]) || name.equalsIgnoreCase(headerNames[i])) {
                		return headerValues[i];
                	}
                }
        	}
        	return null;
        }
    }

    /**
     * timeout is in milliseconds and applies to both connecting and reading. retryDelay is the
     * pause in milliseconds between attempts. retryCount bounds the attempts as traced in
     * executeRequest.
     */
    public final static class Request {
    	protected String url;
        protected int retryCount;
        protected Map params;
        protected int timeout;
        protected int retryDelay;
        protected String method;

        /**
         * Up to three attempts, a 5000 ms timeout and 2000 ms between attempts.
         */
        public Request(String url) {
        	this(url, null, 3, 5000, 2000, "GET");
        }        
        
        /**
         * A single attempt with a 10000 ms timeout.
         */
        public Request(String url, byte nogp) {
        	this(url, null, 1, 10000, 2000, "GET");
        }

        public Request(String url, int retryCount, int timeout, int retryDelay) {
        	this(url, null, retryCount, timeout, retryDelay, "GET");
        }

        /**
         * params is a raw map whose keys and values must be Strings; null means no parameters.
         */
        public Request(String url, Map params, int retryCount, int timeout, int retryDelay,String method) {
            this.url = url;
            this.params = params;
            this.retryCount = retryCount;
            this.timeout = timeout;
            this.retryDelay = retryDelay;
            this.method = method;
        }        
    }
    
}
