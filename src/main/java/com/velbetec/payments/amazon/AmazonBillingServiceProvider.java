/*
 * Acts as the shared provider for Amazon in-app purchases. doPurchase, or a button from
 * createPurchaseButton, records the plan, listener and session, then passes plan.billerPlanId to
 * F.a. AmazonPurchaseObserver routes callbacks back into handlePurchaseResponse and setUserId. A
 * SUCCESSFUL response goes to PurchaseVerifyTask, which waits in waitInitialize until setUserId
 * has supplied a user id and then reports the purchase to the server. The instance and its fields
 * are shared, so each new purchase overwrites the plan, listener and session that in-flight
 * callbacks read. verifyPayment needs doPurchase to have run first so that mSpinner and mCtx are
 * set.
 */
package com.velbetec.payments.amazon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.logging.Logger;
import app.ui.DialogUtils;
import billing.plans.PurchasePlan2;
import billing.plans.PurchaseService;

import com.amazon.inapp.purchasing.A;
import com.amazon.inapp.purchasing.F;
import com.amazon.inapp.purchasing.H;
import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.StringIds;

import java.net.SocketTimeoutException;

public class AmazonBillingServiceProvider extends BillingServiceProvider {
   
   private static final String TAG = "Amazon";
   /**
    * Created eagerly at class load, and getInstance returns this one object, so every field below
    * is shared by all callers.
    */
   private static final AmazonBillingServiceProvider mInstance = new AmazonBillingServiceProvider();
   
   public static final String PURCHASE_PLAN_KEY="PURCHASE_PLAN_KEY";
   public static final String LMS_SESSION_ID_KEY="LMS_SESSION_ID";
   public static final String USER_NAME_KEY="USER_NAME_KEY";

   public AmazonPurchaseObserver mObserver;

   ProgressDialog mSpinner;

   /**
    * Lock and condition for mUserId: initProvider clears the id, setUserId fills it and wakes
    * waiters, and waitInitialize blocks on it.
    */
   private Object mUserIdSync = new Object();
   private String mUserId = null;
   private Context mCtx = null;
   
   /**
    * These three are not passed along; handlePurchaseResponse and PurchaseVerifyTask read them
    * from here, so they hold whatever the most recent doPurchase or createPurchaseButton call
    * stored.
    */
   String mSessionId;
   PurchasePlan2 mPlan;
   PurchaseListener mListener;
   
   public static AmazonBillingServiceProvider getInstance() { return mInstance; }
   
   
   private void printReceipt (H receipt) {
      Logger.verbose (TAG, String.format (
            "Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
            receipt.a(), receipt.c(), receipt.d()));
   }
   
   

   /**
    * Callback which handles the purchase response
    */
   public void handlePurchaseResponse(A purchaseResponse) {
      // Only SUCCESSFUL goes on to server verification; ALREADY_ENTITLED is reported to the
      // listener as already purchased.
      switch(purchaseResponse.a()) {
      case SUCCESSFUL:
      {
         verifyPayment(purchaseResponse);
         break;
      }
      // INVALID_SKU and FAILED both end as a cancel rather than an error. A status with no case
      // here produces no listener callback at all.
      case INVALID_SKU:
      case FAILED:
      {
         mListener.onCancelled();
         break;
      }
      case ALREADY_ENTITLED:
      {
         mListener.onPurchaseError(PurchaseListener.PurchaseError.ALREADY_PURCHASED);
         break;
      }
      }
   }

   public void verifyPayment(A purchaseResponse) {
      H receipt = purchaseResponse.b();
      printReceipt(receipt);
      // Shown before the background task starts; PurchaseVerifyTask dismisses it whether
      // verification succeeds or fails.
      mSpinner.show();
      new PurchaseVerifyTask(this, mCtx, receipt).execute();
   }

   @Override
   public void doPurchase(Activity actx, PurchasePlan2 plan,
         PurchaseListener listener, String sessionId,
         String userId) {
      
      // "Start" the provider
      initProvider(actx);
      
      mPlan = plan;
      mListener = listener;
      mSessionId = sessionId;
      
      mSpinner=DialogUtils.createProgressDialog(0
         , actx
         , "",
         actx.getText(StringIds.purchase_spinner_text));
      
      F.a(plan.billerPlanId);
   }
   

   @Override
   public boolean initProvider(Context ctx) {
      
      // Each call builds a new observer, passes it to F.a and clears the user id, so
      // waitInitialize waits for the next setUserId, which AmazonPurchaseObserver calls from its
      // a(d_2) callback.
      mCtx = ctx;
         
         mObserver = new AmazonPurchaseObserver(ctx, this);
     F.a(mObserver);

      synchronized (mUserIdSync)
      {
         mUserId = null;

         F.c();
         return true;
      }
   }

   @Override
   public String getStoreUrlForApp(Context ctx) {
       return ctx.getString(StringIds.amazon_store_url_format, ctx.getPackageName());
   }

   void setUserId(String user)
   {
      synchronized (mUserIdSync)
      {
         mUserId = user;
         mUserIdSync.notifyAll();
      }
   }

   @Override
   public void waitInitialize() throws SocketTimeoutException {
      synchronized(mUserIdSync)
      {
         // Waits once, for up to 5000 ms, and returns at once if setUserId already ran. An
         // interrupt is logged and the method returns without throwing, so mUserId may still be
         // null.
         if(mUserId == null)
         {
            try
            {
               mUserIdSync.wait(5000L);
               if(mUserId == null) { throw new SocketTimeoutException(); } 
            }
            catch(InterruptedException e){ Logger.error(TAG, "Interrupted while waiting for user ID", e); }
         }
      }
   }

   @Override
   public String getUserId() { return mUserId; }

   @Override
   public boolean retryPurchase(String userId, String data) {
      // Expects three fields joined by @@. For example, "r1@@p2@@42" gives receiptId r1,
      // billerPlanId p2 and planId 42. Parsing happens outside the try, so fewer than three fields
      // or a non-numeric third field throws to the caller instead of returning false.
      String[] values = data.split ("@@");
      String receiptId  = values[0];
      String billerPlanId   = values[1];
      long planId = Long.parseLong(values[2]);

      try {
         return PurchaseService.notifyAmazonPurchaseDone(userId, receiptId, billerPlanId, planId);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return false;
   }



   @Override
   public View createPurchaseButton(Activity actx, PurchasePlan2 plan,
         PurchaseListener listener, String sessionId,
         String extraData, ViewGroup.LayoutParams params) {
      // Set here, and set again when the returned button's click reaches doPurchase through
      // PurchaseClickListener.
      mPlan = plan;
      mListener = listener;
      mSessionId = sessionId;
      
      Context ctx = actx.getApplicationContext();
      return (View) new PurchaseButtonFactory(this, ctx, params, plan, listener,
            sessionId, extraData).runAndWait(actx);
   }
}
