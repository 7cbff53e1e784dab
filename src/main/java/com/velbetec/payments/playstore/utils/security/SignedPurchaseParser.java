/*
 * Turns a signed store purchase payload into a list of PurchaseData records. parsePurchases parses
 * the JSON and reads either the single top-level order or each entry of an "orders" array. When a
 * signature is present, it asks PurchaseService to check the whole payload once. That one
 * verification result, and any exception it threw, is shared by every record built. A purchased
 * order that was not verified is downgraded to NOT_VERIFIED, unless its product id starts with
 * "android.test.".
 */
package com.velbetec.payments.playstore.utils.security;

import android.text.TextUtils;

import app.logging.Logger;
import billing.plans.LmsException;
import billing.plans.PurchasePlan2;
import billing.plans.PurchaseService;

import com.velbetec.payments.playstore.utils.PurchaseState;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class SignedPurchaseParser {

    /**
     * Immutable result for one order. error holds the exception from the shared verification call,
     * so it is the same object on every record from one parse, or null.
     */
    public static class PurchaseData {
        public final PurchaseState purchaseState;
        public final String notificationId;
        public final String productId;
        public final String orderId;
        public final long purchaseTime;
        public final String developerPayload;
        public final Exception error;

        public PurchaseData(PurchaseState purchaseState, String notificationId, String productId,
                String orderId, long purchaseTime, String developerPayload, Exception error) {
            this.purchaseState = purchaseState;
            this.notificationId = notificationId;
            this.productId = productId;
            this.orderId = orderId;
            this.purchaseTime = purchaseTime;
            this.developerPayload = developerPayload;
            this.error = error;
        }
    }

    /**
     * Returns null when data is null, when it is not valid JSON, or when any order lacks a
     * required field or has one of the wrong type. Otherwise it returns one entry per order.
     * publicKey and plan are only passed on to the verification call.
     */
    public static ArrayList<PurchaseData> parsePurchases(String data, String signature,
                                                         String publicKey, PurchasePlan2 plan) {
        if (data == null) {
            Logger.error("SPplaystore.utils.security.MB_Security", "data is null");
            return null;
        }
        Logger.debug("SPplaystore.utils.security.MB_Security", "signedData: " + data);
        boolean verified = false;
        JSONObject json;
        // Defaults to one so that a payload without an "orders" array is treated as a single order
        // held in the top-level object.
        int numTransactions = 1;
        JSONArray orders = null;
        try {
            json = new JSONObject(data);
            if (json.has("orders")) {
                orders = json.optJSONArray("orders");
                // optJSONArray gives null when "orders" is not an array, and then the top-level
                // object is read as the single order.
                if (orders != null) {
                    numTransactions = orders.length();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        Exception error = null;

        // If signature is empty, don't try to verify the purchase with the server
        if (!TextUtils.isEmpty(signature)) {
            Logger.debug("SPplaystore.utils.security.MB_Security", "signature: " + signature);
            // verified stays false when any of the three exceptions is caught. The exception is
            // kept in error and attached to every record instead of stopping the parse.
            try {
                verified = PurchaseService.notifyAndroidMarketPurchaseForPlan(publicKey, data, signature, plan);
            } catch (LmsException e) {
                error =e;
                Logger.debug("SPplaystore.utils.security.MB_Security", "signature does not match data.", e);
            } catch (IOException e) {
                error =e;
            } catch (SAXException e) {
                error =e;
            }
        }

        ArrayList<PurchaseData> purchases = new ArrayList<PurchaseData>();
        // With an empty "orders" array the loop does not run, and an empty list is returned.
        for (int i = 0; i < numTransactions; i++) {
            try {
                JSONObject object = orders != null ? orders.getJSONObject(i) : json;
                PurchaseState purchaseState = PurchaseState.fromCode( object.getInt( "purchaseState"));
                String productId = object.getString( "productId");
                long purchaseTime = object.getLong( "purchaseTime");
                // orderId falls back to an empty string, while notifyId and developerPayload stay
                // null when the key is absent.
                String orderId = object.optString( "orderId", "");
                String notifyId = null;
                if (object.has( "notificationId")) {
                    notifyId = object.getString( "notificationId");
                }

                String developerPayload = object.optString("developerPayload", null);

                // Is this a test product?
                boolean orderVerified = verified;
                if (productId.startsWith("android.test.")) {
                    orderVerified = true;
                }

                // Example: with no signature, verified is false, so an order with purchaseState
                // PURCHASED and productId "com.x.item" is recorded as NOT_VERIFIED, while
                // "android.test.purchased" keeps PURCHASED. Other states pass through unchanged.
                if (purchaseState == PurchaseState.PURCHASED && !orderVerified) {
                    purchaseState = PurchaseState.NOT_VERIFIED;
                }

                PurchaseData purchase = new PurchaseData(purchaseState, notifyId, productId, orderId,
                        purchaseTime, developerPayload, error);
                purchases.add(purchase);
            } catch (JSONException e) {
                Logger.debug("SPplaystore.utils.security.MB_Security", "JSON exception: ", e);
                // One malformed order discards the whole result, including orders already parsed.
                return null;
            }
        }
        return purchases;
    }

}
