// Stand-in for Samsung Apps' Plasma listener (obfuscated J): the answers to the item group's requests; status 0 is success.
package com.samsungapps.plasma;

import java.util.ArrayList;

public interface J {

    void onItemInformationListReceived(int transactionId, int status, ArrayList<l> itemList);

    void onPurchaseItemFinished(int transactionId, int status, S purchasedItem);

    void onPurchaseItemInitialized(int transactionId, int status, Q ticket);

    void onPurchasedItemInformationListReceived(int transactionId, int status, ArrayList<S> purchasedItems);
}
