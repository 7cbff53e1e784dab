package billing.plans;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.logging.Logger;
import app.http.HttpRequest2;
import app.http.HttpResponse2;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Static helpers that call the velbetec_rest services for plans and purchase receipts; each
 * purchase call returns true only when the parsed result code is 0.
 */
public class PurchaseService {
	private static final String TAG = PurchaseService.class.getSimpleName();
	
	public static String getLastResponse() {
		return lastResponse;
	}

	/**
	 * Holds the raw body of the most recent fetchPurchasePlansWithParams call, shared across all
	 * callers and threads; it is overwritten before parsing, so it keeps a body even when parsing
	 * then throws.
	 */
	public static String lastResponse;

	public static boolean checkInPlatPay(String sessionId, long plandId) throws LmsException, IOException, SAXException {
		String domain = LmsContext.getSession().getValue();
		String url = domain + "/services/velbetec_rest/InPlatPay";
		HttpRequest2 request = new HttpRequest2(url, HttpRequest2.Method.GET);
		request.addParam("session_id", sessionId);
		request.addParam("plan_id", String.valueOf(plandId));
		
		HttpResponse2 response = request.send();
		LmsResponse.BasicLmsResponse lmsResponse = new LmsResponse.BasicLmsResponse(response.getBody());
		// Any nonzero result code maps to false rather than an exception, unless the response
		// parser itself throws.
		return lmsResponse.resultCode2 == 0;
	}
	
	/**
	 * Notifies the server about Payment transaction done for plan for user...
	 * 
	 * @param sessionId
	 *            user session.
	 * @param billerId
	 *            identify the biller.
	 * @param planId
	 *            plan for which the payment has been done.
	 * @param transactionId
	 *            identify the biller transaction.
	 * @return true in the case of success.
	 * @throws LmsException
	 * @throws IOException
	 * @throws SAXException
	 */
	public static boolean notifyPaymentDone(String sessionId, String billerId,
			long planId, String transactionId) throws LmsException, IOException,
			SAXException {
		ServiceRequest request = ServiceRequest.newPostRequestForService(TAG,
				"Payment");
		request.addParameter("session_id", sessionId);
		request.addParameter("biller_id", billerId);
		request.addParameter("plan_id", Long.toString(planId));
		request.addParameter("transaction_id", transactionId);

		String responseStr = request.execute();

		LmsResponse.BasicLmsResponse response = new LmsResponse.BasicLmsResponse(responseStr);
		return response.resultCode2 == 0;
	}

	/**
	 * Notifies the server about Samsung Payment transaction done for plan for user...
	 * 
	 * @param sessionId
	 *            user session.
	 * @param paymentId
	 *            identify the payment.
	 * @param planId
	 *            plan for which the purchase has been done.
	 * @param verifyUrl
	 *            the verify url...
	 * @param purchaseId
	 *            identify the biller transaction.
	 * @return true in the case of success.
	 * @throws LmsException
	 * @throws IOException
	 * @throws SAXException
	 */
	public static boolean notifySamsungPurchaseDone(String sessionId,
													String paymentId,
													long planId,
													String verifyUrl,
													String purchaseId ) throws LmsException, IOException,
			SAXException {
		ServiceRequest request = ServiceRequest.newPostRequestForService(TAG,
				"SamsungInAppPurchaseDone");
		request.addParameter("session_id", sessionId);
		request.addParameter("payment_id", paymentId);
		request.addParameter("plan_id", Long.toString(planId));
		request.addParameter("verify_url", verifyUrl);
		request.addParameter("purchase_id", purchaseId);

		String responseStr = request.execute();

		LmsResponse.BasicLmsResponse response = new LmsResponse.BasicLmsResponse(responseStr);
		return response.resultCode2 == 0;
	}
	
