package com.velbetec.payments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import app.analytics.AnalyticsApi;
import billing.plans.PurchasePlan2;
import app.logging.Logger;

import java.lang.reflect.InvocationTargetException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Interface to a billing provider. Concrete extension of this class should contain the logic
 * to initiate and handle a payment process
 */
@SuppressWarnings("unused")
public abstract class BillingServiceProvider
{
	/**
	 * Separator constant for joining ids. Changing it breaks any values already joined with "@@".
	 */
	public static final String SEPARETOR = "@@";
	private static final String TAG = "BillingServiceProvider";
	/**
	 * Both static fields stay null until initialize runs.
	 */
	private static AnalyticsApi mAnalyticsProvider;
	private static Map<String, BillingServiceProvider> mIdToProvider;
	/**
	 * Throws NullPointerException if called before initialize. Returns null for an id that has no
	 * mapping.
	 */
	public static BillingServiceProvider get(String billingProviderId)
	{
		return mIdToProvider.get(billingProviderId);
	}
	/**
	 * Reads the sandbox flag from the default shared preferences. The resource default applies
	 * when the key has never been stored.
	 */
	public static boolean getUseSandboxPreferenceValue(Context context)
	{
		String key = context.getResources().getString(StringIds.sandbox_use_key);
		boolean defaultValue = context.getResources().getBoolean(ConfigIds.sandbox_use_default);
		SharedPreferences prefs = 
			PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, defaultValue);
	}
	/**
	 * Initialize all billing providers, must be called once before 
	 * accessing any of the billing service providers.
	 * @param analyticsProvider analytics provider shared by all billing providers
	 */
	public static void initialize(Context context, AnalyticsApi analyticsProvider)
	{
		mAnalyticsProvider = analyticsProvider;
		// Calling this again replaces the whole map and the analytics provider, so providers
		// looked up earlier are no longer in the map.
		mIdToProvider = new TreeMap<String, BillingServiceProvider>();
		Resources resources = context.getResources();
		// Each entry of the mapping array is itself a text array of {billerId, fully qualified
		// class name}.
		TypedArray billers = resources.obtainTypedArray(BillingServiceIds.billing_service_mapping);
		for (int i = 0; i < billers.length(); i++)
		{			
			// Only index 0 and index 1 are read. A row shorter than two entries throws
			// ArrayIndexOutOfBoundsException, and that is not caught.
			CharSequence[] idAndClass = billers.getTextArray(i);
			try
			{
				// Unchecked cast. A class that does not extend BillingServiceProvider fails only
				// at the cast two lines below, with a ClassCastException that is not caught.
				Class<BillingServiceProvider> providerClass = 
						(Class<BillingServiceProvider>) Class.forName(idAndClass[1].toString());
				// Calls a static no-argument getter whose name comes from a resource. invoke(null)
				// works only if that method is static.
				BillingServiceProvider serviceProvider = (BillingServiceProvider) providerClass.getMethod(
						resources.getString(StringIds.billing_instance_getter)).invoke(null);
				// A duplicate biller id overwrites the earlier entry.
				mIdToProvider.put(idAndClass[0].toString(), serviceProvider);											
			} catch (ClassNotFoundException e)
			{
				// A missing class only skips this biller. The loop then goes on to the next row.
				Logger.logHandledException(TAG, e, "Couldn't find biller class for ID "
						+ idAndClass[0]
								+ " referenced in "
								+ "payments.xml. "
								+ "Won't be able to use this biller ID. "
								+ e.getMessage());
			} catch (IllegalAccessException e)
			{
				Logger.logException(TAG, e);
			} catch (InvocationTargetException e)
			{
				Logger.logException(TAG, e);
			} catch (NoSuchMethodException e)
			{
				Logger.logException(TAG, e);				
			}
		}
		// The TypedArray must be recycled. It is not reached if an uncaught exception escapes the
		// loop.
		billers.recycle();
	}
	/**
	 * Set by PurchaseButtonTask, and then available to subclasses.
	 */
	protected ProgressDialog mSpinner;
	/**
	 * Cancels the subscription, where applicable
	 */
	public void cancelSubscription(final PurchaseListener listener,
			String planGroupId)
	{		
	}
	/**
	 * Create a purchase button with this provider via a blocking UI task.
	 * @param parentActivity originating activity of the operation.
	 * @param product describes the product which is going to be purchased 
	 * @param listener which listens on the final result of the purchase.
	 * @param planGroupId 
	 * @param uniquepPurchaseId	 
	 * @param layoutParams the layout parameters for the button.
	 */
	public View createPurchaseButton(
			Activity parentActivity,					
			PurchasePlan2 product,
			PurchaseListener listener,
			String uniquepPurchaseId,
			String planGroupId,
			ViewGroup.LayoutParams layoutParams)
	{
		// The application context is used so the button does not hold on to the activity.
		Context context = parentActivity.getApplicationContext();
		PurchaseButtonTask task = 
				new PurchaseButtonTask(this, context, layoutParams,
						product, listener, uniquepPurchaseId, planGroupId);
		// Blocks until the button has been built on the UI thread, then casts the result to a
		// View.
		return (View) task.runAndWait(parentActivity);					
	}
	/**
	 * Perform the purchase operation.
	 * @param parentActivity originating activity of the operation
	 * @param product describes the product to purchase
	 * @param listener listens for the result of the purchase operation
	 * @param planGroupId 
	 * @param uniquepPurchaseId 
	 */
	abstract public void doPurchase(
			Activity parentActivity,					
			PurchasePlan2 product,
			PurchaseListener listener,
			String uniquepPurchaseId,
			String planGroupId);
	/**
	 * Retry an interrupted purchase operation (where applicable)
	 * @param planGroupId 
	 * @param uniquepPurchaseId 
	 */
	public abstract boolean retryPurchase(String uniquepPurchaseId,
	                                      String planGroupId);
	/**
	 * Static value shared by every provider instance.
	 */
	public AnalyticsApi getAnalyticsProvider()
	{
		return mAnalyticsProvider;
	}
	/**
	 * Set any external permissions needed by this provider.
	 */
	public void setExternalPermissions(String ... permissionsNeeded)
	{
		mExternalPermissions = permissionsNeeded;		
	}
	/**
	 * Stays null until setExternalPermissions is called.
	 */
	private String [] mExternalPermissions = null;
	public String [] getExternalPermissions()
	{
		return mExternalPermissions;
	}
	public boolean isDummy()
	{
		return false;
	}
	/**
	 * Construct and return the store URL of the app.
	 * @return the URL, or null by default
	 */
	public String getStoreUrlForApp(Context context)
	{		
		return null;
	}
	
	/**
	 * Optionally set a list of products and the callback listener to listen to the response. 
	 * By default, do nothing. 
	 * @param callback receives the details of the products
	 */
	public void setProductsDetails(Context context, ProductDetailsListener callback, PurchasePlan2[] purchasePlans) {	}	
	
	/**
	 * Does nothing by default. Subclasses may block here and throw on timeout.
	 */
	public void waitInitialize() throws SocketTimeoutException {	}
	/*
	 * Return the user id from the payment service. 
	 * May be implemented only by specific billers
	 */
	public String getUserId() { return null;}
	public void showBuyMessage(Activity parentActivity) 
	{		
	}
	/**
	 * Returns false by default.
	 */
	public boolean initProvider(Context context) {
		return false;
	}
}
