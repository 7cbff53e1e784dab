/*
 * Runs a two-step charge off the UI thread. First a GET to the authorization URL must answer with
 * a 302 redirect whose Location query carries a code. Then a GET to the LMS OneTimeCharge service
 * sends the session id, that code and the plan id. The LMS result code becomes the task result,
 * and onPostExecute turns it into listener calls. The error field is written in the background and
 * read afterwards on the UI thread, and session ids and codes are masked in the logs.
 */
package com.velbetec.payments.deutschetelekom;

import android.os.AsyncTask;

import app.logging.Logger;
import app.http.HttpRequest2;
import app.http.HttpResponse2;
import billing.plans.LmsContext;
import billing.plans.LmsException;
import billing.plans.LmsResponse;

import com.velbetec.payments.PurchaseListener;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

class GreecePurchaseTask extends AsyncTask<String, Void, Integer> {
	
	final GreeceDTBillingServiceProvider provider;
	final PurchaseListener callback;
	/**
	 * Set only by the catch blocks; onPostExecute uses it to tell a failed LMS call from a plain
	 * non-zero result.
	 */
	private Exception error;
	
	GreecePurchaseTask(GreeceDTBillingServiceProvider provider, PurchaseListener callback) {
		this.provider = provider;
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground, so the listener always sees the start
		// before any outcome.
		callback.onPurchaseStarted();
	}

	@Override
	protected Integer doInBackground(String... params) {
		
		try {
			// The positions follow GreeceDTBillingServiceProvider.doPurchase; with fewer than four
			// values the index error is caught below and the result is null.
			String sdmAuthUrl = params[0];
			String clientId = params[1];
			String planId = params[2];
			String lmsSessionId = params[3];
			
			HttpRequest2 request = new HttpRequest2(sdmAuthUrl, HttpRequest2.Method.GET);
			request.addParam("response_type", "code");
			request.addParam("client_id", clientId);
			request.addParam("redirect_uri", "https://lms.example");
			Logger.error(GreeceDTBillingServiceProvider.TAG, "About to send a request to %s with params - \n %s", sdmAuthUrl, clientId);
			
			request.setContentType("application/x-www-form-urlencoded");

			final HttpResponse2 response;
			
			response = request.send();
			
			int responseCode = response.getResponseCode();
			Logger.error(GreeceDTBillingServiceProvider.TAG, "Response code - \n %d", responseCode);
			
			// Only a 302 continues; any other code, even 200, throws and ends as a null result,
			// which is reported as a cancellation.
			if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				String redirectUrl = (String) response.getHeader("Location").get(0);
				// The query holds the authorization code, so only the part before it is logged
				Logger.error(GreeceDTBillingServiceProvider.TAG, "Got a redirect URI - \n %s", redirectUrl.split("\\?")[0]);

				String query = new URI(redirectUrl).getQuery();
				// The query is split on "&" and then "=", so "code=abc&state=x" gives code to abc
				// and state to x. A pair without "=" or a redirect with no query throws and gives
				// null. For "a=b=c" only "b" is kept, and a repeated key keeps its last value.
				String[] redirectParams = query.split("&");
				Map<String, String> params2 = new HashMap<String, String>();
				for(int i = 0; i < redirectParams.length; i++) {
					String[] parts = redirectParams[i].split("=");
					params2.put(parts[0], parts[1]);
					Logger.error(GreeceDTBillingServiceProvider.TAG, "Redirect URI params - \n Key %s Param %s", parts[0],
							"code".equals(parts[0]) ? "***" : parts[1]);
				}

				if (params2.containsKey("code")) {
					// The charge URL is built on the base value held by the current LMS session.
					String purchaseUrl = LmsContext.getSession().getValue() + "/services/velbetec_rest/OneTimeCharge";
					
					HttpRequest2 chargeRequest = new HttpRequest2(purchaseUrl, HttpRequest2.Method.GET);
					chargeRequest.addParam("session_id", lmsSessionId);
					chargeRequest.addParam("auth_code", params2.get("code"));
					chargeRequest.addParam("plan_id", planId);
					Logger.error(GreeceDTBillingServiceProvider.TAG, "Redirect URI contains the code value with params - \n lmsSessionId %s code %s planId %s",
							"***",
							"***",
							planId);
					
					HttpResponse2 chargeResponse = chargeRequest.send();
					LmsResponse lmsResponse = new LmsResponse.BasicLmsResponse(chargeResponse.getBody());
					
					Logger.error(GreeceDTBillingServiceProvider.TAG, "Result Code %d", lmsResponse.resultCode2);
					// A result code of 0 is success; any other value is passed on as is.
					return lmsResponse.resultCode2;
				}
				else {
					Logger.error(GreeceDTBillingServiceProvider.TAG, "Redirect URI does not contains the code value");
					// Without a code nothing is charged, and null makes onPostExecute report a
					// cancellation.
					return null;
				}
				
			} else {
				throw new Exception("Unknown response code");
			}
		} catch (LmsException e) {
			error = e;
			Logger.error(GreeceDTBillingServiceProvider.TAG, "Exception \n Cause %s \n Error Code %d \n Message %s", e, e.getCause(), e.getErrorCode(), e.getMessage());
			// The LMS error code is returned with error set, so a non-zero code reaches onError.
			return e.getErrorCode();
		} catch (Exception e) {
			error = e;
			Logger.error(GreeceDTBillingServiceProvider.TAG, "Exception \n Cause %s \n Message %s", e, e.getCause(), e.getMessage());
			// Any other failure returns null, which onPostExecute reports as a cancellation even
			// though error is set.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		// onFinished comes first, then exactly one outcome call.
		callback.onFinished();
		// null gives cancelled and 0 gives success. A non-zero code gives onError only when an
		// exception set error. For example, an LMS body with code 5 and no exception ends in
		// onCancelled.
		if (result == null) {
			callback.onCancelled();
		} else if (result == 0) {
			callback.onSuccess();
		} else if (error != null) {
			callback.onError(error);
		} else {
			callback.onCancelled();
		}

	}
}
