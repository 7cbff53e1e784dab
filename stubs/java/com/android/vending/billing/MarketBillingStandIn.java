// Stand-in for the Android Market's old billing service: a product list, this device's orders and their notifications, answered with broadcasts and signed purchase data; the buyer backs out on the buy page (unpaid) until a test calls setPaid(true).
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bind it in a Robolectric run with
 * {@code shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND_ACTION).setPackage(STORE_PACKAGE), component, standIn)}.
 * Response codes are the ordinals 0 ok, 1 user cancelled, 4 item unavailable, 5 developer error.
 * Its broadcasts go to the app's package: RESPONSE_CODE (request_id, response_code), IN_APP_NOTIFY
 * (notification_id) and PURCHASE_STATE_CHANGED (inapp_signed_data, inapp_signature; SHA1withRSA
 * with a key made for this stand-in). Order states: 0 purchased, 1 cancelled, 2 refunded.
 */
public class MarketBillingStandIn extends IMarketBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";

    private static MarketBillingStandIn current;

    private final Context context;
    private final KeyPair keys;
    private final Map<String, String> products = new LinkedHashMap<String, String>();
    /** Orders by notification id, while their notification is not confirmed. */
    private final Map<String, JSONObject> notified = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    private final Map<Long, Bundle> purchaseRequests = new HashMap<Long, Bundle>();
    private long nextRequestId = 1;
    private boolean paid;

    public MarketBillingStandIn(Context context) throws Exception {
        this.context = context;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        current = this;
    }

    /** A product of the store's list. */
    public synchronized void addProduct(String productId, String title) {
        products.put(productId, title);
    }

    /** Whether the buyer pays on the buy page; until then every purchase is cancelled there. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public synchronized Bundle sendBillingRequest(Bundle request) {
        Bundle answer = new Bundle();
        String method = request.getString("BILLING_REQUEST");
        String packageName = request.getString("PACKAGE_NAME");
        if (request.getInt("API_VERSION") != 1 || packageName == null || method == null) {
            answer.putInt("RESPONSE_CODE", 5);
            return answer;
        }
        long requestId = nextRequestId++;
        // Always answers 0 for this check, whatever the app or device; the Android Market could
        // answer 3, billing unavailable, when billing is not supported.
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            answer.putInt("RESPONSE_CODE", 0);
            return answer;
        } else if ("REQUEST_PURCHASE".equals(method)) {
            if (!products.containsKey(request.getString("ITEM_ID"))) {
                answer.putInt("RESPONSE_CODE", 4);
                return answer;
            }
            purchaseRequests.put(requestId, request);
            Intent page = new Intent(context, MarketBuyPageStandIn.class).putExtra("request_id", requestId);
            answer.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, (int) requestId, page,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
            JSONArray found = new JSONArray();
            for (String notificationId : request.getStringArray("NOTIFY_IDS")) {
                if (notified.containsKey(notificationId)) {
                    found.put(notified.get(notificationId));
                }
            }
            sendPurchaseStateChanged(packageName, request.getLong("NONCE"), found);
        } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
            for (String notificationId : request.getStringArray("NOTIFY_IDS")) {
                notified.remove(notificationId);
            }
        } else if ("RESTORE_TRANSACTIONS".equals(method)) {
            JSONArray owned = new JSONArray();
            for (JSONObject order : orders) {
                if (packageName.equals(order.optString("packageName"))) {
                    owned.put(order);
                }
            }
            if (owned.length() > 0) {
                sendPurchaseStateChanged(packageName, request.getLong("NONCE"), owned);
            }
        } else {
            answer.putInt("RESPONSE_CODE", 5);
            return answer;
        }
        if (!"REQUEST_PURCHASE".equals(method)) {
            sendResponseCode(packageName, requestId, 0);
        }
        answer.putInt("RESPONSE_CODE", 0);
        answer.putLong("REQUEST_ID", requestId);
        return answer;
    }

    /** The buy page of a purchase request: the buyer pays (an order and its notification) or backs out. */
    static void checkout(long requestId) {
        MarketBillingStandIn store = current;
        synchronized (store) {
            Bundle request = store.purchaseRequests.remove(requestId);
            if (request == null) {
                return;
            }
            String packageName = request.getString("PACKAGE_NAME");
            if (!store.paid) {
                store.sendResponseCode(packageName, requestId, 1);
                return;
            }
            String notificationId = UUID.randomUUID().toString();
            JSONObject order = new JSONObject();
            try {
                // Every order made here starts and stays in state 0, purchased: this stub never
                // later cancels or refunds one, while the Android Market can send a
                // PURCHASE_STATE_CHANGED with state 1 or 2 for an earlier order.
                order.put("notificationId", notificationId).put("orderId", UUID.randomUUID().toString())
                        .put("packageName", packageName).put("productId", request.getString("ITEM_ID"))
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0);
                if (request.containsKey("DEVELOPER_PAYLOAD")) {
                    order.put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            store.orders.add(order);
            store.notified.put(notificationId, order);
            store.sendResponseCode(packageName, requestId, 0);
            store.context.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").setPackage(packageName)
                    .putExtra("notification_id", notificationId));
        }
    }

    private void sendResponseCode(String packageName, long requestId, int responseCode) {
        context.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(packageName)
                .putExtra("request_id", requestId).putExtra("response_code", responseCode));
    }

    private void sendPurchaseStateChanged(String packageName, long nonce, JSONArray found) {
        String data;
        try {
            data = new JSONObject().put("nonce", nonce).put("orders", found).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        context.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(packageName)
                .putExtra("inapp_signed_data", data).putExtra("inapp_signature", sign(data)));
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
}
