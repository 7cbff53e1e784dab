/*
 * Sends requests to the Android Market in-app billing service over a bound IMarketBillingService
 * and routes its replies. Each request is a BillingRequest subclass that builds a Bundle and calls
 * sendBillingRequest. sendOrQueue sends at once when the binder is connected; otherwise it binds
 * and queues the request until onServiceConnected drains the queue. Sent requests with a
 * non-negative id are held by id until a RESPONSE_CODE intent arrives, and handleResponseCode then
 * hands the code to that request. Purchase state changes are verified on a PurchaseSyncThread,
 * which then confirms the notifications. The binder, queue and id map are static, so every
 * instance shares them.
 */
package com.velbetec.payments.market;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import app.logging.Logger;
import billing.plans.PurchasePlan2;

import com.android.vending.billing.IMarketBillingService;
import com.velbetec.payments.market.BillingResults.ResponseCode;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * This class sends out requests to the Android Market billing service.
 */
public class BillingService extends Service implements ServiceConnection {
	/**
	 * Base for one billing call. startId is the service start id to pass to stopSelf once the
	 * request has been sent, or -1 when the request did not come from a start command.
	 */
	public abstract class BillingRequest {
		private final int startId;

		// the request id is set by Android Market
		protected long requestId;

		public BillingRequest(int startId) {
			this.startId = startId;
		}

		public int getStartId() {
			return startId;
		}

		/**
		 * Returns requestId or BillingResults.INVALID_REQUEST_ID
		 */
		protected abstract long executeRequest() throws RemoteException;

		/**
		 * Returns true when the call reached the service, even if no request id came back. Returns
		 * false when there is no binder or the call threw RemoteException; in that case the binder
		 * is also cleared, so the next sendOrQueue rebinds.
		 */
		public boolean send() {
			Logger.debug(TAG, getClass().getSimpleName());
			if (marketService != null) {
				try {
					requestId = executeRequest();
					Logger.debug(TAG, "request id: " + requestId);
					// Negative ids are not stored, so a later RESPONSE_CODE carrying such an id
					// finds no request.
					if (requestId >= 0) {
						pendingRequestsById.put(requestId, this);
					}
					return true;
				} catch (RemoteException e) {
					onRemoteException(e);
				}
			}
			return false;
		}

		/**
		 * If the direct send fails but binding starts, the request is queued and true is returned.
		 * True therefore means "sent or waiting for the connection", not that billing succeeded.
		 * False comes only when both the send and the bind fail.
		 */
		public boolean sendOrQueue() {
			if (send()) {
				return true;
			} else {
				if (bindMarketService()) {
					pendingRequests.add(this);
					return true;
				}
				return false;
			}
		}

		protected Bundle createRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString("BILLING_REQUEST", method);
			request.putInt("API_VERSION", 1);
			request.putString("PACKAGE_NAME", getPackageName());
			return request;
		}

		protected void onRemoteException(RemoteException e) {
			Logger.warning(TAG, "remote billing service crashed");
			// With the static binder cleared, the next send returns false and sendOrQueue binds
			// again.
			marketService = null;
		}

		protected void onResponseCode(ResponseCode responseCode) {
			// default implementation does nothing
		}

