package com.velbetec.payments.paypal;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import app.logging.Logger;
import billing.plans.PurchasePlan2;

import com.paypal.android.MEP.a_2;
import com.paypal.android.MEP.e_2;
import com.paypal.android.MEP.g_2;
import com.paypal.android.MEP.h;
import com.paypal.android.MEP.i;
import com.paypal.android.MEP.l;
import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.StringIds;

import java.util.ArrayList;

/**
 * All flow state lives in statics, so only one purchase flow has a listener at a time. A second
 * flow replaces the first one's activity and listener.
 */
public class PayPalUtils extends BillingServiceProvider {
	private static final String TAG = "SP_PayPal";
	static Activity mActivity;
	static PurchaseListener mBuyListener;
	private final static PayPalUtils mInstance = new PayPalUtils();
	private static boolean mIsSandbox;
	private static boolean mIsInitialized;

	/** Returns the shared instance. */
	public static PayPalUtils getInstance() {
		return mInstance;
	}

	/**
	 * Initializes the Paypal service.
	 */
	private static e_2 getInitializedInstance(final Context context, final boolean isSandbox) {
		Resources res = context.getResources();

		// Recorded before the app id is read, so createPayPalPayment later picks the recipient for
		// the same mode.
		mIsSandbox = isSandbox;
		String appId = res.getString(isSandbox ?
				StringIds.paypal_buy_sandbox_app_id : StringIds.paypal_buy_app_id);

		// Init the paypal sdk with the payments application context
		e_2 ppInstance = e_2.a(context, appId,
				!isSandbox ? 1 : 0);
		ppInstance.f(context.getResources().getConfiguration().locale.toString());
		ppInstance.e(0);
		ppInstance.e(true);
		ppInstance.a(false);

		// Set only after setup finishes. While it is false, restartIfToggledSandbox repeats setup.
		mIsInitialized = true;
		return ppInstance;
	}

	/**
	 * Create a Paypal payment
	 */
	public static i createPayPalPayment(Context context, PurchasePlan2 request, String customId) {

		// Create payment:
		i pp = new i();
		pp.a(request.priceCurrency);

		// Make sure the right merchant email is used to complete the payment:
		Resources res = context.getResources();
		// Uses mIsSandbox from the last initialization. Before any initialization it is false, so
		// the production recipient is used.
		pp.e(res.getString(mIsSandbox ?
				StringIds.paypal_buy_sandbox_recipient : StringIds.paypal_buy_recipient));

		pp.a(request.price);
		pp.b(1);
		pp.a(8);

		// Build the cart items:
		ArrayList<h> cart = new ArrayList<h>();
		// Add the base rate item:
		h item;
		item = new h();
		// The display name carries the plan id. For example, title "Gold" and id 42 give "Gold
		// #42".
		item.b(request.title + " #" + Long.toString(request.id));
		item.a(Long.toString(request.id));
		item.a(request.price);
		item.b(request.price);
		item.a(1);
		cart.add(item);
		// Attach the cart to the payment:
		g_2 invoice = new g_2();
		invoice.a(cart);
		pp.a(invoice);

		pp.d(res.getString(StringIds.paypal_merchant_name));

		pp.c(request.billerPlanId);
		pp.b(customId);


		// The logged values are read back from the payment object, so they show what was actually
		// set.
		Logger.debug("SP_PayPal",
				"PayPay payment details:\n" +
						"Cost: %s %s\n" +
						"For: %s\n" +
						"To: %s (%s)\n" +
						"Type: %d, %d\n" +
						"Custom ID: %s\n" +
						"IPN: %s",
				pp.j().toPlainString(), pp.a(), pp.e(), pp.f(), pp.i(), pp.h(), pp.g(), pp.b(),
				pp.d());
		return pp;
	}

	/**
	 * Create the delegate which receives success or failure notifications from the PayPal server
	 */
	static l createPayPalResultDelegate(Activity activity,
	                                                    PurchaseListener purchaseListener,
	                                                    String sessionId,
	                                                    PurchasePlan2 request) {
		// Stored statically because the delegate and the result runnables read them back through
		// PayPalUtils. A later call overwrites them for any flow still pending.
		mActivity = activity;
		mBuyListener = purchaseListener;
		return new PayPalResultDelegate(sessionId, request);
	}

	/**
	 * Starts a Paypal payment.
	 * The payment is created on a background thread, and the checkout is then
	 * started on the UI thread. The result is handled by PayPalResultDelegate.
	 */
	public static void startPayPalPayment(final PurchasePlan2 request,
	                                      final Activity activity,
	                                      final PurchaseListener purchaseListener,
	                                      final String sessionId,
	                                      final String customId) {

		// Create a background thread which will start the payment:
		PaymentCreationThread paymentCreationThread = new PaymentCreationThread(activity,
				request, customId, purchaseListener, sessionId);
		// Returns at once. The outcome reaches purchaseListener later, on the UI thread.
		paymentCreationThread.start();
	}

	public static void restart(Context context, boolean isInSandbox) {
		getInitializedInstance(context, isInSandbox);
	}

	/**
	 * Restarts the paypal service in case it has been toggled between sandbox and production.
	 */
	protected void restartIfToggledSandbox(final Context applicationContext) {
		final boolean isNowInSandbox = getUseSandboxPreferenceValue(applicationContext);
		// Also initializes on the first call, when nothing has been set up yet.
		if (isNowInSandbox != mIsSandbox || !mIsInitialized) {
			Logger.debug("SP_PayPal", "Use Paypal sandbox = " + isNowInSandbox + ", used to be " + mIsSandbox);
			mIsSandbox = isNowInSandbox;
			restart(applicationContext, mIsSandbox);
		}
	}

	@Override
	public View createPurchaseButton(Activity activity, PurchasePlan2 request,
	                                              PurchaseListener listener, String sessionId,
	                                              String customId,
	                                              ViewGroup.LayoutParams buttonLayoutParams) {
		Context applicationContext = activity.getApplicationContext();
		restartIfToggledSandbox(applicationContext);
		// Relies on the setup done by restartIfToggledSandbox just above.
		e_2 ppService = e_2.p();
		// The activity passed to runAndWait hosts the button built in computeOnUiThread.
		return (a_2) new PurchaseButtonFactory(this,
				ppService, applicationContext, buttonLayoutParams,
				request, listener, sessionId, customId).runAndWait(activity);
	}

	@Override
	public void doPurchase(Activity activity, PurchasePlan2 request, PurchaseListener listener,
	                       String sessionId, String customId) {
		restartIfToggledSandbox(activity.getApplicationContext());
		startPayPalPayment(request, activity, listener, sessionId, customId);
	}

	@Override
	public boolean retryPurchase(String sessionId, String payKeyAndPlanId) {
		// payKeyAndPlanId must look like "<payKey>@@<planId>", for example "AP-1@@42". A missing
		// separator throws ArrayIndexOutOfBoundsException and a non-numeric id throws
		// NumberFormatException, both outside the try.
		String[] keyAndId = payKeyAndPlanId.split("@@");
		String payKey = keyAndId[0];
		long planId = Long.parseLong(keyAndId[1]);
		try {
			return PayPalVerifier.verifyPayment(sessionId, payKey, planId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
