// Stand-in for PayPal's payment (obfuscated i): currency, recipient, amounts, invoice and ids of one checkout.
package com.paypal.android.MEP;

import java.io.Serializable;
import java.math.BigDecimal;

public class i implements Serializable {

    private String currency;
    private String recipient;
    private BigDecimal subtotal;
    private int paymentType;
    private int paymentSubtype;
    private g_2 invoice;
    private String merchantName;
    private String description;
    private String customId;
    private String ipnUrl;

    /** Currency code. */
    public void a(String currency) {
        this.currency = currency;
    }

    public String a() {
        return currency;
    }

    /** The recipient's e-mail. */
    public void e(String recipient) {
        this.recipient = recipient;
    }

    public String f() {
        return recipient;
    }

    /** Subtotal. */
    public void a(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public BigDecimal j() {
        return subtotal;
    }

    /** Payment type. */
    public void b(int paymentType) {
        this.paymentType = paymentType;
    }

    public int h() {
        return paymentType;
    }

    /** Payment subtype. */
    public void a(int paymentSubtype) {
        this.paymentSubtype = paymentSubtype;
    }

    public int g() {
        return paymentSubtype;
    }

    /** Invoice. */
    public void a(g_2 invoice) {
        this.invoice = invoice;
    }

    /** Merchant name. */
    public void d(String merchantName) {
        this.merchantName = merchantName;
    }

    public String i() {
        return merchantName;
    }

    /** Description. */
    public void c(String description) {
        this.description = description;
    }

    public String e() {
        return description;
    }

    /** The merchant's own id of the payment. */
    public void b(String customId) {
        this.customId = customId;
    }

    public String b() {
        return customId;
    }

    /** The URL of the merchant's payment notifications, if set. */
    public String d() {
        return ipnUrl;
    }

    /** The invoice's total: the items' totals, or the subtotal without items. */
    BigDecimal total() {
        return invoice != null && !invoice.items().isEmpty() ? invoice.total() : subtotal;
    }
}
