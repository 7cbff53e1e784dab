// Stand-in for the BlueVia client library's purchase result: a created payment's id, then its final status.
package lib.vendor.sdk.core.payment.model;

public class PurchaseResult {

    private final String paymentId;
    private PaymentState.Status status;
    private String statusInfo;

    public PurchaseResult(String paymentId, PaymentState.Status status) {
        this.paymentId = paymentId;
        this.status = status;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public PaymentState.Status getStatus() {
        return status;
    }

    public void setStatus(PaymentState.Status status) {
        this.status = status;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }

    /** A payment the operator knows of. */
    public boolean isValid() {
        return paymentId != null && status != null;
    }
}
