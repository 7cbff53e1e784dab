// Stand-in for the BlueVia client library's checkout request: the product's id and name.
package lib.vendor.sdk.core.payment.model;

public class CheckoutRequest {

    private final String productId;
    private final String productName;

    public CheckoutRequest(String productId, String productName) {
        this.productId = productId;
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }
}
