/*
 * Downloads one learning unit's file on a background thread. doInBackground asks the stats tracker
 * for the unit's URL and opens an HTTP connection. Unless the first answer is 200, it tries once
 * more with a URL-encoded string, then streams the body into destinationDir plus fileName.
 * Progress goes to publishProgress, which AsyncTask delivers to onProgressUpdate on the UI thread,
 * and straight to DownloaderService.setProgress. The shared DownloaderService.enabled flag can
 * stop the copy loop and mutes listener callbacks. onPostExecute reports finish or error to the
 * listener from the succeeded, responseCode and error fields written during the background work.
 */
package com.velbetec.speechtrainer.downloadmanager;

import android.os.AsyncTask;

import app.logging.Logger;
import app.tracking.event.Event;
import billing.plans.LmsException;

import com.velbetec.speechtrainer.TrainerApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads the file of a learning unit.
 */
public class FileDownloadTask  extends AsyncTask<Void, Integer, Boolean> {
	private long unitId;
	private long sessionId;
	private String destinationDir;
	private URL url;
	/**
	 * Set from getContentLength, which is -1 when the server sends no length.
	 */
	private int contentLength;
	private HttpURLConnection connection;
	private DownloadItemListener listener;
	private boolean succeeded = true;
	/**
	 * Stays 0 until a connection answers, so a failure before that logs and reports code 0.
	 */
	private int responseCode;
	private String fileName;
	private Exception error = null;
	private static final String TAG = "d";

	// The first received data and the 50% / 75% progress marks each trigger an analytics event:
	private boolean sendFirstData = true;
	private boolean sent50Percent = false;
	private boolean sent75Percent = false;

	public FileDownloadTask(long unitId, long sessionId, String destinationDirName, String fileName, DownloadItemListener listener) {
		this.unitId = unitId;
		this.sessionId = sessionId;
		this.destinationDir = destinationDirName;
		this.fileName = fileName;
		this.listener = listener;
		responseCode = 0;
	}

	/**
	 * Open the connection and read the content length and response code.
	 *
	 * @throws IOException
	 */
	private void openConnection(String urlString) throws IOException {
		url = new URL(urlString);
		connection = (HttpURLConnection) url.openConnection();
		connection.setDoInput(true);
		connection.setReadTimeout(7500); //7.5 Sec Timeout
		connection.setConnectTimeout(7500);
		connection.connect();
		contentLength = connection.getContentLength();
		responseCode = connection.getResponseCode();    // Response code of the connection.
	}

