package mobilepay.lib;

import android.os.Bundle;

import payment.lib.model.Action;

/** Sets the payment's outcome: status "success", "pending", "failed" or "canceled". */
public final class PaymentAction extends Action {
    private final String status;

    public PaymentAction(String name, String status) {
        super("payment", name);
        this.status = status;
    }

    public PaymentAction(Bundle data) {
        super("payment", data);
        this.status = data.getString("com.fortumo.android.bundle.STATUS");
    }

    @Override
    public Bundle toBundle() {
        Bundle b = super.toBundle();
        b.putString("com.fortumo.android.bundle.STATUS", status);
        return b;
    }

    /** The billing status it sets: 2 paid, 1 pending, 3 failed, 0 canceled. */
    public int getPaymentStatus() {
        // Case is ignored, so "SUCCESS" also gives 2.
        if ("success".equalsIgnoreCase(status)) return 2;
        if ("pending".equalsIgnoreCase(status)) return 1;
        if ("failed".equalsIgnoreCase(status)) return 3;
        // Any other status, null included, counts as canceled (0).
        return 0;
    }
}
