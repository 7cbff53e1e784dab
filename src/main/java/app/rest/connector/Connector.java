package app.rest.connector;

import app.rest.Validatable;
import app.rest.connector.impl.ConnectorException;
import app.rest.connector.impl.mode.ApiMode;
import app.rest.parser.OauthParams;
import app.rest.parser.ParseException2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Connector Interface. Implemented by all connectors, defines operations for
 * doing HTTP requests.
 *
 */

public interface Connector {
    /**
     * Returns the response body for the caller to close; entity may be sent as the request payload
     * and apiMode selects the target.
     */
    public InputStream open(String uri, Validatable entity, OauthParams oauthParams, ApiMode apiMode) throws ConnectorException, ParseException2, IOException;
    /**
     * Frees connection resources held by this connector.
     */
    public void close();
}
