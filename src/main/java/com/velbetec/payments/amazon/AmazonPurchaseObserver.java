/*
 * Receives Amazon purchasing callbacks, logs each one and forwards two of them to the owning
 * AmazonBillingServiceProvider. The A overload goes to handlePurchaseResponse, and the d_2
 * overload passes response.b() to setUserId, which releases any thread blocked in waitInitialize.
 * The B and j overloads only log.
 */
package com.velbetec.payments.amazon;

import android.content.Context;

import app.logging.Logger;

import com.amazon.inapp.purchasing.A;
import com.amazon.inapp.purchasing.B;
import com.amazon.inapp.purchasing.F;
import com.amazon.inapp.purchasing.a_2;
import com.amazon.inapp.purchasing.d_2;
import com.amazon.inapp.purchasing.j;

public class AmazonPurchaseObserver extends a_2 {
    private AmazonBillingServiceProvider provider;

   public AmazonPurchaseObserver (Context ctx, AmazonBillingServiceProvider client) {
      super (ctx);
       this.provider = client;
   }
   
   @Override
   public void a(A receipt) {
      Logger.debug("Amazon response", "onPurchaseResponse:");
      Logger.debug("Amazon response", "PurchaseRequestStatus:" + receipt.a());
      provider.handlePurchaseResponse(receipt);
   }
   
   @Override
   public void a(B response) {
      Logger.debug("Amazon response", "onPurchaseUpdatesResponse: " + response);
      Logger.debug("Amazon response", "PurchaseUpdatesRequestStatus:" + response.a());
      Logger.debug("Amazon response", "RequestID:" + response.b());
   }

   @Override
   public void a(d_2 response) {
      Logger.debug("Amazon response", "onGetUserIdResponse: " + response);
      Logger.debug("Amazon response", "RequestId:" + response.a());
      Logger.debug("Amazon response", "IdRequestStatus:" + response.c());
      // Supplies the user id that PurchaseVerifyTask waits for before it reports the purchase.
      provider.setUserId(response.b());
   }
   
   @Override
   public void a(j response) {
      Logger.debug("Amazon response", "onItemDataResponse:");
      Logger.debug("Amazon response", "ItemDataRequestStatus" + response.a());
      Logger.debug("Amazon response", "ItemDataRequestId" + response.b());
   }

   @Override
   public void a (boolean sandbox) {
      Logger.debug("Amazon response", "onSdkAvailable: isSandboxMode = " + sandbox);
      // Repeats the F.c() call made in initProvider, this time once this callback arrives.
      F.c();
   }
}
