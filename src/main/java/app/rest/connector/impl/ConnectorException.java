/*
 * Connector failure that passes the code to the parent's bracketed message and also holds the code
 * and an input stream alongside it.
 */
package app.rest.connector.impl;

import app.rest.RestException;

import java.io.InputStream;

/**
 * Exceptions on connector operations
 *
 */
public class ConnectorException extends RestException {
    private final int code2;
    private final InputStream stream;

    public ConnectorException(String message, int code, InputStream stream) {
        super(message, code);
        this.code2 = code;
        this.stream = stream;
    }
}
