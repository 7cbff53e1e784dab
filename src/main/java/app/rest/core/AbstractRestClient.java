/*
 * Base for REST clients that holds a connector, a parser component provider and an API mode, each
 * of which must be non-null at construction. A request hands the URI, the entity and a renderer
 * from the provider to the connector, then parses the returned stream with a controller from the
 * provider into a Validatable. Calling close releases the connector.
 */
package app.rest.core;

import android.content.Context;
import android.util.Log;

import app.rest.RestException;
import app.rest.Validatable;
import app.rest.connector.Connector;
import app.rest.connector.impl.ConnectorException;
import app.rest.connector.impl.mode.ApiMode;
import app.rest.parser.ComponentProvider;
import app.rest.parser.Controller;
import app.rest.parser.ParseException2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for all REST clients
 *
 */
public abstract class AbstractRestClient {
    protected final Connector connector;
    protected Context context;
    protected final ComponentProvider parserFactory;
    protected final ApiMode apiMode;
    protected final String apiKey;

    protected AbstractRestClient(Context context, String apiKey, Connector connector, ApiMode apiMode, ComponentProvider parserFactory) throws RestException {
        // Context and apiKey may be null; a missing mode, connector or provider fails with code
        // -2, so the message starts with "[-2] ".
        if (apiMode == null || connector == null || parserFactory == null) {
            throw new RestException("ApiMode, Connector, OauthParams and ParserFactory should not be null", -2);
        }
        this.context = context;
        this.apiMode = apiMode;
        this.parserFactory = parserFactory;
        this.connector = connector;
        this.apiKey = apiKey;
    }

    /**
     * Returns null without reading when no controller is given; otherwise the stream is closed
     * after parsing whether or not parse throws.
     */
    private Validatable parseEntity(Controller controller, InputStream stream) throws ParseException2, IOException {
        Log.d("AbstractRestClient", "Start parseEntity");
        if (controller == null) {
            return null;
        }
        try {
            return controller.parse(stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    protected static boolean isLiveEnvironment(Environment2 environment) {
        // Only the three real server environments count as live; each MOCK_ value gives false, as
        // does null.
        return environment == Environment2.LIVE || environment == Environment2.TEST || environment == Environment2.SANDBOX;
    }

    protected Validatable request(String baseUri, Validatable entity) throws ConnectorException, ParseException2, IOException {
        Log.d("AbstractRestClient", "Setting ImputStream");
        // The renderer fills the OauthParams position of open; a renderer and a controller are
        // requested from the provider on each call.
        InputStream stream = connector.open(baseUri, entity, parserFactory.createRenderer(), apiMode);
        try {
            return parseEntity(parserFactory.createController(), stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    public void close() {
        connector.close();
    }

    public enum Environment2 {
        LIVE, TEST, SANDBOX, MOCK_OK, MOCK_UNAUTHORIZED, MOCK_ERROR_IOEXCEPTION, MOCK_ERROR_HTTPEXCEPTION
    }
}
