/*
 * Holds what the billing server said about one service and lets it survive a trip through an
 * Android Bundle: toBundle writes every field under prefixed keys, and the Bundle constructor
 * reads the same keys back. Prices are stored as one serializable list, while each action list is
 * stored as a count plus one sub-bundle per index, rebuilt through StorageUtils. The code that
 * reads the server's answer fills the fields through the setters, calls resetCountry to drop what
 * it read for a country that was not the phone's, and calls finish at the end. Card actions then
 * decide the billing type.
 */
package payment.lib.model;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import mobilepay.lib.StorageUtils;

/**
 * What the billing server says of one service for this phone's country and operator: its prices,
 * how it bills (0 SMS, 1 direct carrier billing, 3 web widget, 4 credit card), its texts, and the
 * actions of its carrier and card flows.
 */
public class ServiceInfo {
    /**
     * Prefixed to every key written and read here, so these entries stay apart from other keys of
     * a shared Bundle; both directions must use the same names or fields come back empty.
     */
    private static final String KEY = "com.fortumo.android.bundle.SI_";

    private final String id;
    private final String secret;
    /**
     * Not final because the Bundle constructor replaces this list with the one read from the
     * bundle.
     */
    private ArrayList<PriceProfile> prices = new ArrayList<PriceProfile>();
    private final List<Action> carrierActions = new ArrayList<Action>();
    private final List<Action> creditCardActions = new ArrayList<Action>();
    /**
     * Starts at 0 unless set; finish can change it to 4.
     */
    private int billingType;
    /**
     * On by default and given out by showPendingDialog.
     */
    private boolean pendingTextEnabled = true;
    private boolean sandbox;
    private boolean subscription;
    private boolean virtualCreditSales;
    private String virtualCreditName;
    private String vat;
    /**
     * Seconds, as setTimeout states; resetCountry puts back this same 60.
     */
    private long timeout = 60;
    private String unit;
    private String confirmationText;
    private String confirmationHtml;
    private boolean reverseButtons;
    private String website;
    private String phone;
    private String email;
    private String infoTextLocal;
    private String infoTextEnglish;
    private String legalTextLocal;
    private String legalTextEnglish;
    private String pendingTextLocal;
    private String pendingTextEnglish;
    private String footerText;
    private String footerTitle;
    private String footerUrl;
    private String altPaymentMethod;
    /**
     * Only when this is true does getSigningKey hand out encryptionKey.
     */
    private boolean encryptionEnabled;
    private String encryptionKey;

    /**
     * Everything except id and secret keeps its field default until a setter, the Bundle
     * constructor or finish changes it.
     */
    public ServiceInfo(String id, String secret) {
        this.id = id;
        this.secret = secret;
    }

    /** Restores a service written by toBundle. */
    public ServiceInfo(Context context, Bundle b) {
        // A missing key reads as null for strings and 0 or false for the rest, so a bundle without
        // a timeout gives 0 rather than 60, and one without pendingTextEnabled gives false rather
        // than true.
        this(b.getString(KEY + "id"), b.getString(KEY + "secret"));
        // Unchecked cast of what toBundle stored with putSerializable.
        prices = (ArrayList<PriceProfile>) b.getSerializable(KEY + "prices");
        billingType = b.getInt(KEY + "billingType");
        pendingTextEnabled = b.getBoolean(KEY + "pendingTextEnabled");
        sandbox = b.getBoolean(KEY + "sandbox");
        subscription = b.getBoolean(KEY + "subscription");
        virtualCreditSales = b.getBoolean(KEY + "virtualCreditSales");
        virtualCreditName = b.getString(KEY + "virtualCreditName");
        vat = b.getString(KEY + "vat");
        timeout = b.getLong(KEY + "timeout");
        unit = b.getString(KEY + "unit");
        confirmationText = b.getString(KEY + "confirmationText");
        confirmationHtml = b.getString(KEY + "confirmationHtml");
        reverseButtons = b.getBoolean(KEY + "reverseButtons");
        website = b.getString(KEY + "website");
        phone = b.getString(KEY + "phone");
        email = b.getString(KEY + "email");
        infoTextLocal = b.getString(KEY + "infoTextLocal");
        infoTextEnglish = b.getString(KEY + "infoTextEnglish");
        legalTextLocal = b.getString(KEY + "legalTextLocal");
        legalTextEnglish = b.getString(KEY + "legalTextEnglish");
        pendingTextLocal = b.getString(KEY + "pendingTextLocal");
        pendingTextEnglish = b.getString(KEY + "pendingTextEnglish");
        footerText = b.getString(KEY + "footerText");
        footerTitle = b.getString(KEY + "footerTitle");
        footerUrl = b.getString(KEY + "footerUrl");
        altPaymentMethod = b.getString(KEY + "altPaymentMethod");
        encryptionEnabled = b.getBoolean(KEY + "encryptionEnabled");
        encryptionKey = b.getString(KEY + "encryptionKey");
        // The count is read on each pass; a missing count reads as 0 and adds no action. With a
        // count of 2, the sub-bundles under the carrierAction0 and carrierAction1 keys are read.
        // Each action is built with this service, after all other fields above are set.
        for (int i = 0; i < b.getInt(KEY + "carrierActions"); i++) {
            carrierActions.add(StorageUtils.createAction(context, this, b.getBundle(KEY + "carrierAction" + i)));
        }
        // Same scheme as the carrier actions, with the creditCardAction keys and their own count.
        for (int i = 0; i < b.getInt(KEY + "creditCardActions"); i++) {
            creditCardActions.add(StorageUtils.createAction(context, this, b.getBundle(KEY + "creditCardAction" + i)));
        }
    }

