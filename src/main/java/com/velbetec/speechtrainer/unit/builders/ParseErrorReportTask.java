/*
 * Sends a feedback report in the background when a strings file fails to parse. The sender is the
 * stats connection's user. A failure while sending is only logged.
 */
package com.velbetec.speechtrainer.unit.builders;

import android.os.AsyncTask;

import app.logging.Logger;
import billing.plans.FeedbackApi;

import com.velbetec.speechtrainer.TrainerApplication;

class ParseErrorReportTask extends AsyncTask<Void, Void, Void> {

	final StringsItem.StringsXmlHandler handler;
	
	ParseErrorReportTask(StringsItem.StringsXmlHandler inHandler) {
		handler = inHandler;
	}
	
	@Override
	protected Void doInBackground(Void... contexts) {
		String who = TrainerApplication.getStatsTracker().getConnection().getUsername();
		// The handler's localId carries the file name that StringsItem.setData passed in.
		String text = String.format("Error parsing strings.xml of %s", handler.localId);
		try {
			FeedbackApi.sendFeedback(who, "support@vendor.example", "Number format exception while parsing Strings xml", text);
		} catch (Exception e) {
			Logger.error("StringsDownloadItem", e.getMessage(), e);
		}
		return null;
	}
}
