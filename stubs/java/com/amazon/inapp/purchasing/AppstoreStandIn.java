// Stand-in for the Amazon Appstore behind F: its product list, this user's entitlements and the buyer's choice; it answers unpaid (the buyer backs out) until a test calls setPaid(true).
package com.amazon.inapp.purchasing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class AppstoreStandIn {

    private static final Map<String, String> products = new HashMap<String, String>();
    private static final Set<String> entitled = new HashSet<String>();
    private static final Map<String, String> receipts = new HashMap<String, String>();
    private static String userId = "amzn1.account." + UUID.randomUUID();
    private static boolean paid;

    private AppstoreStandIn() {
    }

    /** A product of the store's list: an entitlement ("ENTITLED") or a "SUBSCRIPTION". */
    public static synchronized void addProduct(String sku, String itemType) {
        products.put(sku, itemType);
    }

    /** Whether the buyer pays on the purchase screen; until then every purchase fails there. */
    public static synchronized void setPaid(boolean buyerPays) {
        paid = buyerPays;
    }

    /** The purchase token the store gave this user for the SKU, or null. */
    public static synchronized String getPurchaseToken(String sku) {
        return receipts.get(sku);
    }

    static synchronized String getUserId() {
        return userId;
    }

    static synchronized A purchase(String requestId, String sku) {
        String itemType = products.get(sku);
        if (itemType == null) {
            return new A(requestId, userId, A.RequestStatus.INVALID_SKU, null);
        }
        if (entitled.contains(sku)) {
            return new A(requestId, userId, A.RequestStatus.ALREADY_ENTITLED, null);
        }
        if (!paid) {
            return new A(requestId, userId, A.RequestStatus.FAILED, null);
        }
        String token = UUID.randomUUID().toString();
        // Every bought SKU stays owned, so buying a CONSUMABLE again gives ALREADY_ENTITLED,
        // unlike the real store.
        entitled.add(sku);
        receipts.put(sku, token);
        return new A(requestId, userId, A.RequestStatus.SUCCESSFUL,
                new H(itemType, token, sku, "SUBSCRIPTION".equals(itemType) ? "monthly" : null));
    }
}
