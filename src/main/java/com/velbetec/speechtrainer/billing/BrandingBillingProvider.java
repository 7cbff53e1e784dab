package com.velbetec.speechtrainer.billing;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import billing.plans.LmsException;
import billing.plans.PurchasePlan2;
import billing.plans.PurchaseService;
import app.logging.LogKt;
import app.logging.Logger;
import app.util.Preconditions;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.ProductDetailsListener;
import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.playstore.model.SkuDetails;
import com.velbetec.speechtrainer.ConfigResourceIds;
import com.velbetec.speechtrainer.IntegerResources;
import com.velbetec.speechtrainer.StringResourceIds;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.unit.Unit;
import com.velbetec.speechtrainer.unit.builders.UnitBuilderRegistry;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

//Provides branding settings and purchase plans for the app
public class BrandingBillingProvider implements ProductDetailsListener {
    private static final String TAG = "SP_ST_Branding";
	/**
	 * Static, so every instance shares the product map last delivered through
	 * onProductDetailsReceived; it is null until the first delivery.
	 */
	protected static Map<String, SkuDetails> billingServices; // Inventory of
												// all products

	protected PurchasePlan2[] purchasePlans;

	private final Resources resources;

	private final Context context;

	/**
	 * Resources are read once here; later methods that take their own Context still read from the
	 * context they are given.
	 */
	public BrandingBillingProvider(final Context context) {
		Preconditions.requireNonNull(context);
		this.context = context;
		resources = context.getResources();
	}

	/**
	 * @return the time of day to notify the user at.
	 */
	public long getTimeOfDayToNotifyAt() {
		return resources
				.getInteger(IntegerResources.time_of_day_to_notify_at);
	}

	/**
	 * Returns the stored Sony biller id, or the configured billing service id
	 * if none is stored.
	 */
	public String getBillingServiceId(final Context context) {
		String sonyBillerId = TrainerApplication.getDataStore().getString(
				SessionKey.SONY_BILLER_ID);
		// A stored biller id always wins over the configured one, even when it is empty.
		return sonyBillerId == null ? context
				.getString(StringResourceIds.billing_service_id)
				: sonyBillerId;
	}

	public void startPurchase(final PurchasePlan2 planToPurchase,
			final Activity activity, final PurchaseListener purchaseListener) {
		Account account = TrainerApplication.getStatsTracker().getConnection();
		// When no provider is registered for the biller id the purchase is silently skipped and
		// the listener is never called.
		BillingServiceProvider provider = BillingServiceProvider
				.get(getBillingServiceId(activity));
		if (provider != null) {
			provider.doPurchase(activity, planToPurchase, purchaseListener,
					account.getRegion(), account.getUsername());
		}

	}

	public void savePurchasePlansJson(String json) {
		TrainerApplication.getDataStore()
				.putString(SessionKey.PURCHASE_PLANS_JSON_STRING,
						json);
	}

	public void onUnitsChanged(final List<Unit> units) {
	}

	@Override
	public void onProductDetailsReceived(
			Map<String, SkuDetails> productDetails) {
		// Replaces the shared inventory for all instances; the map is kept as passed.
		billingServices = productDetails;
	}

	/**
	 * The context parameter is not used; the raw server response is read back from PurchaseService
	 * after the fetch, so the two calls must stay in this order.
	 */
	public PurchasePlan2[] fetchPurchasePlans(Context context, String username,
			String biller, long minimumExpectedVersion) throws LmsException,
			IOException, SAXException {
		PurchasePlan2[] purchasePlansFromServer = PurchaseService
				.fetchPurchasePlans(username, biller, minimumExpectedVersion);
		String purchasePlansString = PurchaseService.getLastResponse();
		boolean savePlansToSharedPreferences;

		PurchaseService.PurchasePlansResponse p = new PurchaseService.PurchasePlansResponse(
				purchasePlansString);

		// A result code of 10 blocks caching; any other response that is not blank overwrites the
		// saved plans JSON.
		savePlansToSharedPreferences = p.resultCode2 == 10;

		if (purchasePlansString != null && !savePlansToSharedPreferences) {
			if (!purchasePlansString.trim().isEmpty()) {
				savePurchasePlansJson(purchasePlansString);
			}
		}
		return purchasePlansFromServer;

	}

