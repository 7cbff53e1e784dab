/*
 * Drives an in-app purchase against a proxy server through one shared SecureHttpClient, so its
 * cookies link the calls. getAssetInfo loads an asset's details, and startPurchase locks the
 * screen orientation, shows a progress dialog and hands off to PreviewTask. Package-level helpers
 * fetch the captcha image, build the purchase view and post the entered code to BuyAsset or
 * LogAssetActivation. Replies are JSON with a top-level errorCode/errorMsg and a remoteData object
 * whose string field e is "0" on success; any non-zero code at either level becomes a
 * ServiceException.
 */
package app.iap.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ResultCallback;
import app.error.ServiceException;
import app.error.ValidationException;
import app.iap.model.AssetInfo;
import app.iap.net.SecureHttpClient;

public class AssetPurchaser {
	
	/**
	 * Endpoint names are appended directly after this prefix, so it must end with a slash; the
	 * system property app.iap.base_url replaces the default.
	 */
	private String baseUrl = System.getProperty("app.iap.base_url", "http://203.0.113.10:8080/SdkProxyServer/InAppPurchase/");
	private SecureHttpClient httpClient;
	/**
	 * Created on the first getInstance call and reused afterwards, so every caller shares one
	 * httpClient and its cookie store.
	 */
	private static AssetPurchaser instance = null;

	private AssetPurchaser() {
		httpClient = new SecureHttpClient();
	}
	
	public static AssetPurchaser getInstance() {
		if (instance == null) {
			instance = new AssetPurchaser();
		}
		return instance;
	}