	@Override
	protected Boolean doInBackground(Void... pParams) {
		succeeded = true;
		try {
			Logger.debug(TAG, "Started downloading unit with ID - %s", String.valueOf(unitId));
			String urlString = TrainerApplication.getStatsTracker().fetchUnitUrl(unitId, sessionId);
			try{
				openConnection(urlString);
			}
			catch(Exception exceptionForUrl){
				Logger.debug(TAG,String.format("Open connection to download file - %s failed for the url recieved from server will make another attempt to download file using url encoding\nMight be encoding problem please check the file name",urlString));
			}
			// Without HTTP 200 OK, retry once with the encoded URL
			if (responseCode != HttpURLConnection.HTTP_OK) {
				try {
					openConnection(URLEncoder.encode(urlString, "UTF-8"));
				}  catch (UnsupportedEncodingException e) {
					Logger.debug(TAG,"Couldn't encode the given string using apache URLEncoder class");
				}
				catch(Exception exception){
					Logger.debug(TAG,"Failed to encode the file even after proper encoding");
				}
			}
			// download the file
			InputStream input = connection.getInputStream();
			File fileDir = new File(destinationDir);
			if(!fileDir.exists()){  // Creates the downloads folder in mobile.
				fileDir.mkdirs();
			}
			// The path is a plain concatenation, so destinationDir must already end with a
			// separator.
			String fullPath = String.format("%s%s", destinationDir,fileName);
			FileOutputStream output = new FileOutputStream(fullPath);
			byte data[] = new byte[8192];
			int count;
			int total = 0;
			int progressLastBroadcast = 0;
			int progressCurr = 0;
			this.publishProgress(20); //progress 20% once the input stream from the server is open.
			DownloaderService.setProgress(unitId, 20);  // Initial progress (connection phase)
			// read returns -1 at end of stream. Clearing DownloaderService.enabled also ends the
			// loop, after which the partial file is closed and the method still returns true.
			while ((count = input.read(data)) >= 0 && DownloaderService.enabled.get()) {
				output.write(data, 0, count);
				total += count;
				// The long cast keeps total * 100 from overflowing int on files over about 21 MB.
				// Example: 8192 bytes of 40960 gives 819200 / 40960 = 20 percent.
				if (contentLength != 0)
					progressCurr = (int) (((long) total * 100) / contentLength);
				// Broadcast every 10%:
				if ((progressCurr - progressLastBroadcast) >= 10) {
					Logger.debug(TAG, "Called for publish progress with a progress of %d to update the UI thread.", progressCurr);
					publishProgress(progressCurr);
					DownloaderService.setProgress(unitId, progressCurr);
					// Progress is only broadcast after a gain of at least 10 points, so starting
					// from 0 the first broadcast needs 10 or more.
					progressLastBroadcast = progressCurr;
				}
				// Analytics Events
				if (sendFirstData){
					sendFirstData = false;
					TrainerApplication.getAnalyticsTracker().logDebug(Event.DownloadFirstData, unitId);
				}
				// Each milestone fires once per task and only inside its band, so a single read
				// that jumps from 40 to 80 percent skips the 50 percent event.
				if (progressCurr > 49 && progressCurr < 75 && !sent50Percent){
					sent50Percent = true;
					TrainerApplication.getAnalyticsTracker().logDebug(Event.Download50, unitId);
				}
				if (progressCurr > 74 && progressCurr < 100 && !sent75Percent){
					sent75Percent = true;
					TrainerApplication.getAnalyticsTracker().logDebug(Event.Download75, unitId);
				}
			}
			output.flush();
			output.close();
			input.close();
		} catch(java.net.SocketException exception) {
			// SocketException is a subclass of IOException, so this handler must stay before the
			// IOException one.
			TrainerApplication.getAnalyticsTracker().logDebug(Event.FailedConnection, new Long(responseCode));
			succeeded = false;
			error = exception;
			exception.printStackTrace();
		} catch (IOException e) {
			succeeded = false;
			error = e;
			e.printStackTrace();
		} catch(LmsException exception) {
			// Logs the error code carried by the LmsException instead of the HTTP response code.
			TrainerApplication.getAnalyticsTracker().logDebug(Event.FailedConnection, new Long(exception.getErrorCode()));
			succeeded = false;
			error = exception;
			exception.printStackTrace();
		} catch (Exception exception){
			exception.printStackTrace();
			succeeded = false;
			error = exception;
		}
		if(succeeded)
			Logger.error(TAG, "Downloading of unit %s done successfully", String.valueOf(unitId));
		else                                                                             //Log the response code recieved from the server
			Logger.error(TAG, "Downloading of unit %s failed the http connection response code was - %s", String.valueOf(unitId), String.valueOf(responseCode));
		return succeeded;
	}

	/**
	 * Update UI, activity is called when the downloading is
	 * complete
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		// A stopped service gets no callback, neither finish nor error.
		if (DownloaderService.enabled.get()) {
			if (succeeded) {
				listener.onDownloadFinished(unitId);
			} else {
				TrainerApplication.getAnalyticsTracker().logDebug(Event.FailedDownload, unitId);
				listener.onDownloadError(unitId, responseCode, error);
			}
		}
	}

	/**
	 * Update UI, the activity is called after
	 * publishProgress() is called every specific time intervals
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Sends the value to DownloaderService again from the UI thread, alongside the direct
		// calls made in the loop.
		if (listener != null && DownloaderService.enabled.get() && progress != null) {
			listener.onDownloadProgress(unitId, progress[0]);
			DownloaderService.setProgress(unitId, progress[0]);
		}
	}

}
