/*
 * Runs a service request over REST. fetchResponse builds a RestRequest for the full address,
 * copies the request's parameters into it and sends it with the configured method. It returns the
 * body, or throws HttpResponseException for any status outside 200–299.
 */
package app.rest2;

import app.logging.Logger;
import billing.plans.ServiceRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;

public class RestServiceTask extends ServiceRequest {
    private final RestRequest.HttpMethod httpMethod;

    /**
     * The service path is added to the end of the url before the request is built.
     */
    public RestServiceTask(String tag, String url, String servicePath, RestRequest.HttpMethod httpMethod) {
        super(tag, url, servicePath);
        this.httpMethod = httpMethod;
    }

    @Override
    protected String fetchResponse() throws HttpResponseException {
        RestRequest r = new RestRequest(this.getUrl() + this.getServicePath());
        for (NameValuePair p : this.getParameters()) {
            r.addParam(p.getName(), p.getValue());
        }
        // Network failures leave here as checked exceptions that RestRequest does not declare.
        r.send(httpMethod);
        String ret = r.getResponseBody();
        // For example, 404 throws with code 404 and its reason phrase, while 204 returns the body,
        // which is null when the response has no entity.
        if (r.getStatusCode() < 200 || r.getStatusCode() >= 300) {
            Logger.warning(tag, "Got an error code from REST server: " + r.getStatusCode() + ". Error message: " + r.getReasonPhrase());
            throw new HttpResponseException(r.getStatusCode(), r.getReasonPhrase());
        }
        Logger.verbose(tag, "REST service result:\n" + ret);
        return ret;
    }
}
