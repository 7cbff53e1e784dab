/*
 * Unpacks a payment result Intent into fields, reading each result extra once in the constructor;
 * of these values only the billing status has a getter.
 */
package mp;

import android.content.Intent;

public class PaymentResponse {
    
    private long messageId;
    private int billingStatus;
    private String productName;
    private int productType;
    private String paymentCode;
    private String userId;
    private String serviceId;
    private String creditAmount;
    private String creditName;
    private String priceCurrency;
    private String priceAmount;
    
    public PaymentResponse(Intent intent) {
        // Missing extras fall back to defaults: -1 for the message id, 0 for billing status and
        // product type, and null for each string extra, so a response built from an empty Intent
        // reports status 0.
        this.messageId = intent.getLongExtra("com.fortumo.android.result.MESSAGEID", -1L);
        this.billingStatus = intent.getIntExtra("com.fortumo.android.result.BILLINGSTATUS", 0);
        this.productName = intent.getStringExtra("com.fortumo.android.result.PRODUCT_NAME");
        this.productType = intent.getIntExtra("com.fortumo.android.result.PRODUCT_TYPE", 0);
        this.paymentCode = intent.getStringExtra("com.fortumo.android.result.PAYMENT_CODE");
        this.userId = intent.getStringExtra("com.fortumo.android.result.USER_ID");
        this.serviceId = intent.getStringExtra("com.fortumo.android.result.SERVICE_ID");
        this.creditAmount = intent.getStringExtra("com.fortumo.android.result.CREDIT_AMOUNT");
        this.creditName = intent.getStringExtra("com.fortumo.android.result.CREDIT_NAME");
        this.priceCurrency = intent.getStringExtra("com.fortumo.android.result.PRICE_CURRENCY");
        this.priceAmount = intent.getStringExtra("com.fortumo.android.result.PRICE_AMOUNT");
    }

    /**
     * Returns the value captured at construction; later changes to the Intent are not seen here.
     */
    public int getBillingStatus() {
        return this.billingStatus;
    }
}
