package com.velbetec.speechtrainer.unit.tasks;

import android.os.AsyncTask;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.strings.StringCache;
import com.velbetec.speechtrainer.errors.ErrorCodeException;
import com.velbetec.speechtrainer.unit.builders.StringsItem;
import com.velbetec.speechtrainer.unit.builders.UnitBuilder;
import com.velbetec.speechtrainer.unit.builders.UnitNamesItem;
import com.velbetec.speechtrainer.unit.builders.XmlItem.StringEntry;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads the shared unit-names file off the main thread and fills the string cache's unit
 * names.
 */
public class UnitNamesDownloadTask extends AsyncTask<Void, Void, Void> {

	private Runnable callback;
	private String localId;
	
	private int maxAttempts;
	private int attempt;
	private long retryDelayMs;
	
	public UnitNamesDownloadTask(String localId, Runnable callback) {
		this.localId = localId;

		/* Prepare attempts data. */
		this.callback = callback;
		// A single attempt by default: a retryable failure then only adds a 5000 ms wait before
		// the callback.
		maxAttempts = 1;
		attempt = 0;
		retryDelayMs = 5000;
	}
	
	/* Downloads unit names and stores them in the string cache. */
	private void downloadUnitNames() throws Exception {
		
		/* Prepare fetching data (figures out the file name). */ 
		StringsItem item = new UnitNamesItem(localId);
		try {
			/* Load the data from URL. */
			String data = UnitBuilder.fetchUrl(URI.create(item.getFileName()));
			if (data == null)
				Logger.error("UnitNamesDownloadTask", "Parameter output is null");
			
			Logger.debug("UnitNamesDownloadTask", "Trying to fetch data from %s", item.getFileName());
				
			/* Parse unit names. */
			item.setData(data);
			StringCache cache = StringCache.forLanguage(localId);
			List<StringEntry> entries = item.getEntries();
			if (entries != null) {
				for (StringEntry res : entries) {
					// Blank or missing names are logged and skipped.
					if (res == null || res.text == null || res.text.trim().length() <= 0) {
						Logger.error("UnitNamesDownloadTask", "Parameter res is null");
						continue;
					}
					// Names are keyed by entry id alone, not by a unit id as per-unit strings are.
					cache.setUnitName(res.id, res.text);
				}
			}
		} catch (Exception e) {
			Logger.error("UnitNamesDownloadTask", "Couldn't download %s using Local-Id %s will retry later.", e, item.getFileName());
			// Rethrown so shouldRetry can inspect the cause.
			throw e;
		}
	}
	
	/* Decide whether failure is recoverable by analyzing results. */
	private boolean shouldRetry(Exception e) {
		if (e instanceof IOException) {
			/* Check status code. */
			IOException ioe = (IOException)e;
			// A null message is matched as an empty string, so it has no code and is not retried;
			// otherwise the first digit run counts, e.g. "HTTP 502" retries.
			Matcher m = Pattern.compile("\\d+").matcher(ioe.getMessage() != null ? ioe.getMessage() : "");
			if (!m.find()) {
				/* No status code in the message. */
				return false;
			}
			
			/* Decide according to status code. */
			int code  = Integer.valueOf(m.group());
			Logger.error("UnitNamesDownloadTask", "Couldn't download using Local-Id %s. Got result code %d",  
					this.localId, code); 
			// 4xx codes end the attempts; any other code is retried.
			if (code >= 400 && code < 500) {
				return false;
			}
		} else if (e instanceof ErrorCodeException) {
			/* Check status code. */
			ErrorCodeException ece = (ErrorCodeException)e;
			
			/* Decide according to status code. */
			int code  = ece.getCode();
			Logger.error("UnitNamesDownloadTask", "Couldn't download using Local-Id %s. Got result code %d",  
					this.localId, code); 
			if (code >= 400 && code < 500) {
				return false;
			}
		} else {
			/* Other failures are not retried. */
			return false;
		}
		
		/* We cannot rule out failure cause, so let's try later. */ 
		return true;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		/* Try to download unit names until it's successful or it has
		 * exhausted all the allotted attempts. */
		for (attempt = 0; attempt < maxAttempts; attempt++) {
			try {
				downloadUnitNames();
				break;
			} catch (Exception e) {
				/* Check whether we should retry. */
				if (!shouldRetry(e)) {
					break;
				}
				
				/* Without a locale, take the one from the application settings. */
				if (localId == null) {
					// The item is rebuilt from localId on each attempt, so a newly set locale
					// takes effect on the next try.
					setLocalId(TrainerApplication.getSettings().getOrDetectLocaleId());
				}
				
				/* Wait a while before retrying. */
				try { Thread.sleep(retryDelayMs); } catch (InterruptedException ie) { }
			}
		}
		
		return null;
	}

	/**
	 * Sets the number of maximum attempts.
	 * 
	 * @param maxAttempt number - one for single, any larger than one for multiple.
	 */
	public void setMaxAttempts(int maxAttempt) {
		maxAttempts = maxAttempt;
	}
	
	/**
	 * Sets a new locale for the UnitNamesDownload process.
	 * 
	 * @param newLocalId the new locale.
	 */
	public void setLocalId(String newLocalId) {
		localId = newLocalId;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Called on the main thread whether or not the names arrived.
		if (callback != null) {
			callback.run();
		}
	}
}
