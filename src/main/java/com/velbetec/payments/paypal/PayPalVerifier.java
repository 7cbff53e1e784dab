package com.velbetec.payments.paypal;

import billing.plans.LmsException;
import billing.plans.ServiceRequest;
import billing.plans.BasicLmsResponse;

import java.io.IOException;

import org.xml.sax.SAXException;

public class PayPalVerifier {

	/**
	 * Verify Paypal payment.
	 */
	public static boolean verifyPayment(String sessionId, String payKey, long planId)
			throws LmsException, IOException, SAXException {

		// Set up the service to call the server with:
		ServiceRequest request = ServiceRequest.newGetRequestForService("SP PPWC", "VerifyPayPalPayment");

		// Pass on the payment details:
		request.addParameter("session_id", sessionId);
		// Parameter names must match what the VerifyPayPalPayment service reads.
		request.addParameter("payKey", payKey);
		request.addParameter("planId", Long.toString(planId));

		// Fire off the request:
		String result = request.execute();

		// Read the result:
		BasicLmsResponse response = new BasicLmsResponse(result);
		// Only result code 0 counts as verified. Any other code returns false rather than
		// throwing.
		return response.resultCode == 0;
	}


}
