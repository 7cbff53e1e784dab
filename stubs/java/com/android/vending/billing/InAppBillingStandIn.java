// Stand-in for Google Play's in-app billing service: a product list and this device's purchases in memory; it answers unpaid (the buyer backs out of the purchase screen) until a test calls setPaid(true).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bind it in a Robolectric run with
 * {@code shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND_ACTION).setPackage(STORE_PACKAGE), component, standIn)}.
 * Response codes: 0 ok, 1 user cancelled, 3 billing unavailable for the type, 5 developer error
 * (no product list asked for), 7 already owned. A paid purchase is signed (SHA1withRSA) with a key
 * made for this stand-in.
 */
public class InAppBillingStandIn extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";

    private final Context context;
    private final Map<String, String[]> products = new LinkedHashMap<String, String[]>();
    private final Set<String> owned = new HashSet<String>();
    private final KeyPair keys;
    private boolean paid;

    public InAppBillingStandIn(Context context) throws Exception {
        this.context = context;
        // Signatures use a key made here, not the app's Play license key, so checking them against
        // the app's published key fails.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    /** A one-time ("inapp") product of the store's list. */
    public synchronized void addProduct(String sku, String title, String price) {
        products.put(sku, new String[] {title, price});
    }

    /** Whether the buyer pays on the purchase screen; until then every purchase is cancelled there. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // The package is ignored, and "subs" gets 3 here, though Google Play supports
        // subscriptions from version 3 on.
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", 5);
            return answer;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            String[] product = products.get(sku);
            if (product != null && "inapp".equals(type)) {
                details.add(json("productId", sku, "type", type, "title", product[0], "price", product[1]).toString());
            }
        }
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        if (owned.contains(sku)) {
            answer.putInt("RESPONSE_CODE", 7);
            return answer;
        }
        // What the purchase screen hands back: the signed purchase when the buyer pays, else a cancel.
        Intent screen = new Intent(context, BuyScreenStandIn.class);
        if (paid) {
            JSONObject purchase = json("orderId", "GPA." + UUID.randomUUID(), "packageName", packageName,
                    "productId", sku, "developerPayload", developerPayload,
                    "purchaseToken", UUID.randomUUID().toString());
            try {
                purchase.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            String data = purchase.toString();
            screen.putExtra("RESPONSE_CODE", 0);
            screen.putExtra("INAPP_PURCHASE_DATA", data);
            screen.putExtra("INAPP_DATA_SIGNATURE", sign(data));
            owned.add(sku);
        } else {
            screen.putExtra("RESPONSE_CODE", 1);
        }
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    private String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(data.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }
}
