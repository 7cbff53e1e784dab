/*
 * One queued download: it picks a random zip file name under the configured directory that does
 * not exist yet, hands that name to a FileDownloadTask, and can delete the file later. start runs
 * the task at most once, and the id kept is the package id.
 */
package com.velbetec.speechtrainer.downloadmanager;

import com.velbetec.speechtrainer.TrainerApplication;

import java.io.File;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadItem {

	private final String TAG = DownloadItem.class.getSimpleName();
	private final String extension = ".zip";
	private long id;
	private DownloadItemListener listener;
	private String baseDir;
	private FileDownloadTask downloadTask;
	private String fileName;
	private String filePath;
	private Random random;
	private AtomicBoolean started;

	public DownloadItem(long packageId, long unitId, Random random,
			DownloadItemListener listener) {
		super();
		this.id = packageId;
		this.listener = listener;
		this.baseDir = TrainerApplication.getSettings().getDirectory();
		this.random = random;
		this.started = new AtomicBoolean(false);
		generateFileName();
		this.downloadTask = new FileDownloadTask(packageId, unitId, this.baseDir,
				this.fileName, this.listener);
	}

	public synchronized boolean deleteFile() {
		boolean result = false;
		File file = new File(filePath);
		if (file.exists()) {
			// Returns false when the file is absent or cannot be deleted.
			result = file.delete();
		}
		return result;
	}

	public void generateFileName() {
		synchronized (this) {
			// Names look like 42.zip; baseDir is prepended with no separator, so it must end with
			// one. Math.abs of Integer.MIN_VALUE stays negative, so a name can start with a minus
			// sign.
			fileName = String.format("%d%s",
					Math.abs(this.random.nextInt()), extension);
			filePath = baseDir + fileName;
			File currFile = new File(filePath);
			boolean bExist = currFile.exists();

			// Draws again until the path is free, so an existing file is never reused.
			if (bExist) {
				do {
					fileName = String.format("%d%s",
							Math.abs(this.random.nextInt()), extension);
					filePath = baseDir + fileName;
					currFile = new File(filePath);
					bExist = currFile.exists();
				} while (bExist);
			}
		}
	}

	public synchronized long getId() {
		return id;
	}

	public synchronized String getFilePath() {
		return filePath;
	}

	public synchronized void start() {
		if (!started.get()) {
			started.set(true);
			downloadTask.execute();
		}
	}

	@Override
	public String toString() {
		return String.format("Id - %s\n" + "File Name - %s\n"
				+ "File Path - %s", String.valueOf(id), fileName, filePath);
	}
}
