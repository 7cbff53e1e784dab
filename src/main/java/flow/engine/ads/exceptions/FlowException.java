package flow.engine.ads.exceptions;

/**
 * Thrown when the flow definitions cannot be read or name a stage that does not exist.
 */
public class FlowException extends RuntimeException {

    public enum Reason {
        STAGE_NOT_FOUND
    }

    public FlowException(Reason reason) {
        // The message is the reason's name, e.g. "STAGE_NOT_FOUND".
        super(reason.name());
    }

    public FlowException(String message, Throwable cause) {
        super(message, cause);
    }
}
