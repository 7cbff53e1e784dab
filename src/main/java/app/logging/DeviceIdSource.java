package app.logging;

/**
 * A device identifier together with a validity check.
 */
public interface DeviceIdSource {

    boolean isInvalid();

    String getValue();

}
