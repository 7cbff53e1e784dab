/*
 * Receives payment status broadcasts and only writes their extras to the debug log. It then logs
 * whether billing_status marks the payment as billed. Nothing is stored and no purchase listener
 * is called, so no purchase state changes here. The status is read twice from the same bundle,
 * once for the log line and once for the check.
 */
package com.velbetec.payments.fortumo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.logging.Logger;

public class FortumoPaymentStatusReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context c, Intent intent) {
        Bundle bundle = intent.getExtras();

        // getInt gives 0 when billing_status is absent, so a missing status is logged as 0 and
        // counts as not billed.
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- billing_status:  " + String.valueOf(bundle.getInt("billing_status")));
        // A missing string extra is logged as "null".
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- credit_amount:   " + bundle.getString("credit_amount"));
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- credit_name:     " + bundle.getString("credit_name"));
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- message_id:      " + bundle.getString("message_id"));
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- payment_code:    " + bundle.getString("payment_code"));
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- price_amount:    " + bundle.getString("price_amount"));
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- price_currency:  " + bundle.getString("price_currency"));
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- product_name:    " + bundle.getString("product_name"));
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- service_id:      " + bundle.getString("service_id"));
        Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "- user_id:         " + bundle.getString("user_id"));

        // Billing status 2 means the payment was billed
        if (bundle.getInt("billing_status") == 2) {
        	// Only billing_status 2 counts as billed; any other value, including a missing one,
        	// takes the branch below.
        	Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "Fortumo - Billed");
        } else {
        	Logger.debug("com.velbetec.payments.fortumo.FortumoPaymentStatusReceiver", "Fortumo - Not Billed");
        }
	}
}
