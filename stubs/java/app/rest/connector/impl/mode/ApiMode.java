// Stand-in for the REST SDK's API mode, which a connector is handed as it is.
package app.rest.connector.impl.mode;

public interface ApiMode {
}