	/**
	 * Notifies the server about Amazon purchase done for plan for user...
	 * 
	 * @param sessionId
	 *            user session.
	 * @param amazonUserId
	 *            Amazon user ID (used by client to identify the user)
	 * @param purchaseToken
	 * 			  Clients unique ID of the purchase record.
	 *            
	 * @param planId
	 *            Identifies the purchased plan
	 *            
	 * @return true in the case of success.
	 * @throws LmsException
	 * @throws IOException
	 * @throws SAXException
	 */
	public static boolean notifyAmazonPurchaseDone(String sessionId,
			String amazonUserId, 
			String purchaseToken, 
			long planId) throws LmsException, IOException, SAXException {
		ServiceRequest request = ServiceRequest.newPostRequestForService(TAG,
				"AmazonAppstoreInAppPurchaseDone");
		request.addParameter("session_id", sessionId);
		request.addParameter("amazon_user_id", amazonUserId);
		request.addParameter("purchase_token", purchaseToken);
		request.addParameter("plan_id", Long.toString(planId));

		String responseStr = request.execute();

		LmsResponse.BasicLmsResponse response = new LmsResponse.BasicLmsResponse(responseStr);
		return response.resultCode2 == 0;
	}
	
	
	/**
	 * 
	 * This method is a wrapper to the notifyAndroidMarketPurchaseDone method
	 * 
	 * Delivers an Android in-app billing receipt for a plan.
	 * 
	 * @param sessionId
	 *            User session with server.
	 * @param signedData
	 *            the signed receipt data.
	 * @param signature
	 *            the receipt signature.
	 * @param plan
	 *            the plan ( when null no plan id is sent )
	 * @throws LmsException
	 * @throws IOException
	 * @throws SAXException
	 */
	public static boolean notifyAndroidMarketPurchaseForPlan( 
			String sessionId,
			String signedData,
			String signature,
			PurchasePlan2 plan ) throws LmsException, IOException, SAXException {
		
		// A null plan passes a null id, so the plan_id parameter is left out of the request.
		return notifyAndroidMarketPurchaseDone (  
				sessionId,
				signedData,
				signature,
				plan != null ? plan.id : null                                                        );
	}
	
	
	/**
	 * 
	 * Delivers an Android in-app billing receipt for a plan.
	 * 
	 * @param sessionId
	 *            User session with server.
	 * @param signedData
	 *            the signed receipt data.
	 * @param signature
	 *            the receipt signature.
	 * @param planId
	 *            the plan ( when null no plan id is sent )
	 * @throws LmsException
	 * @throws IOException
	 * @throws SAXException
	 */
	public static boolean notifyAndroidMarketPurchaseDone( 
			String sessionId,
			String signedData,
			String signature,
			Long planId ) throws LmsException, IOException, SAXException {
		ServiceRequest request = ServiceRequest.newPostRequestForService(TAG, "AndroidMarketInAppPurchaseDone");
		request.addParameter("session_id", sessionId);
		request.addParameter("signed_data", signedData);
		request.addParameter("signature", signature);
		// plan_id is optional here; the boxed Long lets callers say "no plan" instead of sending a
		// sentinel number.
		if (planId != null) {
			request.addParameter("plan_id", Long.toString(planId));
		}

		String responseStr = request.execute();

		LmsResponse.BasicLmsResponse response = new LmsResponse.BasicLmsResponse(responseStr);
		return response.resultCode2 == 0;
	}

	/**
	 * This function parses a string in XML format to a purchase plan. If a general error occures (parsing, etc) null is
	 * returned
	 * 
	 */
	public static PurchasePlan2[] parsePurchasePlans(String xmlStr) {
		PurchasePlan2[] plans;
		try {
			PurchasePlansResponse response = new PurchasePlansResponse(xmlStr);
			plans = response.plans;
		} catch (Exception e) {
			Logger.error(TAG, "Failed to parse purchase plans from string, string is -\n%s", xmlStr);
			plans = null;
		}
		return plans;
	}
	
	/**
	 * Get the available plans for the given biller id and unitId
	 * 
	 * @param unitId
	 *            the unit ID to get the plans for. If unitId is not positive the
	 *            plans for the app will be retrieved.
	 * @throws LmsException
	 * @throws IOException
	 * @throws SAXException
	 */
	public static PurchasePlan2[] fetchPurchasePlans(String sessionId, String billerId, long unitId)
			throws LmsException, IOException, SAXException {
		Map<String, String> params = new HashMap<String, String>();
		String scope;
		// Zero and negative unit ids both select the application scope and send no unit_id, so 0
		// and -1 give the same request.
		if (unitId > 0) {
			params.put("unit_id", Long.toString(unitId));
			scope = "unit";
		} else {
			scope = "application";
		}
		params.put("scope", scope);

		return fetchPurchasePlansWithParams(sessionId, billerId, params);
	}


	
	public static PurchasePlan2[] fetchPurchasePlansWithParams(String sessionId, String billerId, Map<String, String> params)
			throws LmsException, IOException, SAXException {
		String domain = LmsContext.getSession().getValue();
		String url = domain + "/services/velbetec_rest/PurchasePlan";
		HttpRequest2 request = new HttpRequest2(url, HttpRequest2.Method.GET);
		request.setTag(TAG);
		request.setUserAgent(LmsContext.getSettings().getUserAgent());
		request.addParam("session_id", sessionId);
		request.addParam("biller_id", billerId);
		
		
		// With API version 15 or above the v3 catalog is requested; for application 239 "expp" is
		// also added, straight into the caller's map, so that map is changed and must be mutable.
		if (LmsContext.getSettings().getMinVersion() >= 15) {
			request.addParam("catalog_v3", "true");
			if ("239".equals(LmsContext.getSettings().getApiKey()))
				params.put("expp", "true");
		}

		// Caller parameters come after session_id and biller_id, so a duplicate key in the map is
		// sent as a second value, not a replacement.
		for (Map.Entry<String, String> param : params.entrySet()) {
			request.addParam(param.getKey(), param.getValue());
		}

		HttpResponse2 response = request.send();
		lastResponse =  response.getBody();
		PurchasePlansResponse purchaseResponse = new PurchasePlansResponse(lastResponse);
		return purchaseResponse.plans;
	}

