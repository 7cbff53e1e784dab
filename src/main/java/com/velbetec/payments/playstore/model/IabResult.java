/*
 * An immutable billing outcome: a response code, a readable message built from it, and an optional
 * verification result. Only code 0 counts as success.
 */
package com.velbetec.payments.playstore.model;

import com.velbetec.payments.playstore.utils.BillingHelper;

public class IabResult {
	private int responseCode;
	private String message;
	private BillingHelper.VerifyResult inventory;
	public IabResult(int response, String message, BillingHelper.VerifyResult inventory) {
		this(response, message);
		this.inventory = inventory;
	}
	public IabResult(int response, String message) {
		this.responseCode = response;
		// A null or blank message falls back to the helper's description of the code. Otherwise
		// the description is appended, so "timeout" becomes "timeout (response: <description>)".
		if (message == null || message.trim().length() == 0) {
			this.message = BillingHelper.getResponseDesc(response);
		}
		else {
			this.message = message + " (response: " + BillingHelper.getResponseDesc(response) + ")";
		}
	}
	public String getMessage() { return message; }
	public int getResponseCode() { return responseCode; }
	public BillingHelper.VerifyResult getInventory() { return inventory; }
	public boolean isSuccess() { return responseCode == 0; }
	public String toString() { return "IabResult: " + getMessage(); }
}
