/*
 * Collects payment parameters through a fluent builder, checks them in build(), and turns the
 * finished request into an Intent that starts MpActivity. The builder's setters only store values,
 * with the product name passed through StorageUtils.sanitize. build() copies every builder field
 * into a new request and then rejects it if the service id or secret is empty, or if the product
 * type is 1 and the name is empty. toIntent then writes the copied fields out as Intent extras.
 */
package mp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import mobilepay.lib.StorageUtils;

public class PaymentRequest {
    private String serviceId;
    private String appSecret;
    private int productType;
    private String productName;
    private String displayString;
    /**
     * -1 is the no-logo default and 1 the credits multiplier default; the builder starts from the
     * same values, and the constructor overwrites these initialisers with whatever the builder
     * holds.
     */
    private int logoResourceId = -1;
    private double creditsMultiplier = 1;
    private String priceAmount;
    private String priceCurrency;

    private PaymentRequest(PaymentRequestBuilder builder) {
        this.serviceId = builder.serviceId;
        this.appSecret = builder.appSecret;
        this.productType = builder.productType;
        this.productName = builder.productName;
        this.displayString = builder.displayString;
        this.logoResourceId = builder.logoResourceId;
        this.creditsMultiplier = builder.creditsMultiplier;
        this.priceAmount = builder.priceAmount;
        this.priceCurrency = builder.priceCurrency;
    }

    /**
     * Package-visible entry point used by build(); the byte argument only selects this overload
     * and is never read.
     */
    PaymentRequest(PaymentRequestBuilder builder, byte ignored) {
        this(builder);
    }

    public Intent toIntent(Context context) {
        Intent intent = new Intent(context, MpActivity.class);
        intent.putExtra("com.fortumo.android.extra.DISPLAY_STRING", this.displayString);
        intent.putExtra("com.fortumo.android.extra.PRODUCT_NAME", this.productName);
        intent.putExtra("com.fortumo.android.extra.PRODUCT_TYPE", this.productType);
        intent.putExtra("com.fortumo.android.extra.CREDITS_MULT", this.creditsMultiplier);
        intent.putExtra("com.fortumo.android.extra.LOGO_RESOURCE_ID", this.logoResourceId);
        intent.putExtra("com.fortumo.android.extra.PRICE_AMOUNT", this.priceAmount);
        intent.putExtra("com.fortumo.android.extra.PRICE_CURRENCY", this.priceCurrency);

        // Both credentials travel together: if either one is empty, neither extra is written.
        if (!TextUtils.isEmpty(this.serviceId) && !TextUtils.isEmpty(this.appSecret)) {
            intent.putExtra("com.fortumo.android.extra.SERVICE_ID", this.serviceId);
            intent.putExtra("com.fortumo.android.extra.APP_SECRET", this.appSecret);
        }

        return intent;
    }

    public static class PaymentRequestBuilder {
        private String serviceId;
        private String appSecret;
        private int productType = 0;
        private String productName;
        private String displayString;
        private int logoResourceId = -1;
        private double creditsMultiplier = 1;
        private String priceAmount;
        private String priceCurrency;

        public PaymentRequestBuilder setService(String serviceId, String appSecret) {
            this.serviceId = serviceId;
            this.appSecret = appSecret;
            return this;
        }

        public PaymentRequestBuilder setType(int productType) {
            this.productType = productType;
            return this;
        }

        public PaymentRequestBuilder setProductName(String productName) {
            // Only the product name is sanitized; the display string and credentials are stored
            // exactly as given.
            this.productName = StorageUtils.sanitize(productName);
            return this;
        }

        public PaymentRequestBuilder setDisplayString(String displayString) {
            this.displayString = displayString;
            return this;
        }
        
        public PaymentRequest build() {
            // Checks run on the already-built request, so a failure throws IllegalStateException
            // and discards that object, while the builder keeps its values and can be corrected
            // and built again.
            PaymentRequest request = new PaymentRequest(this, (byte)0);
            if(TextUtils.isEmpty(request.serviceId))
                throw new IllegalStateException("No serviceId set");
            if(TextUtils.isEmpty(request.appSecret))
                throw new IllegalStateException("No in-app secret set");
            // Type 1 is the non-consumable case named in the message; any other type, including
            // the default 0, accepts an empty product name.
            if(request.productType == 1 && TextUtils.isEmpty(request.productName))
                throw new IllegalStateException("Payment is non-consumable but no valid product name was specified.");
            return request;
        }
    }
}