    /**
     * Writes every field, secret and encryptionKey included, under the names the Bundle
     * constructor reads.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString(KEY + "id", id);
        b.putString(KEY + "secret", secret);
        // putSerializable needs the list and its PriceProfile elements to be serializable when the
        // bundle is written out.
        b.putSerializable(KEY + "prices", prices);
        b.putInt(KEY + "billingType", billingType);
        b.putBoolean(KEY + "pendingTextEnabled", pendingTextEnabled);
        b.putBoolean(KEY + "sandbox", sandbox);
        b.putBoolean(KEY + "subscription", subscription);
        b.putBoolean(KEY + "virtualCreditSales", virtualCreditSales);
        b.putString(KEY + "virtualCreditName", virtualCreditName);
        b.putString(KEY + "vat", vat);
        b.putLong(KEY + "timeout", timeout);
        b.putString(KEY + "unit", unit);
        b.putString(KEY + "confirmationText", confirmationText);
        b.putString(KEY + "confirmationHtml", confirmationHtml);
        b.putBoolean(KEY + "reverseButtons", reverseButtons);
        b.putString(KEY + "website", website);
        b.putString(KEY + "phone", phone);
        b.putString(KEY + "email", email);
        b.putString(KEY + "infoTextLocal", infoTextLocal);
        b.putString(KEY + "infoTextEnglish", infoTextEnglish);
        b.putString(KEY + "legalTextLocal", legalTextLocal);
        b.putString(KEY + "legalTextEnglish", legalTextEnglish);
        b.putString(KEY + "pendingTextLocal", pendingTextLocal);
        b.putString(KEY + "pendingTextEnglish", pendingTextEnglish);
        b.putString(KEY + "footerText", footerText);
        b.putString(KEY + "footerTitle", footerTitle);
        b.putString(KEY + "footerUrl", footerUrl);
        b.putString(KEY + "altPaymentMethod", altPaymentMethod);
        b.putBoolean(KEY + "encryptionEnabled", encryptionEnabled);
        b.putString(KEY + "encryptionKey", encryptionKey);
        // The count goes in first so the reader knows how many indexed sub-bundles follow.
        b.putInt(KEY + "carrierActions", carrierActions.size());
        for (int i = 0; i < carrierActions.size(); i++) {
            b.putBundle(KEY + "carrierAction" + i, carrierActions.get(i).toBundle());
        }
        b.putInt(KEY + "creditCardActions", creditCardActions.size());
        for (int i = 0; i < creditCardActions.size(); i++) {
            b.putBundle(KEY + "creditCardAction" + i, creditCardActions.get(i).toBundle());
        }
        return b;
    }

    /** Ends reading the server's answer: a service with card actions bills by credit card. */
    public void finish() {
        // Card actions override any earlier billing type: a service set to 1 that has one card
        // action ends as 4, while one with no card actions keeps its type.
        if (!creditCardActions.isEmpty()) billingType = 4;
    }

    /** Forgets what was read of a country that turned out not to be this phone's. */
    public void resetCountry() {
        // Empties the list in place. Id, secret, billing type, sandbox, subscription, unit,
        // virtual credit name, footer title and URL, encryption settings, pending switch and both
        // action lists are left as they were.
        prices.clear();
        virtualCreditSales = false;
        vat = null;
        timeout = 60;
        confirmationText = null;
        confirmationHtml = null;
        reverseButtons = false;
        altPaymentMethod = null;
        infoTextLocal = null;
        infoTextEnglish = null;
        legalTextLocal = null;
        legalTextEnglish = null;
        pendingTextLocal = null;
        pendingTextEnglish = null;
        footerText = null;
        website = null;
        phone = null;
        email = null;
    }

