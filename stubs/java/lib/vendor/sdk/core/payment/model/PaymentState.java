// Stand-in for the BlueVia client library's payment state: a payment's status and its details.
package lib.vendor.sdk.core.payment.model;

public class PaymentState {

    public enum Status {
        PENDING, SUCCESS, FAILURE
    }

    private final Status status;
    private final String statusInfo;

    public PaymentState(Status status, String statusInfo) {
        this.status = status;
        this.statusInfo = statusInfo;
    }

    public Status getStatus() {
        return status;
    }

    public String getStatusInfo() {
        return statusInfo;
    }
}
