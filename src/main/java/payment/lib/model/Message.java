/*
 * A payment record that lives in the messages table and moves through the SMS billing flow.
 * Builder turns a service and one of its price profiles into a new record with a random code.
 * persist inserts it the first time and afterwards updates the row whose id that insert returned.
 * fromCursor and findPaid read rows back using the same column names persist writes, so a column
 * renamed in one place must be renamed in all three. notifyResult and reportFinished turn a status
 * into the broadcast that MpUtils sends, and only once the app has switched broadcasts on.
 */
package payment.lib.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.security.SecureRandom;

import mobilepay.lib.DeviceInfo;
import mobilepay.lib.StorageUtils;
import mp.MpUtils;
import mp.StatusUpdateService;

/**
 * One payment: what is bought at which price, the SMS that pays it ("KEYWORD CODE" to the price's
 * short code), and its billing status (0 canceled, 1 pending, 2 paid, 3 failed). It is kept in
 * the library's database. An SMS confirming it contains "PAID CODE", one refusing it "FAILED CODE".
 */
public class Message {
    /**
     * Row id: 0 until the first successful insert, -1 after a failed one; any value above 0 makes
     * persist update instead of insert.
     */
    private long id;
    private String serviceId;
    private String serviceSecret;
    private String productName;
    private int productType;
    private String userId;
    private String code;
    private String priceAmount;
    private String priceCurrency;
    private String priceCode;
    private String creditName;
    private String creditAmount;
    private String recipient;
    private String keyword;
    private String confirmationPattern;
    private String failurePattern;
    private int doubleOptIn;
    private String continueKeyword;
    private String continueMessage;
    private long timeout;
    /**
     * Billing status as listed above; a built payment starts at 0 until setStatus is called.
     */
    private int status;
    private String error;
    /**
     * Milliseconds since the epoch at build time; findPaid and MessageQueue order rows by it.
     */
    private long createdAt;

    /** Makes a new payment of a service's price. */
    public static class Builder {
        private final ServiceInfo service;
        private PriceProfile price;
        private String deviceId;
        private String productName;
        private int productType;
        private String customAmount;
        private String customCurrency;
        private String code;

        public Builder(ServiceInfo service) {
            this.service = service;
        }

        /**
         * The profile is looked up in the service now, not at build time.
         */
        public Builder setPriceIndex(int index) {
            price = service.getPrice(index);
            return this;
        }

        public Builder setPrice(PriceProfile price) {
            this.price = price;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setProduct(String name, int type) {
            productName = name;
            productType = type;
            return this;
        }

        /** A price given by the app instead of the price profile's. */
        public Builder setCustomPrice(String amount, String currency) {
            customAmount = amount;
            customCurrency = currency;
            return this;
        }

        /** The code the billing server gave the payment; without it a new one is made. */
        public Builder setPaymentCode(String code) {
            this.code = code;
            return this;
        }

        /**
         * A price profile must be set even with a custom price, because the price code, credits,
         * short code and keywords always come from it; the custom amount and currency each replace
         * only the profile's own value.
         */
        public Message build() {
            Message m = new Message();
            m.serviceId = service.getId();
            m.serviceSecret = service.getSecret();
            m.productName = productName;
            m.productType = productType;
            // String.valueOf turns a null device id into the text "null", so payments built
            // without one all share the hash of that word.
            m.userId = StorageUtils.md5Hex(String.valueOf(deviceId));
            m.code = code != null ? code : newCode();
            m.priceAmount = customAmount != null ? customAmount : price.getAmount();
            m.priceCurrency = customCurrency != null ? customCurrency : price.getCurrency();
            m.priceCode = price.getCode();
            m.creditName = price.getCreditsName() != null ? price.getCreditsName() : service.getVirtualCreditName();
            m.creditAmount = price.scaleCredits();
            m.recipient = price.getShortcode();
            m.keyword = price.getKeyword();
            m.confirmationPattern = price.getProductId();
            m.failurePattern = price.getBillingKeyword();
            // With no opt-in short code the value is 0; otherwise a recurring price gives 3 and a
            // one-off price gives 1.
            m.doubleOptIn = TextUtils.isEmpty(price.getOptInShortcode()) ? 0 : price.isRecurring() ? 3 : 1;
            m.continueKeyword = price.getOptInMtPattern();
            m.timeout = service.getTimeout();
            m.createdAt = System.currentTimeMillis();
            return m;
        }

        /**
         * Five random bytes, each written as two upper-case hex digits, give a 10-character code:
         * bytes 0x0A, 0xFF, 0x00, 0x3C, 0x91 become "0AFF003C91", since %02X prints a negative
         * byte as its unsigned value.
         */
        private static String newCode() {
            byte[] bytes = new byte[5];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) sb.append(String.format("%02X", b));
            return sb.toString();
        }
    }