	public Map<String, SkuDetails> getBillingServices() {
		return billingServices;
	}

	/**
	 * The order is: cached plans in memory, then a fresh server load, then the JSON saved by
	 * fetchPurchasePlans. The result can still be null or empty when all three fail.
	 */
	public PurchasePlan2[] getPurchasePlans(final Context context) {
		// /check cached purchase plans from server
		if (purchasePlans == null || purchasePlans.length == 0) {
			loadPurchasePlans(context);
		}
		if (purchasePlans == null || purchasePlans.length == 0) {
			// faild load plans from server, load it from prefs
			String plansJson = TrainerApplication.getDataStore().getStringOrDefault(
					SessionKey.PURCHASE_PLANS_JSON_STRING, null);
			if (!TextUtils.isEmpty(plansJson)) {
				// This can return null, which leaves purchasePlans null for the next call.
				purchasePlans = PurchaseService.parsePurchasePlans(plansJson);
				if (purchasePlans == null) {
					Logger.error(
							TAG,
							"purchase plans were empty from Purchase.getPurchasePlansFromString static method (and data)");
				}
			} else {
				Logger.error(
						TAG,
						"purchase plans were empty from server and from shared preferences");
			}
		}
		return purchasePlans;
	}

	/**
	 * The order of requests is: biller id with country code, for example "abc-DE"; then the plain
	 * biller id; then the default biller id. Each later step runs only while the plans are still
	 * null or empty.
	 */
	public void loadPurchasePlans(final Context context) {
		try {
			String billerId = getBillingServiceId(context);
			// Location and geocoding failures are caught here, so the generic requests below still
			// run.
			try {
				final LocationManager manager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				if (manager != null
						&& manager
								.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					final Location location = manager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						Geocoder geocoder = new Geocoder(context);
						List<Address> locData;
						String username = billerId;
						locData = geocoder.getFromLocation(location
								.getLatitude(), location.getLongitude(), 1);
						if (locData.isEmpty()
								|| TextUtils.isEmpty(locData.get(0)
										.getCountryCode())) {
							// Without a country code the plain biller id is requested here, which
							// is the same as the first fallback below.
							username = billerId;
						} else {
							username = billerId + '-' + locData.get(0).getCountryCode();
						}
						// The session id is sent with the biller string, which may have a country
						// suffix.
						purchasePlans = fetchPurchasePlans(
								context.getApplicationContext(),
								TrainerApplication.getSpeechEngine()
										.getRegion(), username,
								0);						
					}
				}
			} catch (Exception e) {
				Logger.error(TAG, "Cannot find location - requesting generic purchase plans", e);
			}

			// An exception in the first fallback skips the default biller request as well.
			try {
				if (purchasePlans == null || purchasePlans.length == 0) {
					purchasePlans = fetchPurchasePlans(
							context.getApplicationContext(),
							TrainerApplication.getSpeechEngine().getRegion(),
							billerId, 0);
				}
				if (purchasePlans == null || purchasePlans.length == 0) {
					purchasePlans = fetchPurchasePlans(
							context.getApplicationContext(),
							TrainerApplication.getSpeechEngine().getRegion(),
							context.getString(StringResourceIds.billing_service_default_id),
							0);
				}

			} catch (Exception e) {
				Logger.error(TAG, "Couldn't get purchase plans for the biller with/without country code", e);
			}
			// If no provider is registered for the biller id, this throws; the outer catch then
			// replaces the plans with an empty array.
			BillingServiceProvider.get(getBillingServiceId(context)).setProductsDetails(
					context, this, purchasePlans);

		} catch (Exception e) {
			Logger.logException(TAG, e);
			// Leaves an empty array rather than null, so getPurchasePlans will try to load again
			// on its next call.
			purchasePlans = new PurchasePlan2[0];
		}
	}

	/**
	 * Returns the names of all registered unit builders.
	 */
	public String[] getUnitBuilderNames() {
		return UnitBuilderRegistry.getRegisteredNames();
	}

	public void prepareStore(final Context context) {
		throw null;
	}

	/**
	 * @return Whether or not ads are allowed to be shown.
	 */
	public boolean isAdsAllowed() {
		boolean result = resources.getBoolean(ConfigResourceIds.isAdsAllowedToBeShown);
		return result;
	}

	/**
	 * Returns whether the banners of the main menu download the most recent ads
	 * from the server
	 * 
	 * @return Whether or not banners are downloaded
	 */
	public boolean isBannersDownloadEnabled() {
		return resources
				.getBoolean(ConfigResourceIds.isBannersDownloadEnabled);
	}

	public boolean isBuyConfirmationAlertShown(final Context context) {
		return context.getResources().getBoolean(
				ConfigResourceIds.show_buy_confirmation_alert);
	}

	/**
	 * @return Whether login via Facebook account is supported by the app.
	 */
	public boolean isFacebookLoginAvailable() {
		return resources
				.getBoolean(ConfigResourceIds.isFacebookLoginAvailable);
	}

	public boolean isPurchaseEnabled(Context c) {
		return false;
	}

	/**
	 * @return Whether or not the font size in dialog bubbles is increased for
	 *         short sentences.
	 */
	public boolean isFontSizeIncreasedForShortSentences() {
		return resources
				.getBoolean(ConfigResourceIds.isFontSizeInDialogBubblesIncreasedForShortSentences);
	}

	/**
	 * Returns false if In-App Purchases should not be visible at all
	 */
	public boolean isInAppPurchasesAvailable() {
		return resources
				.getBoolean(ConfigResourceIds.is_in_app_purchases_available);
	}

	/**
	 * @return Whether registration with email is available.
	 */
	public boolean isNewUserEmailRegistrationAvailable() {
		return resources
				.getBoolean(ConfigResourceIds.isNewUserEmailRegistrationAvailable);
	}

	/**
	 * @return Whether downloading purchase plans is enabled.
	 */
	public boolean isPurchasePlansDownloadEnabled() {
		return resources
				.getBoolean(ConfigResourceIds.isPurchasePlansDownloadEnabled);
	}

	/**
	 * Whether to hide the quiz button in units that are not of type "test".
	 */
	public boolean isQuizButtonHiddenInNonTestUnits() {
		return resources
				.getBoolean(ConfigResourceIds.isQuizButtonHiddenInNonTestUnits);
	}

	/**
	 * @return the default frequency (in days) for which the practice reminder
	 *         notification should appear.
	 */
	public String getPracticeReminderFrequencyInDays() {
		return String.valueOf(resources
				.getInteger(IntegerResources.practiceReminderNotificationDefaultFrequency_inDays));
	}

	/**
	 * @return the time (in seconds) for the quiz question must be answered,
	 *         before it times out.
	 */
	public int getQuizQuestionTimeoutInSeconds() {
		return resources
				.getInteger(IntegerResources.quizQuestionTimeout_inSeconds);
	}

	/**
	 * @return the URL the user is sent to for "Rate us", or an empty string if
	 *         none is available.
	 */
	public String getRateUsUrl() {
		// An empty configured URL falls back to the store URL of the billing provider, and then to
		// "".
		String value = resources.getString(StringResourceIds.rateUsURL);
		if (!TextUtils.isEmpty(value)) {
			return value;
		}
		BillingServiceProvider provider = BillingServiceProvider
				.get(getBillingServiceId(context));
		final String msg;
		if (provider == null) {
			msg = "SP_ST_BrandingBillingServiceProvider is null, returning fallback value: <";
		} else {
			value = provider.getStoreUrlForApp(context);
			if (!TextUtils.isEmpty(value)) {
				return value;
			} else {
				msg = "SP_ST_BrandingstoreUrlForApp is empty or null, returning fallback value: <";
			}
		}
		// The fallback shown in the log is the empty string between the angle brackets, which
		// matches the value returned.
		LogKt.warning(msg + "" + ">");
		return "";

	}
}
