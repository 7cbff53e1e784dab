/*
 * Self-reposting progress loop for the unit preview download. Each run moves the shown percentage
 * one step toward downloadedProgress, updates the text and redraws the preview from the colour
 * bitmap, then reposts via uiHandler after pollDelayMillis. When the download is done and the
 * display reaches 100, it marks finished, loads the unit on the UI thread, waits for the download
 * thread and stops reposting.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.velbetec.speechtrainer.sp_new_client.ui.utilities.BitmapUtils;

import app.logging.Logger;

class DownloadProgressRunnable implements Runnable {
	final SpUnitPreviewMaterialUiActivity activity;
	DownloadProgressRunnable(SpUnitPreviewMaterialUiActivity activity){
		this.activity=activity;
	}

	@Override
	public void run() {
		// Once downloadProgressShown is false, the loop stops because nothing is reposted.
		if (activity.downloadProgressShown) {
			// Counts up one percent per run, so going from 0% to 40% takes 40 runs.
			if (activity.progressValue < activity.downloadedProgress) {
				activity.progressValue++;
				activity.downloading =true;
				activity.previewImage.setImageBitmap(null);
				activity.downloadProgressText.setText(String.valueOf(activity.progressValue)+"%");

				if (activity.colorBitmap != null) {
					Drawable drawable = activity.previewImage.getDrawable();

					// Works on a fresh mutable copy so colorBitmap itself is never recycled here.
					Bitmap grayScale = activity.colorBitmap.copy(activity.colorBitmap.getConfig(),true);


					if (drawable !=null && drawable instanceof BitmapDrawable) {
						Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
						if (bitmap !=null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
					if (grayScale!=null && !grayScale.isRecycled()) {
						// Redraw the preview image to reflect the current progress
						Bitmap coloredImage = activity.grayscaleBitmap;
						BitmapUtils.copyLeftPart(grayScale, coloredImage, activity.progressValue);

						activity.previewImage.setImageBitmap(coloredImage);

						grayScale.recycle();
					}
				}

			} else if(activity.downloadedProgress < 100 && activity.downloaded){
				activity.downloadedProgress=100;
			} else if (activity.downloaded && !activity.finished && activity.progressValue==100) {
				activity.finished=true;
				activity.runOnUiThread(new PreviewCompleteRunnable(DownloadProgressRunnable.this));
				if (activity.downloadThread != null) {
					try {
						// join blocks the calling thread until the download thread ends.
						activity.downloadThread.join();
						activity.downloadThread.interrupt();
					} catch (Exception e) {
						Logger.debug("SP_ST SpSpeakUiActivity", "Thread for download progress failed to stop");
					}
				}
				// Drops any pending post of the loop, and the return skips the repost below.
				activity.uiHandler.removeCallbacks(activity.downloadRunnable);
				return;
			}else{
				// There is nothing to advance yet, so the loop polls at 300 ms.
				activity.pollDelayMillis=300;
			}
			activity.uiHandler.postDelayed(activity.downloadRunnable, activity.pollDelayMillis);
		}
	}
}
