/*
 * Handles the single sent-status broadcast for a TelKomSel purchase SMS. It is registered by
 * TelKomSelBillingServiceProvider.doPurchase before the message goes out. It turns the result code
 * into an analytics event and a listener callback, then unregisters itself from the activity that
 * registered it.
 */
package com.velbetec.payments.telkomsel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.tracking.event.Event;

import com.velbetec.payments.PurchaseListener;

class SmsSentReceiver extends BroadcastReceiver
{
    final TelKomSelBillingServiceProvider provider;
    final PurchaseListener listener;
    final Activity activity;

    SmsSentReceiver(TelKomSelBillingServiceProvider provider, PurchaseListener listener, Activity activity)
    {
        this.provider = provider;
        this.listener = listener;
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context arg0, Intent arg1)
    {
        // getResultCode holds the status SmsManager set on the sent PendingIntent. Only RESULT_OK
        // counts as success; any other code reports a cancel.
        switch (getResultCode()) 
        {
	        case android.app.Activity.RESULT_OK:
	        	// Log successful sent SMS event
					provider.getAnalyticsProvider().logPurchase(Event.PurchaseActionSmsSent,null,null);
	        	if (listener!=null) listener.onSuccess();
	            break;
	        default:
	            if (listener!=null) listener.onCancelled();
	            break;
		}
        activity.unregisterReceiver(this);
    }
}
