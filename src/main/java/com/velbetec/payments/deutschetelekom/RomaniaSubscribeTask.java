/*
 * Follows the same authorize-then-charge flow as the one-time purchase task, but calls the LMS
 * Subscribe service and logs nothing. A 302 redirect must carry a code, which is sent with the
 * session and plan ids. The LMS result code, or an error recorded in the error field, is then
 * mapped to listener calls in onPostExecute.
 */
package com.velbetec.payments.deutschetelekom;

import android.os.AsyncTask;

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

class RomaniaSubscribeTask extends AsyncTask<String, Void, Integer> {
	
	final RomaniaDTBillingServiceProvider provider;
	final PurchaseListener callback;
	private Exception error;
	
	RomaniaSubscribeTask(RomaniaDTBillingServiceProvider provider, PurchaseListener callback) {
		this.provider = provider;
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		callback.onPurchaseStarted();
	}

	@Override
	protected Integer doInBackground(String... params) {
		
		// These reads sit outside the try, so an array shorter than four throws out of
		// doInBackground instead of becoming a null result.
		String dtSdmAuthUrl = params[0];
		String dtClientId = params[1];
		String dtPlanId = params[2];
		String lmsSessionId = params[3];
		
		try {
			HttpRequest2 request = new HttpRequest2(dtSdmAuthUrl, HttpRequest2.Method.GET);
			request.addParam("response_type", "code");
			request.addParam("client_id", dtClientId);
			request.addParam("redirect_uri", "https://lms.example");
			
			request.setContentType("application/x-www-form-urlencoded");

			final HttpResponse2 response;
			
			response = request.send();
			
			// Any status other than 302 throws below and ends as null, meaning cancelled.
			if (response.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				String redirectUrl = (String) response.getHeader("Location").get(0);

				String query = new URI(redirectUrl).getQuery();
				// Pairs are split on "&" and then "=": "code=abc&x=1" gives code to abc. A pair
				// without "=" or a missing query throws and yields null.
				String[] redirectParams = query.split("&");
				Map<String, String> params2 = new HashMap<String, String>();
				for(int i = 0; i < redirectParams.length; i++) {
					String[] parts = redirectParams[i].split("=");
					params2.put(parts[0], parts[1]);
				}

				if (params2.containsKey("code")) {
					String purchaseUrl = LmsContext.getSession().getValue() + "/services/velbetec_rest/Subscribe";
					
					HttpRequest2 chargeRequest = new HttpRequest2(purchaseUrl, HttpRequest2.Method.GET);
					chargeRequest.addParam("session_id", lmsSessionId);
					chargeRequest.addParam("auth_code", params2.get("code"));
					chargeRequest.addParam("plan_id", dtPlanId);
					
					HttpResponse2 chargeResponse = chargeRequest.send();

					// 0 from the LMS means subscribed; other codes go back to onPostExecute
					// unchanged.
					return new LmsResponse.BasicLmsResponse(chargeResponse.getBody()).resultCode2;
				}
				else {
					return null;
				}
				
			} else {
				throw new Exception("Unknown response code");
			}
		} catch (LmsException e) {
			error = e;
			// Returning the LMS error code with error set routes a non-zero code to onError.
			return e.getErrorCode();
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		callback.onFinished();
		// The mapping is null to cancelled, 0 to success, non-zero with a recorded exception to
		// onError, and any other non-zero code to cancelled.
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
