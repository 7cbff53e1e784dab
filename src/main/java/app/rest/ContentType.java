package app.rest;

/**
 * Defines the content type of a request
 *
 */
public enum ContentType {
    /**
     * Only names the formats; nothing shown maps them to header values.
     */
    APPLICATION_JSON, APPLICATION_XML, APPLICATION_URL_ENCODED
}
