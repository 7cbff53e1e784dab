/*
 * Receives the outcome of a purchase plans request from PurchasePlansCallback.
 */
package com.velbetec.speechtrainer.sp_base.web;

public interface PurchasePlansListener {
    void onPurchasePlansRequestFailed();

    void onPurchasePlansRequestDone();
}
