/*
 * Charges TelKomSel subscriptions by SMS to SMS_CHARGE_REQUEST_NUMBER. doPurchase sends a REG
 * message built from the plan and leaves the outcome to a SmsSentReceiver that listens for the
 * sent-status broadcast. cancelSubscription sends UNREG and reports at once. The provider is a
 * process-wide singleton with no per-purchase state of its own.
 */
package com.velbetec.payments.telkomsel;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import app.logging.Logger;
import billing.plans.PurchasePlan2;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;

public class TelKomSelBillingServiceProvider extends BillingServiceProvider
{
	private static final String TAG = "SP_TelKomSelBillingServiceProvider";
	private static final String SMS_CHARGE_REQUEST_NUMBER = "99697";

	private static final TelKomSelBillingServiceProvider mInstance = new TelKomSelBillingServiceProvider();
	

	public static TelKomSelBillingServiceProvider getInstance()
	{
		return mInstance;
	}

	/**
	 * Always returns false, so callers get no retry from this provider.
	 */
	public boolean retryPurchase(String sessionId, String planDetails)
	{
		// Not needed for this purchase provider
		
		return false;
	}

	public void cancelSubscription(PurchaseListener i_Listener, String i_SessionID)
	{
		Logger.info(TAG, "about to send sms to %s about unsubscription", SMS_CHARGE_REQUEST_NUMBER);
		
		try
		{
			SmsManager smsManager = SmsManager.getDefault();
			// Sent with no sent PendingIntent, so onSuccess below follows as soon as the call
			// returns.
			smsManager.sendTextMessage(SMS_CHARGE_REQUEST_NUMBER, null, "UNREG", null, null);
			if(i_Listener!=null)
				i_Listener.onSuccess();
		} 
		catch (Exception ex) 
		{
			Logger.error(TAG, "error while sending sms to %s about unsubscription", ex, SMS_CHARGE_REQUEST_NUMBER);
			if(i_Listener!=null)
				i_Listener.onCancelled();
		}
		
	}

	public void doPurchase(Activity i_Activity, final PurchasePlan2 i_Plan, final PurchaseListener i_Listener, final String i_SessionID, String origin)
	{
		Logger.info(TAG, "about to send sms to %s about subscription purchase %s", SMS_CHARGE_REQUEST_NUMBER, i_Plan.title);
		
		// Any failure inside ends in onCancelled, including a description without a service_code
		// tag, where split has no index 1. Example: "<service_code>ABC</service_code>" splits into
		// "<", ">ABC</" and ">"; stripping ">" and "</" from index 1 leaves ABC.
		try
		{
			//Get the service code from the plan description, where it is wrapped in a service_code tag
			String service_code = i_Plan.description.split("service_code")[1].replace(">", "").replace("</", "");
			
			SmsManager smsManager = SmsManager.getDefault();
			
			//format: REG Service_Code Session_Id Plan_id
			String msg = String.format("REG %s %s %d", service_code, i_SessionID, i_Plan.id);
		    
			String SENT = "sent";
			// The receiver below filters on the same "sent" action.
			PendingIntent sentPI = PendingIntent.getBroadcast(i_Activity.getApplicationContext(), 0, new Intent(SENT), PendingIntent.FLAG_UPDATE_CURRENT);
			
			//--- When the SMS has been sent or error with exception returned ---
			i_Activity.registerReceiver(new SmsSentReceiver(this,i_Listener,i_Activity), new IntentFilter(SENT));        
			
			// The receiver is registered before this call so the status broadcast cannot arrive
			// unheard. Code ABC, session s1 and plan 42 give "REG ABC s1 42".
			smsManager.sendTextMessage(SMS_CHARGE_REQUEST_NUMBER, null, msg, sentPI, null);
		} 
		catch (Exception ex) 
		{
			Logger.error(TAG, "error while sending sms to %s about subscription", ex, SMS_CHARGE_REQUEST_NUMBER);
			if (i_Listener!=null)
				i_Listener.onCancelled();
		}
	}
}
