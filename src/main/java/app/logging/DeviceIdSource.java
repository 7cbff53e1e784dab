package app.logging;

/**
 * The LMS server address and the debug-log flag, read by the REST and logging code.
 */
public interface DeviceIdSource {

    boolean isDebugLogEnabled();

    String getValue();

}
