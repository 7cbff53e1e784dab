/*
 * Reacts to the billing callbacks for one purchase plan. On success it records the purchase and
 * either flags the login screen for the next start or logs the user out. It then marks the session
 * for reauthentication, saves the speech engine and posts the screen's finishing work to the UI
 * thread. On errors or cancellation it logs an analytics event and posts dialogs or finishing work
 * to the UI thread. The silent flag and the license helper are passed into the runnables and
 * callbacks it creates.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.utilities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.velbetec.payments.PurchaseListener;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.player.DialogListener;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.main.SpMainActivity;
import com.velbetec.speechtrainer.sp_new_client.storage2.VelbeTecUtils;
import com.velbetec.speechtrainer.unit.builders.Category;
import app.tracking.event.Event;
import billing.plans.LmsException;
import billing.plans.PurchasePlan2;
import app.logging.Logger;

/**
 * A central class to handle purchase callbacks for a specific purchase (or category).
 */
public class PurchaseHandler implements PurchaseListener {
	/**
	 * Fixed item id of 1, sent with every analytics call this handler makes, whatever plan is
	 * bought.
	 */
	private static final Long ITEM_ID = 1L;
	PurchasePlan2 purchaseItem;
	Activity activity;
	private VelbeTecUtils licenseHelper;
	private boolean silent;
	/**
	 * Set to true only by the category constructor and left false by the other two.
	 */
	private boolean showProgress;
	// Set only when the handler was created for a category purchase
    private Category category;

	public PurchaseHandler(Activity activity, PurchasePlan2 purchaseItem) {
		// Delegates to the silent constructor with false, so showProgress stays false and category
		// stays null.
		this(activity, purchaseItem, false);
	}
	
	/**
     * Category purchasing constructor
     * 
     * @param activity
     * @param purchaseItem
     * @param category
     */
	public PurchaseHandler(Activity activity, PurchasePlan2 purchaseItem, Category category) {
		this.activity = activity;
		this.purchaseItem = purchaseItem;
		silent = false;
		showProgress = true;
		this.category = category;
		licenseHelper = new VelbeTecUtils(activity.getApplicationContext());
	}
	
	
    /**
     * Item purchasing constructor
     * 
     * @param activity
     * @param purchaseItem
     * @param silent
     */
	public PurchaseHandler(Activity activity, PurchasePlan2 purchaseItem,
			boolean silent) {
		this.activity = activity;
		this.purchaseItem = purchaseItem;
		this.silent = silent;
	  licenseHelper = new VelbeTecUtils(activity.getApplicationContext());

	}
	
	@Override
	public void onPurchaseStarted() {
	}

