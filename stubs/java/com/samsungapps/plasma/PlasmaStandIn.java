// Stand-in for the Samsung Apps store behind Plasma: item groups with their items, the purchases made and the buyer's choice; it answers unpaid (the buyer backs out) until a test calls setPaid(true).
package com.samsungapps.plasma;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PlasmaStandIn {

    /** Status of a purchase the buyer backed out of. */
    public static final int STATUS_CANCELED = 1;
    /** Status of an item that is not in the group. */
    public static final int STATUS_ITEM_NOT_FOUND = 2;

    static final class Outcome {
        final int status;
        final Q ticket;
        final S purchase;

        Outcome(int status, Q ticket, S purchase) {
            this.status = status;
            this.ticket = ticket;
            this.purchase = purchase;
        }
    }

    private static final Map<String, Map<String, String>> groups = new HashMap<String, Map<String, String>>();
    private static final List<S> purchases = new ArrayList<S>();
    private static boolean paid;

    private PlasmaStandIn() {
    }

    /** An item of the store's item group. */
    public static synchronized void addItem(String itemGroupId, String itemId, String itemName) {
        Map<String, String> items = groups.get(itemGroupId);
        if (items == null) {
            items = new HashMap<String, String>();
            groups.put(itemGroupId, items);
        }
        items.put(itemId, itemName);
    }

    /** Whether the buyer pays on the purchase screen; until then every purchase is cancelled there. */
    public static synchronized void setPaid(boolean buyerPays) {
        paid = buyerPays;
    }

    /** The payment ids of the purchases made so far. */
    public static synchronized List<String> getPaymentIds() {
        List<String> ids = new ArrayList<String>();
        for (S purchase : purchases) {
            ids.add(purchase.f());
        }
        return ids;
    }

    static synchronized Outcome purchase(String packageName, String itemGroupId, String itemId, boolean testMode) {
        Map<String, String> items = groups.get(itemGroupId);
        if (items == null || !items.containsKey(itemId)) {
            return new Outcome(STATUS_ITEM_NOT_FOUND, null, null);
        }
        if (!paid) {
            return new Outcome(STATUS_CANCELED, null, null);
        }
        String paymentId = UUID.randomUUID().toString();
        String purchaseId = "TPMTID" + System.currentTimeMillis();
        Q ticket = new Q(testMode ? "https://plasma.example/test/verify" : "https://plasma.example/verify",
                packageName, itemId, paymentId, purchaseId);
        S purchase = new S(itemId, items.get(itemId), paymentId);
        purchases.add(purchase);
        return new Outcome(0, ticket, purchase);
    }
}
