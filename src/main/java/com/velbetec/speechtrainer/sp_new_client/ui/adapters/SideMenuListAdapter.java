/*
 * Builds the side menu in its constructor. Guest status decides whether the sign-in item comes
 * first or a sign-out item comes last, and the rate-us item appears only when storage holds a rate
 * URL. Each item carries either an intent or a click listener that receives this adapter. The
 * share text and share image helpers are package-visible so that code in this package can build
 * share content.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import app.logging.Logger;
import com.velbetec.speechtrainer.AssetsDataAccess;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.DrawableResourceIds;
import com.velbetec.speechtrainer.sp_new_client.LayoutRes;
import com.velbetec.speechtrainer.sp_new_client.StringResources;
import com.velbetec.speechtrainer.sp_new_client.login.AccountType;
import com.velbetec.speechtrainer.sp_new_client.login.LoginManager;
import com.velbetec.speechtrainer.sp_new_client.ui.SpWebViewUiActivity;

import java.io.File;
import java.io.IOException;

public class SideMenuListAdapter extends AbstractMenuAdapter {

	/**
	 * Set once in the constructor and read by createSignInItem, so it must be assigned before any
	 * item is built.
	 */
	final boolean isGuest;
	private LoginManager loginManager;

	public SideMenuListAdapter(Activity activity) {
		super(activity);
		loginManager = new LoginManager(activity, false);
		// The user counts as a guest if the speech engine still has the default username or the
		// login manager reports a GUEST account.
		isGuest = TrainerApplication.getSpeechEngine().isUsernameDefault() || AccountType.GUEST.equals(loginManager.getAccountType());
		// Row layout that AbstractMenuAdapter.getView inflates for each item.
		layoutResId = LayoutRes.side_menu_item;
		// Guests see the sign-in item first; signed-in users see sign-out last
		if (isGuest) {
			addItem(createSignInItem());
		}
		addItem(createJoinUsItem());
		addRateUsItem();
		addItem(createSendToFriendItem());
		addItem(createSettingsItem());
		addItem(createUserGuideItem());
		addItem(createTalkToUsItem());
		if (!isGuest) {
			addItem(createSignInItem());
		}
	}

	/**
	 * The site URL and app name are substituted into the share template, and the result is parsed
	 * as HTML so markup in the template becomes styled spans.
	 */
	final Spanned createShareTextSpanned() {
		final CharSequence url = activity.getText(StringResources.site_url);
		final CharSequence appName = activity.getText(StringResources.app_name_for_sharing);
		final String formatedText = activity.getString(StringResources.share_application_text, url, appName);

		return Html.fromHtml(formatedText);
	}

	/**
	 * The asset is copied into the settings directory on every call. A failed copy is only logged
	 * and the same File is still returned, so callers must cope with a file that is missing or
	 * left over from an earlier copy.
	 */
	final File prepareShareImageFile() {
		final File applicationImage = new File(TrainerApplication.getSettings().getDirectory(), "Learn English, Speak English with VelbeTec App.png");
		try {
			AssetsDataAccess.copyAsset(activity, "Learn English, Speak English with VelbeTec App.png", applicationImage);
		} catch (final IOException ioe) {
			Logger.warning("SideMenuListAdapter", "Failed to copy application sharing image " + applicationImage);
		}
		return applicationImage;
	}

	private void addRateUsItem() {
			// TextUtils.isEmpty covers both null and "", so either leaves the rate item out.
			final String rateUrl = TrainerApplication.getStorage().getRateUsUrl();
			if (!TextUtils.isEmpty(rateUrl)) {
				addItem(createRateUsItem(rateUrl));
			}
	}

	protected MenuItem createJoinUsItem() {
		final MenuItem joinUsItem = new MenuItem();
		joinUsItem.iconResId = DrawableResourceIds.side_menu_joinus;
		joinUsItem.titleResId = StringResources.join_us;
		joinUsItem.intent = new Intent(activity, SpWebViewUiActivity.class);
		// The web view activity reads the page address from this extra; here it is the forum URL.
		joinUsItem.intent.putExtra("com.velbetec.speechtrainer.sp.EXTRA_KEY_URL_STRING", activity.getString(StringResources.forum_url));
		return joinUsItem;
	}

	protected MenuItem createRateUsItem(String rateUrl) {
		final MenuItem rateUsItem = new MenuItem();
		rateUsItem.iconResId = DrawableResourceIds.side_menu_rateus;
		rateUsItem.titleResId = StringResources.icon_rate_app;
		rateUsItem.intent = new Intent();
		rateUsItem.intent.setAction(Intent.ACTION_VIEW);
		// A bare VIEW intent with the URL as data, so the system chooses which app opens it.
		rateUsItem.intent.setData(Uri.parse(rateUrl));
		return rateUsItem;
	}

	protected MenuItem createSendToFriendItem() {
		final MenuItem sendToFriendItem = new MenuItem();
		sendToFriendItem.iconResId = DrawableResourceIds.side_menu_sent_to_a_friend;
		sendToFriendItem.titleResId = StringResources.send_to_friend;
		// The listener is given this adapter rather than a prepared intent.
		sendToFriendItem.clickListener = new ShareMenuClickListener(this);
		return sendToFriendItem;
	}

	protected MenuItem createSettingsItem() {
		final MenuItem minisparkSettingsIntent = new MenuItem();
		minisparkSettingsIntent.iconResId = DrawableResourceIds.side_menu_settings;
		minisparkSettingsIntent.titleResId = StringResources.settings;
		minisparkSettingsIntent.clickListener = new SettingsMenuClickListener(this);
		return minisparkSettingsIntent;
	}

	protected MenuItem createSignInItem() {
		MenuItem signInItem = new MenuItem();
		// One factory serves both cases: guests get the sign-in icon and text, signed-in users get
		// sign-out.
		signInItem.iconResId = isGuest ? DrawableResourceIds.side_menu_signin : DrawableResourceIds.side_menu_log_out;
		signInItem.titleResId = isGuest ? StringResources.sign_in : StringResources.sign_out;
		signInItem.clickListener = new DashboardMenuClickListener(this);
		return signInItem;
	}

	protected MenuItem createTalkToUsItem() {
		final MenuItem askUsItem = new MenuItem();
		askUsItem.iconResId = DrawableResourceIds.side_menu_talk_to_us;
		askUsItem.titleResId = StringResources.talk_to_us;
		askUsItem.clickListener = new ContactUsMenuClickListener(this);
		return askUsItem;
	}

	protected MenuItem createUserGuideItem() {
		final MenuItem userGuideItem = new MenuItem();
		userGuideItem.iconResId = DrawableResourceIds.side_menu_user_guide;
		userGuideItem.titleResId = StringResources.about_title;
		userGuideItem.intent = new Intent(activity, SpWebViewUiActivity.class);
		final String pageUrl = "file:///android_asset/html/About" + activity.getResources().getString(StringResources.asset_name_postfix) + ".htm";
		userGuideItem.intent.putExtra("com.velbetec.speechtrainer.sp.EXTRA_KEY_URL_STRING", pageUrl);
		return userGuideItem;
	}

}
