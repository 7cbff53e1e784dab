package com.velbetec.payments.playstore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import billing.plans.LmsException;
import billing.plans.PurchasePlan2;

import com.velbetec.payments.playstore.utils.security.SignedPurchaseParser;

import java.util.Iterator;
import java.util.List;

/**
 * PurchaseVerifier verifies purchase data for a user name and a purchase
 * plan, and stores a retry "cookie" in the SharedPreferences when a
 * purchase could not be verified.
 */
public class PurchaseVerifier extends BillingHelper {
	private final String userName;
	private final PurchasePlan2 purchasePlan;
	
/**
 * Stores the data provided after initializing the superclass.
 *
 * @param context the context
 * @param userName the current user name
 * @param purchasePlan the purchase plan for the product we're negotiating
 */
	public PurchaseVerifier(final Context context, final String userName, final PurchasePlan2 purchasePlan) {
		super(context, null);
		this.userName = userName;
		this.purchasePlan = purchasePlan;
	}
	
/**
 * Parses the signed purchase data, then reviews the results for errors.
 * For an unverified purchase with an error, a "cookie" constructed from the
 * received purchase data is saved in the SharedPreferences together with the
 * error code (-1 if the error is not an LmsException). LmsException error
 * codes 103 and 104 are not saved.
 *
 * @param purchaseData purchase data to be verified
 * @param dataSignature cryptographic asset with which purchaseData was signed
 */
	@Override
	public VerifyResult verify(final String purchaseData, final String dataSignature) {
		// A null result means no purchases were parsed, and the returned VerifyResult is left in
		// its default state.
		final List<SignedPurchaseParser.PurchaseData> result = SignedPurchaseParser.parsePurchases(
				purchaseData, dataSignature, this.userName, this.purchasePlan);
		
		final VerifyResult vr = new VerifyResult();
		if (result != null) {
			// Stays true only while every purchase seen so far is NOT_VERIFIED; once one purchase
			// differs it becomes false for good and the result is marked verified.
			boolean codeFour = true;
			
			final Iterator<SignedPurchaseParser.PurchaseData> iter = result.iterator();
			final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			while (iter.hasNext()) {
				final SignedPurchaseParser.PurchaseData pd = iter.next();
				
				codeFour = (codeFour && pd.purchaseState == PurchaseState.NOT_VERIFIED);
				vr.setVerified(!codeFour);
				
				// "purchaseData@@dataSignature@@planId" is the format that
				// PlaystoreUtils.retryPurchase splits apart.
				if (pd.purchaseState == PurchaseState.NOT_VERIFIED && pd.error != null) {
					final String cookie = purchaseData + "@@" + dataSignature + "@@" + String.valueOf(purchasePlan.id);
					
					final Exception e = pd.error;
					if (e instanceof LmsException) {
						final int errorCode = ((LmsException)e).getErrorCode();
						
						// Codes 103 and 104 record the error on the result but save no cookie, so
						// no retry is stored for them.
						if (errorCode != 104 &&
							errorCode != 103) {
							// save cookie and code
							editor.putString("com.velbetec.lms.services.PURCHASE_DATA", cookie);
							editor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", errorCode);
							// Each save overwrites the single stored cookie, so only the last
							// failing purchase is kept.
							editor.commit();
						}
					} else {
						// save cookie with error code -1
						editor.putString("com.velbetec.lms.services.PURCHASE_DATA", cookie);
						editor.putInt("com.velbetec.lms.services.LMS_ERROR_CODE", -1);
						editor.commit();
					}
					vr.setError(pd.error);
				}
				
				// While every purchase so far is unverified, the loop stops after the first one;
				// once a verified purchase has been seen, the remaining purchases are still
				// scanned.
				if (codeFour) {
					break;
				}
			}
		}
		
		return vr;
	}
}
