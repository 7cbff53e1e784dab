// Stand-in for PayPal's invoice item (obfuscated h): name, id, prices and quantity.
package com.paypal.android.MEP;

import java.io.Serializable;
import java.math.BigDecimal;

public class h implements Serializable {

    private String name;
    private String id;
    private BigDecimal totalPrice;
    private BigDecimal unitPrice;
    private int quantity;

    /** Name. */
    public void b(String name) {
        this.name = name;
    }

    /** Id. */
    public void a(String id) {
        this.id = id;
    }

    /** Total price. */
    public void a(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    /** Unit price. */
    public void b(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    /** Quantity. */
    public void a(int quantity) {
        this.quantity = quantity;
    }

    BigDecimal total() {
        return totalPrice != null ? totalPrice : unitPrice.multiply(BigDecimal.valueOf(quantity));
    }
}
