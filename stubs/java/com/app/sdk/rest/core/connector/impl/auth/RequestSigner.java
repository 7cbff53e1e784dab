// Stand-in for the REST SDK's request signer, which signs a request before it is sent.
package com.app.sdk.rest.core.connector.impl.auth;

import org.apache.http.HttpRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public interface RequestSigner {

    void sign(DefaultHttpClient httpClient, HttpRequest httpRequest);
}
