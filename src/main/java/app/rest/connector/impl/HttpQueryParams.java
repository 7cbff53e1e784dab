/*
 * Collects name-value pairs in a hash map and renders them as a URL query string, percent-encoding
 * every name and value in UTF-8 through URLEncoder. The map is unordered, so parameter order in
 * the built URL is not fixed.
 */
package app.rest.connector.impl;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

/**
 * Helper class for storing HTTP request parameters
 *
 */
public class HttpQueryParams {
    private HashMap<String, String> params = new HashMap<String, String>(10);

    private String encode(String value) throws UnsupportedEncodingException {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("HttpQueryParams", "UTF-8 not supported -- should not happen.  Using default encoding.", e);
            return URLEncoder.encode(value, "UTF-8");
        }
    }

    public String buildUrl(String baseUri) throws UnsupportedEncodingException {
        StringBuffer url = new StringBuffer(baseUri);
        url.append(baseUri.indexOf('?') >= 0 ? '&' : '?');
        int index = 0;
        for (String name : getKeys()) {
            if (index > 0) {
                url.append('&');
            }
            url.append(encode(name));
            url.append('=');
            url.append(encode(get(name)));
            index++;
        }
        return url.toString();
    }

    public Set<String> getKeys() {
        return params.keySet();
    }

    /**
     * Entries from the other set overwrite same-named entries already held here.
     */
    public void putAll(HttpQueryParams params) {
        this.params.putAll(params.params);
    }

    public void put(String name, String value) {
        // Pairs with a null name or value are dropped without notice; a repeated name replaces the
        // earlier value.
        if (name != null && value != null) {
            if (params.containsKey(name)) {
                params.remove(name);
            }
            params.put(name, value);
        }
    }

    public String get(String name) {
        return params.get(name);
    }
}