	public static boolean notifyBlueViaPurchaseDone(String sessionId, String userName, String planKey,
			long planIntKey) throws LmsException, IOException, SAXException {
		// Unlike the other purchase notifications, this one goes out as a GET.
		ServiceRequest request = ServiceRequest.newGetRequestForService(TAG,
				"BlueViaInAppPurchaseDone");
		request.addParameter("session_id", sessionId);
		// The user name is sent under the transaction_id key.
		request.addParameter("transaction_id", userName);
		request.addParameter("biller_plan_id", planKey);
		request.addParameter("plan_id", Long.toString(planIntKey));

		String responseStr = request.execute();

		LmsResponse.BasicLmsResponse response = new LmsResponse.BasicLmsResponse(responseStr);
		return response.resultCode2 == 0;
	}

	public static class PurchasePlansResponse extends LmsResponse {

		public final PurchasePlan2 plans[];

		public PurchasePlansResponse(String msgStr) throws LmsException, SAXException 
		{
			super(msgStr);
			PurchasePlansHandler handler = (PurchasePlansHandler) getHandler();
			// An empty plan list gives a zero-length array, never null.
			plans = handler.plans.toArray(new PurchasePlan2[0]);
		}

		@Override
		protected LmsHandler createHandler() {
			return new PurchasePlansHandler();
		}
		
		@Override
		public boolean isError ( int code ) {
			return ( code != 0 && code != 10 );
		}

		/**
		 * SAX handler that builds one PurchasePlan2 per Plan element inside Plans; the in* flags
		 * send text to the field of the element now open.
		 */
		private static class PurchasePlansHandler extends LmsHandler {

			private boolean inPlans = false;

			private StringBuilder descriptionBuilder;
			private boolean inDescription = false;
			
			private boolean inCategories = false;
			private boolean inImageUrl = false;
			private boolean inColor = false;
			private boolean inStatus = false;
			
			private long planId;
			private String billerPlanId;

			private String title;
			private BigDecimal price;
			private String priceCurrency;
			
			private String status;

			private String imageUrl;
			private String color;
			
			public ArrayList<PurchasePlan2> plans = new ArrayList<PurchasePlan2>();
			private String categories;

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				// Description text is appended because SAX may split it across several calls; the
				// other fields keep only the last chunk, so split text there is cut short.
				if (inDescription && descriptionBuilder != null) {
					descriptionBuilder.append(ch, start, length);
				}
				else if ( inCategories ) {
					categories = new String(ch, start, length);
				}
				else if ( inImageUrl ) {
					imageUrl = new String(ch, start, length);
				}
				else if ( inColor ) {
					color = new String(ch, start, length);
				}
				else if ( inStatus ) {
					status = new String(ch, start, length);
				}				
				// The base handler sees every text chunk, including those already used above.
				super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String name) throws SAXException {
				if (localName.equals("Plans")) {
					inPlans = false;
				} 
				else if (localName.equals("Description")) {
					inDescription = false;
				} 
				else if (localName.equals("categories")) {
					inCategories = false;
				}  
				else if (localName.equals("imageUrl")) {
					inImageUrl = false;
				}
				else if (localName.equals("color")) {
					inColor = false;
				} 
				else if ( localName.equals("status") ) {
					inStatus = false;
				}
				else {
					// Plan, and any element not matched above, is passed to the base handler; Plan
					// also ends the current plan and records it.
					if (localName.equals("Plan")) {
						// Throws if a Plan ends before one was started inside Plans, since
						// descriptionBuilder is still null.
						final String description = descriptionBuilder.toString().replace("\r", "");
						final PurchasePlan2 purchasePlan = new PurchasePlan2(planId, billerPlanId, title,
								price, priceCurrency, description, imageUrl, categories, color, status);

						plans.add(purchasePlan);
					}

					super.endElement(uri, localName, name);
				}
			}

			@Override
			public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
				if (localName.equals("Plans")) {
					inPlans = true;
				} 
				else if (inPlans && localName.equals("Plan")) {
					// A missing or non-numeric id or price throws here and aborts the whole parse.
					planId = Long.parseLong(attributes.getValue("id"));
					billerPlanId = attributes.getValue("billerPlanId");
					title = attributes.getValue("title");
					price = new BigDecimal(attributes.getValue("price"));
					priceCurrency = attributes.getValue("priceCurrency");
					descriptionBuilder = new StringBuilder();
					// Only color is reset per plan; categories, imageUrl and status carry over
					// from the previous plan when a later plan leaves them out.
					color = null; // initialize the color even when it doesn't exist in the new plan 
				} 
				else if (localName.equals("Description")) {
					inDescription = true;
				} 
				else if (localName.equals("categories")) {
					inCategories = true;
				}
				else if (localName.equals("imageUrl")) {
					inImageUrl = true;
				}
				else if (localName.equals("color")) {
					inColor = true;
				}
				else if ( localName.equals("status") ) {
					inStatus = true;
				}
				else {
					super.startElement(uri, localName, name, attributes);
				}
			}
		}
	}

}