    private Message() {
    }

    /** The payment stored in the current row of the cursor. */
    static Message fromCursor(Cursor c) {
        Message m = new Message();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
        // cursor must carry all columns, as the null column lists in findPaid and MessageQueue
        // provide.
        m.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        m.serviceId = c.getString(c.getColumnIndexOrThrow("service_id"));
        m.serviceSecret = c.getString(c.getColumnIndexOrThrow("service_secret"));
        m.productName = c.getString(c.getColumnIndexOrThrow("product_name"));
        m.productType = c.getInt(c.getColumnIndexOrThrow("product_type"));
        m.userId = c.getString(c.getColumnIndexOrThrow("user_id"));
        m.code = c.getString(c.getColumnIndexOrThrow("code"));
        m.priceAmount = c.getString(c.getColumnIndexOrThrow("price_amount"));
        m.priceCurrency = c.getString(c.getColumnIndexOrThrow("price_currency"));
        m.priceCode = c.getString(c.getColumnIndexOrThrow("price_code"));
        m.creditName = c.getString(c.getColumnIndexOrThrow("credit_name"));
        m.creditAmount = c.getString(c.getColumnIndexOrThrow("credit_amount"));
        m.recipient = c.getString(c.getColumnIndexOrThrow("recipient"));
        m.keyword = c.getString(c.getColumnIndexOrThrow("keyword"));
        m.confirmationPattern = c.getString(c.getColumnIndexOrThrow("confirmation_pattern"));
        m.failurePattern = c.getString(c.getColumnIndexOrThrow("failure_pattern"));
        m.doubleOptIn = c.getInt(c.getColumnIndexOrThrow("double_opt_in"));
        m.continueKeyword = c.getString(c.getColumnIndexOrThrow("continue_keyword"));
        m.continueMessage = c.getString(c.getColumnIndexOrThrow("continue_message"));
        m.timeout = c.getLong(c.getColumnIndexOrThrow("timeout"));
        m.status = c.getInt(c.getColumnIndexOrThrow("status"));
        m.error = c.getString(c.getColumnIndexOrThrow("error"));
        m.createdAt = c.getLong(c.getColumnIndexOrThrow("created_at"));
        return m;
    }

    /** The stored paid payment of that product of the service, or null. */
    public static Message findPaid(SQLiteDatabase db, String serviceId, String productName) {
        // Status is bound as the text "2" (paid), and created_at DESC puts the newest row first,
        // so with several paid rows the latest one is returned.
        Cursor c = db.query("messages", null, "service_id = ? AND product_name = ? AND status = ?",
            new String[] {serviceId, productName, "2"}, null, null, "created_at DESC");
        try {
            return c.moveToFirst() ? fromCursor(c) : null;
        } finally {
            c.close();
        }
    }

    /** Stores the payment, or its changes when it was stored before; false when that failed. */
    public boolean persist(SQLiteDatabase db) {
        ContentValues v = new ContentValues();
        v.put("service_id", serviceId);
        v.put("service_secret", serviceSecret);
        v.put("product_name", productName);
        v.put("product_type", productType);
        v.put("user_id", userId);
        v.put("code", code);
        v.put("price_amount", priceAmount);
        v.put("price_currency", priceCurrency);
        v.put("price_code", priceCode);
        v.put("credit_name", creditName);
        v.put("credit_amount", creditAmount);
        v.put("recipient", recipient);
        v.put("keyword", keyword);
        v.put("confirmation_pattern", confirmationPattern);
        v.put("failure_pattern", failurePattern);
        v.put("double_opt_in", doubleOptIn);
        v.put("continue_keyword", continueKeyword);
        v.put("continue_message", continueMessage);
        v.put("timeout", timeout);
        v.put("status", status);
        v.put("error", error);
        v.put("created_at", createdAt);
        // An existing row counts as saved only when exactly one row changed, so a row deleted in
        // the meantime gives false and is not inserted again.
        if (id > 0) return db.update("messages", v, "_id = ?", new String[] {String.valueOf(id)}) == 1;
        // insert returns -1 on failure; id then stays non-positive, so isPersistent is false and
        // the next persist tries a fresh insert.
        id = db.insert("messages", null, v);
        return id > 0;
    }

