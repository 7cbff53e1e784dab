/*
 * Handles the purchase plans reply for SpWebService along the same lines as the banners reply. An
 * ok plan is cached as raw text and set app-wide. A non-ok plan or a request error restores the
 * cached copy. The service's listener is then told the outcome. notifySuccess and notifyFailure
 * both clear the listener afterwards, so each request reaches it at most once.
 */
package com.velbetec.speechtrainer.sp_base.web;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.sp_base.entities.PurchasePlan;
import com.velbetec.speechtrainer.util.NetworkHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class PurchasePlansCallback implements Callback<PurchasePlan> {

    final SpWebService service;

    PurchasePlansCallback(final SpWebService service) {
        this.service = service;
    }

    @Override
    public void success(final PurchasePlan purchasePlan, final Response response) {
        try {
            if (purchasePlan.isOk()) {
                // This raw response text from plansConverter is what loadCachedPlans later parses
                // with PurchasePlan.fromString.
                TrainerApplication.getDataStore().putString(SessionKey.PURCHASE_PLANS,
                        service.plansConverter.getResponseText());
                TrainerApplication.setPurchasePlan(purchasePlan);
                notifySuccess();
            } else {
                Logger.error(SpWebService.TAG, "Failed to fetch purchase plans. Server response logic error");
                loadCachedPlans();
                notifyFailure();
            }
        } catch (final Exception e) {
            // A thrown exception, including a null reply failing isOk, reports failure without
            // restoring the cached plans.
            final String stackTrace = NetworkHelper.stackTraceToString(e);
            Logger.error(SpWebService.TAG, String.format("Something went wrong when pulling the purchase plans" +
                    " -\nStack trace - %s", stackTrace));
            notifyFailure();
        }
    }

    @Override
    public void failure(final RetrofitError retrofitError) {
        loadCachedPlans();
        final String stackTrace = NetworkHelper.stackTraceToString(retrofitError);
        Logger.error(SpWebService.TAG, String.format("Something went wrong when pulling the purchase plans -" +
                "\nStack trace - %s", stackTrace));
        notifyFailure();
    }

    private void notifySuccess() {
        if (service.purchasePlansListener != null) {
            service.purchasePlansListener.onPurchasePlansRequestDone();
        }
        // The listener is cleared whether or not one was set, which ends notification for this
        // request.
        service.purchasePlansListener = null;
    }

    private void notifyFailure() {
        if (service.purchasePlansListener != null) {
            service.purchasePlansListener.onPurchasePlansRequestFailed();
        }
        service.purchasePlansListener = null;
    }

    private void loadCachedPlans() {
        final String fallbackData = TrainerApplication.getDataStore()
                .getString(SessionKey.PURCHASE_PLANS);
        // If nothing has been cached, the current plan is left untouched.
        if (fallbackData != null) {
            TrainerApplication.setPurchasePlan(PurchasePlan.fromString(fallbackData));
        }
    }
}
