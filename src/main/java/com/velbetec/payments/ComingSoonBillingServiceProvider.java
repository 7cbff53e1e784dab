package com.velbetec.payments;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * The dummy provider of brands that sell nothing in the app yet: instead of a shop it tells the
 * user that buying will be available soon.
 */
public class ComingSoonBillingServiceProvider extends DummyBillingServiceProvider
{
	private static final ComingSoonBillingServiceProvider mInstance = new ComingSoonBillingServiceProvider();

	public static ComingSoonBillingServiceProvider getInstance()
	{
		return mInstance;
	}

	@Override
	public void showBuyMessage(Activity parentActivity)
	{
		// The OK button has no listener and only closes the dialog. The singleton holds no
		// activity, so one instance serves all screens.
		new AlertDialog.Builder(parentActivity)
				.setMessage(StringIds.buy_available_soon_text)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
