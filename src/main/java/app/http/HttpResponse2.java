/*
 * Reads a finished HttpURLConnection into memory at construction: the status code, the charset
 * taken from Content-Type, the header map and the body text. Client-error codes 400 to 499 read
 * the error stream and every other code reads the normal input stream, both decoded through
 * readStream with the chosen charset. Afterwards the getters return only stored values and no
 * longer touch the connection.
 */
package app.http;

import android.text.TextUtils;

import app.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class HttpResponse2 {
    private String body = null;
    private int responseCode;
    private String charset = null;
    private Map<String, List<String>> headers = null;
    private final String TAG = HttpResponse2.class.getSimpleName();

    HttpResponse2(HttpURLConnection connection) throws IOException {
        this.responseCode = connection.getResponseCode();
        Logger.debug(TAG, "Connection is set. Http Response code is %s", String.valueOf(responseCode));
        String contentType = connection.getHeaderField("Content-Type");
        Logger.debug(TAG, "Server returned Content-Type: %s", contentType);
        // Example: 'text/html; charset=ISO-8859-1' loses its spaces, splits into 'text/html' and
        // 'charset=ISO-8859-1', and yields ISO-8859-1; a null, empty or exact 'text/plain' type
        // gives utf-8.
        if (!TextUtils.isEmpty(contentType) && !contentType.equals("text/plain")) {
            String[] values = contentType.replace(" ", "").split(";");
            for (String value : values) {
                String[] temp = value.split("=");
                if (temp[0].equalsIgnoreCase("charset")) {
                    charset = temp[1].trim();
                    break;
                }
            }
        } else {
            charset = "utf-8";
        }
        // Covers a Content-Type with no charset part, such as 'application/json'.
        if (charset == null || charset.trim().length() < 1) {
            charset = "utf-8";
        }

        if (responseCode >= 400 && responseCode < 500) {
            InputStream errorStream = connection.getErrorStream();
            // A 4xx reply with no error stream leaves an empty body rather than null.
            body = errorStream != null ? readStream(errorStream) : "";
            headers = connection.getHeaderFields();
            Logger.debug(TAG, "Line 60 - responseCode variable value is %s", String.valueOf(responseCode));
        } else if (charset != null) {
            body = readStream(connection.getInputStream());
            headers = connection.getHeaderFields();
        } else {
            Logger.debug(TAG, "This line should never be executed since charset value will never be null check HttpResponse file for other errors");
        }
    }

    private String readStream(InputStream in) throws IOException {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            if (charset != null) {
                reader = new BufferedReader(new InputStreamReader(in, charset));
            } else {
                reader = new BufferedReader(new InputStreamReader(in));
            }
            String line;
            // readLine strips line terminators and nothing re-adds them, so 'a\nb' becomes 'ab'.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                }
            }
        }
        return sb.toString();
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Returns null when no headers were stored or the name is absent.
     */
    public List<String> getHeader(String headerName) {
        if (headers != null && headers.containsKey(headerName))
            return headers.get(headerName);
        return null;
    }

    public String getBody() {
        return body;
    }
}
