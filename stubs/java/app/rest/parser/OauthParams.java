// Stand-in for the REST SDK's OAuth parameters of a request; the connector is handed them as they are.
package app.rest.parser;

public interface OauthParams {
}