    public String getId() {
        return id;
    }

    public String getSecret() {
        return secret;
    }

    public void addPrice(PriceProfile price) {
        prices.add(price);
    }

    /**
     * Throws for an index outside 0 to getPriceCount() minus 1.
     */
    public PriceProfile getPrice(int index) {
        return prices.get(index);
    }

    public int getPriceCount() {
        return prices.size();
    }

    public void addCarrierAction(Action action) {
        carrierActions.add(action);
    }

    /**
     * Returns the list itself, so changes made by a caller show up in this service and in
     * toBundle.
     */
    public List<Action> getCarrierActions() {
        return carrierActions;
    }

    public void addCreditCardAction(Action action) {
        creditCardActions.add(action);
    }

    public List<Action> getCreditCardActions() {
        return creditCardActions;
    }

    public void setBillingType(int billingType) {
        this.billingType = billingType;
    }

    /**
     * Gives billingType; after finish this is 4 whenever card actions exist.
     */
    public int getPayType() {
        return billingType;
    }

    public void setPendingTextEnabled(boolean pendingTextEnabled) {
        this.pendingTextEnabled = pendingTextEnabled;
    }

    public boolean showPendingDialog() {
        return pendingTextEnabled;
    }

    public void setSandbox(boolean sandbox) {
        this.sandbox = sandbox;
    }

    public boolean isSandbox() {
        return sandbox;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public void setVirtualCreditSales(boolean virtualCreditSales) {
        this.virtualCreditSales = virtualCreditSales;
    }

    public boolean hasVirtualCredits() {
        return virtualCreditSales;
    }

    public void setVirtualCreditName(String virtualCreditName) {
        this.virtualCreditName = virtualCreditName;
    }

    public String getVirtualCreditName() {
        return virtualCreditName;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public String getVatText() {
        return vat;
    }

    /** Seconds a payment may take before it counts as pending. */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    /** The subscription period of the prices ("week", "month", ...). */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getSubscriptionPeriod() {
        return unit;
    }

    public void setConfirmationText(String confirmationText) {
        this.confirmationText = confirmationText;
    }

    public String getConfirmation() {
        return confirmationText;
    }

    public void setConfirmationHtml(String confirmationHtml) {
        this.confirmationHtml = confirmationHtml;
    }

    public String getCustomConfirmation() {
        return confirmationHtml;
    }

    public void setReverseButtons(boolean reverseButtons) {
        this.reverseButtons = reverseButtons;
    }

    public boolean isReverseButtonOrder() {
        return reverseButtons;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setInfoTextLocal(String infoTextLocal) {
        this.infoTextLocal = infoTextLocal;
    }

    public String getHelpLocal() {
        return infoTextLocal;
    }

    public void setInfoTextEnglish(String infoTextEnglish) {
        this.infoTextEnglish = infoTextEnglish;
    }

    public String getHelpEnglish() {
        return infoTextEnglish;
    }

    public void setLegalTextLocal(String legalTextLocal) {
        this.legalTextLocal = legalTextLocal;
    }

    public String getTermsLocal() {
        return legalTextLocal;
    }

    public void setLegalTextEnglish(String legalTextEnglish) {
        this.legalTextEnglish = legalTextEnglish;
    }

    public String getTermsEnglish() {
        return legalTextEnglish;
    }

    public void setPendingTextLocal(String pendingTextLocal) {
        this.pendingTextLocal = pendingTextLocal;
    }

    public String getPendingMessageLocal() {
        return pendingTextLocal;
    }

    public void setPendingTextEnglish(String pendingTextEnglish) {
        this.pendingTextEnglish = pendingTextEnglish;
    }

    public String getPendingMessage() {
        return pendingTextEnglish;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public String getFooterText() {
        return footerText;
    }

    public void setFooterTitle(String footerTitle) {
        this.footerTitle = footerTitle;
    }

    public String getFooterTitle() {
        return footerTitle;
    }

    public void setFooterUrl(String footerUrl) {
        this.footerUrl = footerUrl;
    }

    public String getFooterUrl() {
        return footerUrl;
    }

    public void setAltPaymentMethod(String altPaymentMethod) {
        this.altPaymentMethod = altPaymentMethod;
    }

    public String getAltButtonText() {
        return altPaymentMethod;
    }

    public void setEncryptionEnabled(boolean encryptionEnabled) {
        this.encryptionEnabled = encryptionEnabled;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    /** The key that card details are encrypted with, when the server turned encryption on. */
    public String getSigningKey() {
        // Gives null while encryption is off, even when a key was stored.
        return encryptionEnabled ? encryptionKey : null;
    }
}