    public boolean isPersistent() {
        return id > 0;
    }

    /** A payment that can be sent: it has a number, a keyword and a code. */
    public boolean isValid() {
        return !TextUtils.isEmpty(recipient) && !TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(code);
    }

    /** Before the SMS goes out: the status check is scheduled, so it goes on if the app is closed. */
    public void prepare(Context context) {
        StatusUpdateService.scheduleCheck(context);
    }

    /** The SMS text: the keyword, the payment's code, and the build tag when there is one. */
    public String getText(String sid) {
        // For keyword "PAY", code "0AFF003C91" and tag "x1" the text is "PAY 0AFF003C91 x1"; a
        // null or empty tag drops the last part.
        return keyword + " " + code + (TextUtils.isEmpty(sid) ? "" : " " + sid);
    }

    /** Tells the app's payment status receiver the payment's status, when the app asked for it. */
    public void notifyResult(Context context) {
        // Nothing is sent unless enablePaymentBroadcast was called before for this app.
        if (!MpUtils.isPaymentBroadcastEnabled(context)) return;
        Intent intent = new Intent(MpUtils.PAYMENT_STATUS_CHANGED);
        intent.putExtra("billing_status", status);
        intent.putExtra("credit_amount", creditAmount);
        intent.putExtra("credit_name", creditName);
        // Sent as text; a payment never stored yields "0", and one whose insert failed yields
        // "-1".
        intent.putExtra("message_id", String.valueOf(id));
        intent.putExtra("payment_code", code);
        intent.putExtra("price_amount", priceAmount);
        intent.putExtra("price_currency", priceCurrency);
        intent.putExtra("product_name", productName);
        intent.putExtra("service_id", serviceId);
        intent.putExtra("user_id", userId);
        MpUtils.sendPaymentBroadcast(context, intent);
    }

    /** Tells the app's payment status receiver that the payment screen closed without a payment. */
    public static void reportFinished(Context context, String serviceId, String productName, int productType) {
        if (!MpUtils.isPaymentBroadcastEnabled(context)) return;
        Intent intent = new Intent(MpUtils.PAYMENT_STATUS_CHANGED);
        // Reported as 0, the canceled status, with no code or price since no payment exists; the
        // user id comes from DeviceInfo, not from a built payment's hash.
        intent.putExtra("billing_status", 0);
        intent.putExtra("product_name", productName);
        intent.putExtra("product_type", productType);
        intent.putExtra("service_id", serviceId);
        intent.putExtra("user_id", DeviceInfo.getUserId(context));
        MpUtils.sendPaymentBroadcast(context, intent);
    }

    public long getMessageId() {
        return id;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceSecret() {
        return serviceSecret;
    }

    public String getProductName() {
        return productName;
    }

    public int getProductType() {
        return productType;
    }

    public String getUserId() {
        return userId;
    }

    public String getPaymentCode() {
        return code;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public String getPriceCode() {
        return priceCode;
    }

    public String getCreditName() {
        return creditName;
    }

    public String getCreditAmount() {
        return creditAmount;
    }

    public String getRecipient() {
        return recipient;
    }

    /**
     * Text an incoming SMS is checked for: code "0AFF003C91" gives "PAID 0AFF003C91".
     */
    public String getConfirmationKeyword() {
        return "PAID " + code;
    }

    public String getConfirmationPattern() {
        return confirmationPattern;
    }

    /**
     * Code "0AFF003C91" gives "FAILED 0AFF003C91".
     */
    public String getFailureKeyword() {
        return "FAILED " + code;
    }

    public String getFailurePattern() {
        return failurePattern;
    }

    /** 0 no double opt-in, 1 the carrier's question must be answered, 3 it may be. */
    public int getDoubleOptIn() {
        return doubleOptIn;
    }

    public String getContinueKeyword() {
        return continueKeyword;
    }

    /**
     * Changes only this object; it reaches the database on the next persist.
     */
    public void setContinueMessage(String continueMessage) {
        this.continueMessage = continueMessage;
    }

    /** Seconds the payment may take before it counts as pending. */
    public long getTimeout() {
        return timeout;
    }

    public int getStatus() {
        return status;
    }

    /**
     * setStatus and setError change only the object; persist stores the change and notifyResult
     * reports it, each only when called.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setError(String error) {
        this.error = error;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