	@Override
	public void onSuccess() {
		Logger.info("PurchaseHandler", "Purchase successful - Cleaning up session and license details and re-pulling from server by reset");
		// Success is tracked before any session state changes, using the plan's title, biller plan
		// id and price.
		TrainerApplication.getAnalyticsTracker().trackPurchase(ITEM_ID, purchaseItem.title,purchaseItem.billerPlanId, purchaseItem.price, "Store");
		String username = TrainerApplication.getSpeechEngine().getUsername();
		// With the default username there is no account to log out, so a preference makes the
		// login screen appear next time. Commit writes the preference synchronously, before the
		// steps below run.
		if (TrainerApplication.getSpeechEngine().isUsernameDefault()) {
			Logger.info("PurchaseHandler", "Purchase successful - user did not login so next time app runs, show login screen");
			PreferenceManager
			.getDefaultSharedPreferences(activity.getApplicationContext())
			.edit()
			.putBoolean(SpMainActivity.showLoginKey, true)
			.commit();
			
			
		} else {
		  TrainerApplication.getSpeechEngine().logout();
		}
		
		
	    // The reauthentication flag is stored before the engine is saved and before the ready
	    // callback runs.
	    TrainerApplication.getDataStore().putBoolean(SessionKey.REAUTHENTICATE, true);
		
		TrainerApplication.getSpeechEngine().save();

		activity.runOnUiThread(new FinishActivityRunnable(this));
		
		TrainerApplication.runReadyCallback();
		
	}
	
	
	@Override
	public void onPurchaseError(PurchaseError error) {
		
		// Fields are copied into finals so the dialog callback receives the values held at the
		// moment of the error.
		final boolean isSilent = this.silent;
		final VelbeTecUtils helper = this.licenseHelper;

		if (error == PurchaseError.ALREADY_PURCHASED){
			TrainerApplication.getAnalyticsTracker().logPurchase(Event.AlreadyPurchased, this.purchaseItem.title, ITEM_ID);	
		} else if (error == PurchaseError.BILLING_UNAVAILABLE){
			TrainerApplication.getAnalyticsTracker().logPurchase(Event.BillingUnavailable, this.purchaseItem.title, ITEM_ID);
		}
		else if (error == PurchaseError.DEVELOPER_ERROR){
			TrainerApplication.getAnalyticsTracker().logPurchase(Event.DeveloperError, this.purchaseItem.title, ITEM_ID);
			
		}
		else if (error == PurchaseError.GENERAL_ERROR){
			TrainerApplication.getAnalyticsTracker().logPurchase(Event.GeneralError, this.purchaseItem.title, ITEM_ID);
			
		}
		else if (error == PurchaseError.ITEM_UNAVAILABLE){ 
			TrainerApplication.getAnalyticsTracker().logPurchase(Event.ItemUnavailable, this.purchaseItem.title, ITEM_ID);
		}
		else if (error == PurchaseError.USER_CANCELED){
			TrainerApplication.getAnalyticsTracker().logPurchase(Event.UserCanceled, this.purchaseItem.title, ITEM_ID);
		}
		else{
			TrainerApplication.getAnalyticsTracker().logPurchase(Event.FailedAtStore, this.purchaseItem.title, ITEM_ID);	
		}
		
		if (error == PurchaseError.ALREADY_PURCHASED){
			// The activity must implement DialogListener, or this cast throws ClassCastException.
			DialogListener listener = (DialogListener)this.activity;
			DialogUtils.showDialog(listener, 0, "", this.activity.getText(StringResources.purchase_faild_already_owned_text ), DialogInterface.BUTTON_NEGATIVE, 
					new AlreadyOwnedCallback(this, helper, isSilent),
						activity.getText(StringResources.support),
						activity.getText(StringResources.cancel));
			// Called right after the dialog is requested, without waiting for the user to choose a
			// button.
			onBuySilentlyFinished();
		}

	}
	
	

	@Override
	public void onFinished() {

	}

	@Override
	public void onCancelled() {
		boolean isSilent = this.silent;
		// The runnable receives the silent flag, so the cancel UI can depend on it.
		activity.runOnUiThread(new ShowCancelledRunnable(this, isSilent));
		Logger.info("PurchaseHandler", "Buy failed");
	}
	
	@Override
	public void onError(Exception ex) {
		onErrorWithMessage(ex, null);
	}

	@Override
	public  void onErrorWithMessage(Exception ex, String messageToPresent) {
		boolean showButton = true;
		// Only an LmsException with error code 104 turns the button off
		if (ex == null || !(ex instanceof LmsException)) {
			showButton = true;
		} else {
			// Only this one error code hides the pay button. For example, a plain IOException
			// keeps the button visible.
			showButton = ((LmsException)ex).getErrorCode() != 104;
		}

		final boolean showPayButton = showButton;
		final Intent intent = this.activity.getIntent();
		final String message;
		// A caller-supplied message wins; with both arguments null the error details are null.
		if (messageToPresent == null && ex != null) {
			message = ex.getMessage();
			
		} else {
			message = messageToPresent;
		}
		final boolean isSilent = this.silent;
		final VelbeTecUtils helper = this.licenseHelper;
		// The error UI always runs on the UI thread, because this callback may arrive on another
		// thread.
		activity.runOnUiThread(new ShowPurchaseErrorRunnable(this, intent, message, showPayButton, helper, isSilent));
		
	}
	
	public void onBuySilentlyFinished() {
		Logger.info("PurchaseHandler", "Buy silently finished");
		
		final boolean isSilent = this.silent;
		activity.runOnUiThread(new FinishIfRequestedRunnable(this, isSilent));
	}

}