		protected void logResponse(String method, Bundle response) {
			// The decoded code is only logged here; the request does not act on it.
			final ResponseCode responseCode = ResponseCode.fromOrdinal(response
					.getInt("RESPONSE_CODE"));
			Logger.debug(
					TAG,
					method + " received " + responseCode.toString());
		}
	}

	/**
	 * A synchronous check: the answer is read from the returned Bundle and passed to
	 * BillingNotifier right away. INVALID_REQUEST_ID is returned so nothing is tracked by id.
	 */
	public class CheckBillingSupportedRequest extends BillingRequest {
		public CheckBillingSupportedRequest() {
			super(-1); // doesn't need a startId
		}

		@Override
		protected long executeRequest() throws RemoteException {
			final Bundle request = createRequestBundle(CHECK_BILLING_SUPPORTED);
			final Bundle response = marketService.sendBillingRequest(request);
			final int code = response
					.getInt("RESPONSE_CODE");
			final ResponseCode responseCode = ResponseCode.fromOrdinal(code);
			Logger.debug(TAG, "CheckBillingSupported response code: " + responseCode);
			// Billing counts as supported only when the code equals RESULT_OK's ordinal; any other
			// code is reported as unsupported.
			final boolean supported = code == ResponseCode.RESULT_OK.ordinal();
			BillingNotifier.checkBillingSupportedResponse(supported);
			return BillingResults.INVALID_REQUEST_ID;
		}
	}

	public class ConfirmNotificationsRequest extends BillingRequest {
		final String[] notificationIds;

		public ConfirmNotificationsRequest(int startId, String[] notificationIds) {
			super(startId);
			this.notificationIds = notificationIds;
		}

		@Override
		protected long executeRequest() throws RemoteException {
			Bundle request = createRequestBundle(CONFIRM_NOTIFICATIONS);
			request.putStringArray("NOTIFY_IDS", notificationIds);
			Bundle response = marketService.sendBillingRequest(request);
			logResponse("confirmNotifications", response);
			return response.getLong("REQUEST_ID",
					BillingResults.INVALID_REQUEST_ID);
		}
	}

	public class GetPurchaseInfoRequest extends BillingRequest {
		long nonce;
		final String[] notificationIds;

		public GetPurchaseInfoRequest(int startId, String[] notificationIds) {
			super(startId);
			this.notificationIds = notificationIds;
		}

		@Override
		protected void onRemoteException(RemoteException e) {
			super.onRemoteException(e);
			// Drops the nonce made for this send so that a request which never reached the service
			// does not leave its nonce behind.
			PurchaseStore.removeNonce(nonce);
		}

		@Override
		protected long executeRequest() throws RemoteException {
			// A fresh nonce is generated on every send, including resends from the queue, and it
			// is removed again if the call throws.
			nonce = PurchaseStore.generateNonce();
			Bundle request = createRequestBundle(GET_PURCHASE_INFORMATION);
			request.putLong("NONCE", nonce);
			request.putStringArray("NOTIFY_IDS", notificationIds);
			Bundle response = marketService.sendBillingRequest(request);
			logResponse("getPurchaseInformation", response);
			return response.getLong("REQUEST_ID",
					BillingResults.INVALID_REQUEST_ID);
		}
	}

	public class RequestPurchaseRequest extends BillingRequest {
		public final String productId;

		public final String developerPayload;

		public RequestPurchaseRequest(String itemId, String developerPayload) {
			// A purchase is started from the activity, not from a start command. With startId -1,
			// drainPendingRequests never calls stopSelf because of it.
			super(-1); // doesn't need a startId
			this.productId = itemId;
			Logger.debug(TAG, "RequestPurchase for product ID " + itemId);
			this.developerPayload = developerPayload;
		}

		@Override
		protected void onResponseCode(ResponseCode responseCode) {
			BillingNotifier.requestPurchaseResponse(BillingService.this, this, responseCode);
		}

		@Override
		protected long executeRequest() throws RemoteException {
			Bundle request = createRequestBundle(REQUEST_PURCHASE);
			request.putString("ITEM_ID", productId);
			if (developerPayload != null) {
				request.putString("DEVELOPER_PAYLOAD",
						developerPayload);
			}
			Bundle response = marketService.sendBillingRequest(request);
			final PendingIntent pendingIntent = response
					.getParcelable("PURCHASE_INTENT");
			// Without PURCHASE_INTENT the buy page cannot be shown, so the request is returned as
			// invalid and is not tracked for a response code.
			if (pendingIntent == null) {
				Logger.error(TAG,
						"Error with requestPurchase");
				return BillingResults.INVALID_REQUEST_ID;
			}

			final Intent intent = new Intent();
			// The buy page is launched through BillingNotifier with the Market's pending intent
			// and an empty fill-in intent.
			BillingNotifier.startBuyPageActivity(pendingIntent, intent);
			return response.getLong("REQUEST_ID",
					BillingResults.INVALID_REQUEST_ID);
		}
	}

	public class RestoreTransactionsRequest extends BillingRequest {
		long nonce;

		public RestoreTransactionsRequest() {
			super(-1); // doesn't need a startId
		}

		@Override
		protected void onRemoteException(RemoteException e) {
			super.onRemoteException(e);
			PurchaseStore.removeNonce(nonce);
		}

		@Override
		protected void onResponseCode(ResponseCode responseCode) {
			// Hands the restore result, with this request, to BillingNotifier for the registered
			// listener.
			BillingNotifier.restoreTransactionsResponse(BillingService.this, this, responseCode);
		}

		@Override
		protected long executeRequest() throws RemoteException {
			nonce = PurchaseStore.generateNonce();
			Bundle request = createRequestBundle(RESTORE_TRANSACTIONS);
			request.putLong("NONCE", nonce);
			Bundle response = marketService.sendBillingRequest(request);
			logResponse("restoreTransactions", response);
			return response.getLong("REQUEST_ID",
					BillingResults.INVALID_REQUEST_ID);
		}
	}

	private static final String TAG = "SP MB_BillingService";

	/**
	 * handleCommand2 dispatches on these four actions. The first two are this app's own actions
	 * carrying notification ids; the last two use the Market billing action names.
	 */
	private static final String ACTION_CONFIRM_NOTIFICATION = "com.velbetec.android.market.billings.CONFIRM_NOTIFICATION";
	private static final String ACTION_GET_PURCHASE_INFORMATION = "com.velbetec.android.market.billingss.GET_PURCHASE_INFORMATION";
	private static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	private static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";

	private static final String CONFIRM_NOTIFICATIONS = "CONFIRM_NOTIFICATIONS";

	private static final String GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";

	private static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";

	private static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";

	private static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	/**
	 * The Android Market billing service.
	 */
	private static IMarketBillingService marketService;

	// We use a queue to keep track of requests that could not be sent yet
	// because we are waiting for the service to connect. Sent requests are
	// kept by their request id until their response code arrives.
	private static LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
	/**
	 * An entry is removed when its response code arrives. Entries whose response never arrives
	 * stay in the map.
	 */
	private static HashMap<Long, BillingRequest> pendingRequestsById = new HashMap<Long, BillingRequest>();

	/**
	 * A null intent is logged and ignored, because Android may restart a started service with a
	 * null intent.
	 */
	public void handleCommand2(Intent intent, int startId) {
		if(intent == null)
		{
			Logger.warning(TAG, "handleCommand() startId: " + startId + " was called with intent NULL.");
			return;
		}
		String action = intent.getAction();
		Logger.debug(TAG, "handleCommand() action: " + action);
		if (ACTION_CONFIRM_NOTIFICATION.equals(action)) {
			String[] notifyIds = intent.getStringArrayExtra("notification_id");
			confirmNotifications(startId, notifyIds);
		}
		else if (ACTION_GET_PURCHASE_INFORMATION.equals(action)) {
			String notifyId = intent.getStringExtra("notification_id");
			// This action carries a single notification id, so it is wrapped in a one-element
			// array.
			getPurchaseInformation(startId, new String[] {notifyId});
		}
		else if (ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");
			handlePurchaseStateChanged(startId, signedData, signature);
		}
		else if (ACTION_RESPONSE_CODE.equals(action)) {
			// Missing extras default to request id -1, which is never stored in
			// pendingRequestsById, and to RESULT_ERROR.
			long requestId = intent.getLongExtra("request_id", -1);
			int responseCodeIndex = intent.getIntExtra("response_code",
					ResponseCode.RESULT_ERROR.ordinal());
			ResponseCode responseCode = ResponseCode.fromOrdinal(responseCodeIndex);
			handleResponseCode(requestId, responseCode);
		}
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupportedRequest().sendOrQueue();
	}

	boolean confirmNotifications(int startId, String[] notifyIds) {
		return new ConfirmNotificationsRequest(startId, notifyIds).sendOrQueue();
	}

	private boolean getPurchaseInformation(int startId, String[] notifyIds) {
		return new GetPurchaseInfoRequest(startId, notifyIds).sendOrQueue();
	}

	/**
	 * Takes the plan and session id from BillingNotifier's current registration. Parsing, LMS sync
	 * and confirmation run on their own thread so that this start command returns at once.
	 */
	private void handlePurchaseStateChanged(int startId, String signedData, String signature) {
		PurchasePlan2 plan = BillingNotifier.getPurchasePlan();
		String lmsSessionId = BillingNotifier.getLmsSessionId();
		Logger.debug(TAG,
				"purchaseStateChanged: startId '%d', signedData '%s', signature '%s'.",
				startId, signedData, signature);

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		
		PurchaseSyncThread purchaseSyncThread = new PurchaseSyncThread(this,
				signedData, signature, lmsSessionId, plan,
				sharedPreferences, startId);
		purchaseSyncThread.start();
	}

	private void handleResponseCode(long requestId, ResponseCode responseCode) {
		// The switch has only a default branch, so every response code takes the same lookup,
		// callback and removal path.
		switch (responseCode) {
			default:
			{
				BillingRequest request = pendingRequestsById.get(requestId);
				if (request != null) {
					Logger.debug(TAG,
							request.getClass().getSimpleName() + ": "
									+ responseCode);
					request.onResponseCode(responseCode);
				}
				pendingRequestsById.remove(requestId);
			}
		}
	}

	/**
	 * Targets the com.android.vending package explicitly. A true result only means binding
	 * started: onServiceConnected arrives later and drains the queue. False covers both a refused
	 * bind and a SecurityException.
	 */
	private boolean bindMarketService() {
		try {
			Logger.debug(TAG, "binding to Market billing service");
			boolean bindResult = bindService(
					new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
					this,
					Context.BIND_AUTO_CREATE);

			if (bindResult) {
				return true;
			} else {
				Logger.error(TAG, "Could not bind to service.");
			}
		} catch (SecurityException e) {
			Logger.error(TAG, "Security exception: " + e);
		}
		return false;
	}

	/**
	 * Runs all pending requests that were requested while the service was not
	 * available.
	 */
	private void drainPendingRequests() {
		// Tracks the largest startId among the requests sent so the service can be stopped once
		// for all of them.
		int greatestStartId = -1;
		while (true) {
			BillingRequest request = pendingRequests.peek();
			if (request == null) {
				break;
			}

			// A failed send leaves the request at the head of the queue and starts a rebind. The
			// rest of the queue waits for the next connection, and the service is not stopped.
			if (request.send() == false) {
				bindMarketService();
				return;
			}
			pendingRequests.remove();
			if (greatestStartId < request.getStartId()) {
				greatestStartId = request.getStartId();
			}
		}
		// Example: with queued start ids 3, -1 and 5 all sent, stopSelf(5) is called. If only -1
		// requests were drained, the service keeps running.
		if (greatestStartId >= 0) {
			// all requests have been sent, no failures occurred (bindMarketService() was not called), stop service
			Logger.debug(TAG, "stopping service, startId: "
					+ greatestStartId);
			stopSelf(greatestStartId);
		}
	}

	/**
	 * Lets an activity use a BillingService made with new as a Context, so bindService and
	 * getPackageName work without the system starting the service.
	 */
	public void attachToContext(Context context) {
		attachBaseContext(context);
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchaseRequest(productId, developerPayload).sendOrQueue();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactionsRequest().sendOrQueue();
	}

	/**
	 * Calls unbindService(ServiceConnection) but catches
	 * #IllegalArgumentException and ignores it.
	 */
	public void unbindMarketService() {
		// unbindService throws IllegalArgumentException when this connection is not bound, for
		// example if binding never happened; that case is ignored here.
		try {
			unbindService(this);
		} catch (IllegalArgumentException e) {
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		handleCommand2(intent, startId);
	}

	/**
	 * We don't support binding to this service, only starting the service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Logger.debug(TAG, "Billing service connected");
		// The binder is wrapped first so that the queued requests drained next can use it.
		marketService = IMarketBillingService.Stub.asInterface(service);
		drainPendingRequests();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Logger.warning(TAG, "Billing service disconnected");
		// With the binder cleared, later requests queue and bind again instead of calling a dead
		// service.
		marketService = null;
	}
}
