/*
 * Android service that queues zip downloads, runs at most one at a time, and on completion unzips
 * each into a per-unit folder and deletes the archive. Clients bind to get a DownloaderControl,
 * while static methods expose queue, progress and listeners without binding. Each finish or error
 * from a task updates the active count, drops the item from the lists and map, notifies every
 * DownloadCallback, then starts the head of the waiting list if a slot is free. The static state
 * is created in onCreate and replaced by reset.
 */
package com.velbetec.speechtrainer.downloadmanager;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.logging.Logger;
import app.tracking.event.Event;

import com.velbetec.speechtrainer.AssetsDataAccess;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.listeners.DownloadCallback;
import com.velbetec.speechtrainer.util.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloaderService extends Service implements DownloaderControl,
		DownloadItemListener {

	private static final String TAG = DownloaderService.class.getSimpleName();
	/**
	 * Downloads started and not yet reported finished or failed; compared with
	 * maxConcurrentDownloads to choose between starting and waiting.
	 */
	private AtomicInteger activeCount;
	private List<DownloadItem> waitingDownloads;
	private List<DownloadItem> ongoingDownloads;
	private Random random;
	private final int maxConcurrentDownloads = 1;
	private boolean bound = false;
	private final IBinder binder;
	private static boolean running;

	/**
	 * Static, so disable on any instance mutes callback handling for all; reset installs a fresh
	 * true flag.
	 */
	protected static AtomicBoolean enabled = new AtomicBoolean(true);
	private static List<DownloadCallback> listeners = new ArrayList<DownloadCallback>();
	/**
	 * Keyed by package id in enqueueDownload; also backs isQueued and duplicate detection.
	 */
	private static HashMap<Long, DownloadItem> downloadItems;
	private static HashMap<Long, Integer> progressById;

	/**
	 * Ignores a listener already present, so each is notified once per event.
	 */
	public static synchronized void addListener(DownloadCallback listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * progressById is created in onCreate, so setProgress and getProgress need the service to have
	 * been created.
	 */
	public static void setProgress(long id, int progress) {
		progressById.put(id, progress);
	}

	public static synchronized void removeListener(DownloadCallback listener) {
		if (listeners.contains(listener))
			listeners.remove(listener);
	}

	public static int getProgress(long id) {
		Integer progress = progressById.get(id);
		// Units with no recorded progress read as 0.
		return progress == null ? 0 : progress;
	}

	/**
	 * True between onCreate and onDestroy.
	 */
	public static boolean isRunning() {
		return running;
	}

	/**
	 * Unlike onCreate, this also replaces the listener list and enabled flag, so every registered
	 * callback is dropped, queued items are forgotten and the service is re-enabled.
	 */
	private void initialize() {
		random = new Random();
		activeCount = new AtomicInteger();
		waitingDownloads = new ArrayList<DownloadItem>();
		ongoingDownloads = new ArrayList<DownloadItem>();
		listeners = new ArrayList<DownloadCallback>();
		downloadItems = new HashMap<Long, DownloadItem>();
		progressById = new HashMap<Long, Integer>();
		enabled = new AtomicBoolean(true);
	}

	public static boolean isQueued(long unitId) {
		// Before onCreate the map is null, so this answers false.
		if (downloadItems != null)
			return downloadItems.containsKey(unitId);
		else
			return false;
	}

	public class DownloaderBinder extends Binder {
		/**
		 * Hands bound clients the service itself, typed as DownloaderControl.
		 */
		public DownloaderControl getService() {
			return DownloaderService.this;
		}
	}

	public DownloaderService() {
		binder = new DownloaderBinder();
	}

	private String getUnitUrl(long unitId) {
		// With a directory of /data/app/ and unit 7 this gives /data/app/units/7/; the directory
		// must end with a separator.
		return TrainerApplication.getSettings().getDirectory() +"units"
				+ "/" + unitId + "/";

	}

	@Override
	public IBinder onBind(Intent intent) {
		bound = true;
		return binder;
	}

	@Override
	public void onCreate() {
		// Leaves listeners and enabled as they are, so callbacks registered before creation
		// survive.
		random = new Random();
		activeCount = new AtomicInteger();
		waitingDownloads = new ArrayList<DownloadItem>();
		ongoingDownloads = new ArrayList<DownloadItem>();
		downloadItems = new HashMap<Long, DownloadItem>();
		progressById = new HashMap<Long, Integer>();
		running = true;
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		bound = true;
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks Android to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		bound = false;
		// Returning false means onRebind is not called for later bindings.
		return false;
	}

	public void disable() {
		enabled.set(false);
	}

	@Override
	public synchronized void onDownloadFinished(long unitId) {

		// While disabled nothing happens here, not even the active-count decrement.
		if (enabled.get()) {
			int res = activeCount.decrementAndGet();
			Logger.info(TAG,
					"onDownloadFinished - Value after decrement is : %d", res);

			progressById.remove(unitId);

			// The item is looked up by the id the task reports; if absent, the unzip is skipped
			// but listeners are still told and the queue still advances.
			DownloadItem item = downloadItems.get(unitId);
			boolean bRemoved = false;
			if (item != null) {
				
				bRemoved = ongoingDownloads.remove(item);
				Logger.info(TAG,
						"onDownloadFinished - Removed from mOnGoingDownloads %s",
						String.valueOf(bRemoved));
				bRemoved = waitingDownloads.remove(item);
				Logger.info(TAG,
						"onDownloadFinished - Removed from mWaitingDownloads %s",
						String.valueOf(bRemoved));
				
				item = downloadItems.remove(item.getId());
				Logger.info(TAG, "onDownloadFinished - Removed from mWaitingDownloads %s", item.toString());
				
				boolean bUnziped = false;
				try{
					// Unzip and file deletion share one try, so when unzip throws the archive
					// stays on disk; the exception is only logged, so listeners are still told.
					bUnziped = AssetsDataAccess.unzipFile(
							item.getFilePath(), getUnitUrl(unitId), unitId);

					bRemoved = item.deleteFile();
					Logger.info(
							TAG,
							"onDownloadFinished - Removed file %s from file system with value %s",
							item.getFilePath(), String.valueOf(bRemoved));
				}catch (Exception e) {
					Logger.error(TAG, "onDownloadFinished - Exception on unit %s unzip process with message %s", String.valueOf(unitId),e.getMessage());
				}
				
				// Analytics records an extraction only when unzip reported success.
				if (bUnziped)
					TrainerApplication.getAnalyticsTracker().logDebug(Event.DownloadZipExtracted,
							unitId);

			}

			for (DownloadCallback listener : listeners) {
				if (listener != null)
					listener.onFinished(unitId);
			}
			if (waitingDownloads.size() > 0) {
				// With the limit of one, a count of 1 drops to 0 on finish, 0 >= 1 is false, and
				// the head of the waiting list is started.
				boolean ongoingDownloadStatus = activeCount.get() >= maxConcurrentDownloads;
				Logger.info(
						TAG,
						"onDownloadFinished - There is an ongoing download in the service %s",
						String.valueOf(ongoingDownloadStatus));
				DownloadItem nextItem = waitingDownloads.get(0);
				Logger.info(TAG,
						"onDownloadFinished - Next item to download %s",
						nextItem.toString());

				if (ongoingDownloadStatus) {
					waitingDownloads.add(nextItem);
				} else {
					nextItem.start();
					activeCount.incrementAndGet();
					ongoingDownloads.add(nextItem);
					Logger.info(
							TAG,
							"onDownloadFinished - Next item to download %s **Started**",
							nextItem.toString());
				}
			}
		}

	}

	@Override
	public void onDownloadProgress(long unitId, int percent) {
		if (enabled.get()) {
			for (DownloadCallback listener : listeners) {
				if (listener != null)
					listener.onProgress(unitId, percent);
			}
		}
	}

	@Override
	public synchronized void onDownloadError(long unitId, int statusCode,
			Exception e) {
		
		Logger.info(TAG, "onDownloadError - remove download progress");
		
		// Progress is cleared before the enabled check, so it is dropped even while disabled.
		progressById.remove(unitId);
		if (enabled.get()) {
			int res = activeCount.decrementAndGet();
			Logger.info(TAG, "onDownloadError - Value after decrement is : %d",
					res);
			// As in the finish path, item is checked for null before it is used.
			DownloadItem item = downloadItems.get(unitId);
			// ArrayList.remove of an unknown or null item just returns false, so these calls do
			// not throw.
			boolean bRemoved = ongoingDownloads.remove(item);
			Logger.info(TAG,
					"onDownloadError - Removed from mOnGoingDownloads %s",
					String.valueOf(bRemoved));
			bRemoved = waitingDownloads.remove(item);
			Logger.info(TAG,
					"onDownloadError - Removed from mWaitingDownloads %s",
					String.valueOf(bRemoved));
			if (item != null) {
				bRemoved = item.deleteFile();
				Logger.info(
						TAG,
						"onDownloadError - Removed file %s from file system with value %s",
						item.getFilePath(), String.valueOf(bRemoved));
				item = downloadItems.remove(item.getId());
				Logger.info(TAG, "onDownloadError - Removed from mWaitingDownloads %s",item.toString());
			}
			
			for (DownloadCallback listener : listeners) {
				if (listener != null)
					listener.onError(unitId, e);
			}
			if (waitingDownloads.size() > 0) {
				boolean ongoingDownloadStatus = activeCount.get() >= maxConcurrentDownloads;
				Logger.info(TAG,"onDownloadError - There is an ongoing download in the service %s", String.valueOf(ongoingDownloadStatus));
				DownloadItem nextItem = waitingDownloads.get(0);
				Logger.info(TAG, "onDownloadError - Next item to download %s", nextItem.toString());

				if (ongoingDownloadStatus) {
					waitingDownloads.add(nextItem);
				} else {
					nextItem.start();
					activeCount.incrementAndGet();
					ongoingDownloads.add(nextItem);
					Logger.info(TAG, "onDownloadError - Next item to download %s **Started**", nextItem.toString());
				}
			}
		}

	}

	@Override
	public synchronized void enqueueDownload(long packageId, long unitId,
			String unitName) {

		// Without a network nothing is queued; every listener gets onError with the package id and
		// a new Exception.
		if (!NetworkHelper.isNetworkConnected(getApplicationContext())) {
			for (DownloadCallback listener : listeners) {
				if (listener != null)
					listener.onError(packageId, new Exception());
			}
		} else if (downloadItems.get(packageId)==null){
			DownloadItem item = new DownloadItem(packageId, unitId, random, this);

			boolean ongoingDownloadStatus = activeCount.get() >= maxConcurrentDownloads;
			
			// register in analytics
			TrainerApplication.getAnalyticsTracker().logDebug(Event.DownloadPressed, packageId);
			
			// Registered before starting, so isQueued reports it as soon as it is accepted.
			downloadItems.put(packageId, item);
			// Busy when one download is already active, given the limit of one.
			if (ongoingDownloadStatus) {
				Logger.error(TAG,
						"DownloadService is busy so unit was added for the waiting to be download line");
				waitingDownloads.add(item);
			} else {
				Logger.error(TAG,
						"DownloadService is free, starting the download asynchronously");
				item.start();
				activeCount.incrementAndGet();
				ongoingDownloads.add(item);
			}
		}

	}

	@Override
	public synchronized void cancelDownload(long packageId) {

	}

	@Override
	public void reset() {
		initialize();
	}
}