	// downloads an image over a plain GET request, returns null on any failure
	Bitmap downloadImage(String imageUrl) {
		BufferedInputStream bis = null;
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// A non-200 status returns null, just as any exception caught below does, so callers
			// can't tell the failure causes apart.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			bis = new BufferedInputStream(url.openConnection().getInputStream());
			return BitmapFactory.decodeStream(bis);
		} catch (Exception e) {
			return null;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	// query values may come from user input
	private static String encodeParam(String value) throws UnsupportedEncodingException {
		// Null passes through unchanged; otherwise, for example, "a b&c" becomes "a+b%26c", so the
		// value can't add extra query parameters.
		return value == null ? null : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * Builds GetAssetInfo?appId=..&assetGuid=..&client_version_num=2.0 with both ids appended as
	 * given, posts it, and returns the parsed asset only when both error levels are zero. JSON,
	 * I/O and non-200 failures are all wrapped in ServiceException, so callers handle a single
	 * type.
	 */
	public AssetInfo getAssetInfo(String appId, String assetGuid) throws ServiceException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(baseUrl).append("GetAssetInfo?").append("appId=").append(appId).append("&")
					.append("assetGuid=").append(assetGuid)
					.append("&client_version_num=").append("2.0");
			String result = httpClient.postForText(sb.toString());
			JSONObject obj = new JSONObject(result);
			// First level is the proxy's own errorCode; a non-zero value is reported with
			// errorMsg.
			if (obj.getInt("errorCode") != 0) {
				throw new ServiceException(obj.getInt("errorCode"), obj.getString("errorMsg"));
			} else {
				JSONObject remoteData = obj.getJSONObject("remoteData");
				// Second level compares remoteData's e as a string; a value such as "12" is parsed
				// to 12 for the exception, and r supplies the message.
				if (remoteData.getString("e").equals("0")) {
					return parseAssetInfo(remoteData);
				} else {
					throw new ServiceException(Integer.parseInt(remoteData.getString("e")),
							remoteData.getString("r"));
				}
			}
		} catch (JSONException e) {
			throw new ServiceException(e);
		} catch (IOException e) {
			throw new ServiceException(e);
		} catch (ValidationException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Maps the short remote keys to fields: iL to guid, n to name, t to type, p to price, g to
	 * image. getString throws JSONException if any key is absent, and getAssetInfo wraps that.
	 */
	private AssetInfo parseAssetInfo(JSONObject remoteData) throws JSONException {
		AssetInfo assetInfo = new AssetInfo();
		assetInfo.setGuid(remoteData.getString("iL"));
		assetInfo.setName(remoteData.getString("n"));
		assetInfo.setType(remoteData.getString("t"));
		assetInfo.setPrice(remoteData.getString("p"));
		assetInfo.setImage(remoteData.getString("g"));
		return assetInfo;
	}
	
	/**
	 * Pins the activity to its current orientation, then shows an indeterminate progress dialog
	 * and passes it, together with the asset and callback, to a new PreviewTask.
	 */
	public void startPurchase(AssetInfo assetInfo, Activity activity, ResultCallback resultCallback) {
		// lock the current orientation
		int orientation = activity.getResources().getConfiguration().orientation;
		// Any other value, such as ORIENTATION_UNDEFINED, matches neither case, so the requested
		// orientation is left unchanged.
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
		
		// dialog setup
		ProgressDialog dialog = ProgressDialog.show(activity, "", "Bekleyiniz...", true);
		// start task
		new PreviewTask(this, assetInfo, activity, resultCallback, dialog).execute();
	}

	/**
	 * Builds the screen as nested RelativeLayouts: the product image at the top left with title
	 * and price to its right; below it the captcha label, then the captcha image with a refresh
	 * button beside it, then an instruction label and a single-line EditText. The view is only
	 * returned; the caller attaches it.
	 */
	final View buildPurchaseView(AssetInfo assetInfo, Activity activity, ResultCallback resultCallback, 
			Bitmap productBm, Bitmap captchaBm) {
		
		RelativeLayout mainLayout = new RelativeLayout(activity);
		RelativeLayout subLayout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams subLlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subLlp.leftMargin = 4;
		subLlp.rightMargin = 4;
		subLayout.setLayoutParams(subLlp);
		mainLayout.addView(subLayout);
		
		// Ids run from 1001 to 1008 in creation order, and each is set before any RelativeLayout
		// rule refers to it by getId().
		int counter = 1001;
		
		ImageView productImageView = new ImageView(activity);
		productImageView.setId(counter++);
		try {
			// A null bitmap, for example after downloadImage failed, falls back to the stock
			// gallery icon.
			if (productBm != null) {
				productImageView.setImageBitmap(productBm);		
			} else {
				productImageView.setImageResource(android.R.drawable.ic_menu_gallery);
			}
		} catch (Exception e) {
			productImageView.setImageResource(android.R.drawable.ic_menu_gallery);
		}
		productImageView.setPadding(4, 4, 4, 4);
		
		// Added without layout params, so it gets the default wrap-content params and sits at the
		// top left.
		subLayout.addView(productImageView);

		TextView productTitle = new TextView(activity);
		productTitle.setText(assetInfo.getName());
		productTitle.setId(counter++);
		RelativeLayout.LayoutParams product_title_rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		product_title_rlp.addRule(RelativeLayout.RIGHT_OF, productImageView.getId());
		
		subLayout.addView(productTitle, product_title_rlp);
		
		TextView productPrice = new TextView(activity);
		productPrice.setText("Fiyat: " + assetInfo.getPrice());
		productPrice.setId(counter++);
		RelativeLayout.LayoutParams product_price_rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		product_price_rlp.addRule(RelativeLayout.RIGHT_OF, productImageView.getId());
		product_price_rlp.addRule(RelativeLayout.BELOW, productTitle.getId());		
		subLayout.addView(productPrice, product_price_rlp);

		TextView captchaTitle = new TextView(activity);
		captchaTitle.setText("Güvenlik Kodu");
		captchaTitle.setId(counter++);
		RelativeLayout.LayoutParams captcha_title_rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		captcha_title_rlp.addRule(RelativeLayout.BELOW, productImageView.getId());
		subLayout.addView(captchaTitle, captcha_title_rlp);
		
		ImageView captchaView = new ImageView(activity);
		captchaView.setId(counter++);
		RelativeLayout.LayoutParams captcha_view_rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		captcha_view_rlp.addRule(RelativeLayout.BELOW, captchaTitle.getId());
		try {
			// A null captcha bitmap leaves this view empty.
			captchaView.setImageBitmap(captchaBm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		subLayout.addView(captchaView, captcha_view_rlp);
		
		ImageButton refreshBtn = new ImageButton(activity);
		refreshBtn.setId(counter++);
		refreshBtn.setBackgroundResource(android.R.drawable.ic_popup_sync);
		RelativeLayout.LayoutParams refresh_btn_rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		refresh_btn_rlp.addRule(RelativeLayout.BELOW, captchaTitle.getId());
		refresh_btn_rlp.addRule(RelativeLayout.RIGHT_OF, captchaView.getId());
		refresh_btn_rlp.leftMargin = 4;
		subLayout.addView(refreshBtn, refresh_btn_rlp);
		refreshBtn.setOnClickListener(new ImageClickListener(this, resultCallback));
		
		TextView textTitle = new TextView(activity);
		textTitle.setText("Güvenlik Kodunu Giriniz");
		textTitle.setId(counter++);
		RelativeLayout.LayoutParams text_title_rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		text_title_rlp.addRule(RelativeLayout.BELOW, captchaView.getId());
		subLayout.addView(textTitle, text_title_rlp);
		
		EditText textView = new EditText(activity);
		textView.setSingleLine();
		textView.setId(counter++);
		RelativeLayout.LayoutParams text_view_rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		text_view_rlp.addRule(RelativeLayout.BELOW, textTitle.getId());
		subLayout.addView(textView, text_view_rlp);
		
		return mainLayout;
	}
	
	/**
	 * Posts to GetCaptcha through the shared client, so any cookie it sets goes out with the later
	 * BuyAsset post. Every failure, including a non-200 status, becomes a ServiceException, while
	 * a body that is not an image yields null.
	 */
	final Bitmap fetchCaptcha() throws ServiceException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(baseUrl).append("GetCaptcha");
			return httpClient.fetchBitmap(sb.toString());
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}
	
	/**
	 * Unlike the other request methods, it lets JSONException, IOException and ValidationException
	 * escape unwrapped, so callers must handle each. The captcha code is URL-encoded, while
	 * assetGuid is appended as given. It returns normally only when errorCode is 0 and
	 * remoteData.e is "0".
	 */
	final void buyAsset(String assetGuid, String code) throws ServiceException, JSONException, IOException,
			ValidationException {
		StringBuffer sb = new StringBuffer();
		sb.append(baseUrl).append("BuyAsset?").append("assetGuid=").append(assetGuid)
				.append("&").append("captcha=").append(encodeParam(code))
				.append("&client_version_num=").append("2.0");
		String result = httpClient.postForText(sb.toString());
		JSONObject obj = new JSONObject(result);
		if (obj.getInt("errorCode") != 0) {
			throw new ServiceException(obj.getInt("errorCode"), obj.getString("errorMsg"));
		} else {
			JSONObject remoteData = obj.getJSONObject("remoteData");
			// Success reads nothing further from remoteData; only the e/r error pair is used.
			if (!remoteData.getString("e").equals("0")) {
				throw new ServiceException(Integer.parseInt(remoteData.getString("e")),
						remoteData.getString("r"));
			}
		}
	}

	/**
	 * Sends the same query shape to LogAssetActivation and applies the same two-level check as
	 * buyAsset, but wraps every checked failure in ServiceException; on success it returns
	 * nothing.
	 */
	final void logAssetActivation(String assetGuid, String code) throws ServiceException {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append(baseUrl).append("LogAssetActivation?").append("assetGuid=").append(assetGuid).append("&")
				.append("captcha=").append(encodeParam(code)).append("&").append("client_version_num=").append("2.0");
			String result = httpClient.postForText(sb.toString());
			JSONObject obj = new JSONObject(result);
			if (obj.getInt("errorCode") != 0) {
				throw new ServiceException(obj.getInt("errorCode"), obj.getString("errorMsg"));
			} else {
				JSONObject remoteData = obj.getJSONObject("remoteData");
				if (remoteData.getString("e").equals("0")) {
					return;
				} else {
					throw new ServiceException(Integer.parseInt(remoteData.getString("e")),
							remoteData.getString("r"));
				}
			}
		} catch (JSONException e) {
			throw new ServiceException(e);
		} catch (IOException e) {
			throw new ServiceException(e);
		} catch (ValidationException e) {
			throw new ServiceException(e);
		}
		
	}

}
