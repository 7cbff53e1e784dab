/*
 * Drives the loading screen as a handler loop. Each run moves the shown percentage one step toward
 * downloadProgress, reveals that much colour over the grayscale thumbnail, and re-posts
 * activity.downloadRunnable after retryDelayMs. Once the download is marked finished and the
 * display reaches 100, it posts ShowImageRunnable to the UI thread, waits for the download thread
 * and stops the loop. All the state it reads and writes lives in fields of the activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.unit_menu;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.logging.Logger;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.BitmapUtils;
import com.velbetec.speechtrainer.util.NetworkHelper;

class ProgressRunnable implements Runnable {

    final SpUnitMenuMaterialUiActivity activity;
    ProgressRunnable(SpUnitMenuMaterialUiActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        // When isLoading is false nothing runs and nothing is re-posted, so the loop ends.
        if (activity.isLoading) {
            try {
                // The display moves one step per run: with downloadProgress 40 and shownProgress
                // 37, the next three runs show 38%, 39% and 40%.
                if (activity.shownProgress < activity.downloadProgress) {
                    activity.shownProgress++;
                    activity.isDownloading = true;
                    activity.previewImage.setImageBitmap(null);
                    activity.downloadProgressText.setText(String.valueOf(activity.shownProgress) + "%");
                    if (activity.colorBitmap != null && !activity.colorBitmap.isRecycled()) {
                        // Draws from a fresh copy so colorBitmap itself stays unchanged for
                        // the final image.
                        Bitmap toDraw = activity.colorBitmap.copy(activity.colorBitmap.getConfig(), true);
                        Drawable old = activity.previewImage.getDrawable();
                        if (old != null && old instanceof BitmapDrawable) {
                            Bitmap oldBitmap = ((BitmapDrawable) old).getBitmap();
                            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                                oldBitmap.recycle();
                            }
                        }
                        // The drawing needs both bitmaps; if colorBitmap is missing or
                        // grayscaleBitmap is null, the step still advances the percentage but the
                        // image stays cleared from the line above.
                        if (toDraw != null && !toDraw.isRecycled() && activity.grayscaleBitmap != null) {
                            Bitmap resultbitmapImage = activity.grayscaleBitmap;
                            BitmapUtils.copyLeftPart(toDraw, resultbitmapImage, activity.shownProgress);
                            activity.previewImage.setImageBitmap(resultbitmapImage);
                            toDraw.recycle();
                        }
                    }
                    activity.handler.postDelayed(activity.downloadRunnable, activity.retryDelayMs);
                } else {
                    // If the download has finished while the display lags, for example at 60,
                    // downloadProgress jumps to 100 so the counter keeps stepping up to 100 before
                    // the handoff.
                    if (activity.downloadProgress < 100 && activity.isDownloaded) {
                        activity.downloadProgress = 100;
                        activity.handler.postDelayed(activity.downloadRunnable, activity.retryDelayMs);
                    } else {
                        // downloadCompletionHandled makes sure the handoff runs only once.
                        if (activity.isDownloaded && !activity.downloadCompletionHandled
                                && activity.shownProgress == 100) {
                            activity.downloadCompletionHandled = true;
                            activity.runOnUiThread(new ShowImageRunnable(ProgressRunnable.this));
                            if (activity.downloadThread != null) {
                                try {
                                    // join blocks the thread running this handler until the
                                    // download thread ends; interrupt is called only after that.
                                    activity.downloadThread.join();
                                    activity.downloadThread.interrupt();
                                } catch (InterruptedException e) {
                                    Logger.debug("SP_ST SpUnitMenuMaterialUiActivity", "Thread for download progress failed to stop");
                                } catch (Exception e) {
                                    Logger.debug("SP_ST SpUnitMenuMaterialUiActivity", "Thread for download progress failed to stop");
                                }
                            }
                            // Removing pending callbacks, and not re-posting, ends the loop.
                            activity.handler.removeCallbacks(activity.downloadRunnable);
                        } else {
                            // While the download is still running and the display has caught up,
                            // it polls every 300 ms; this delay then stays in place for any later
                            // steps.
                            activity.retryDelayMs = 300;
                            activity.handler.postDelayed(activity.downloadRunnable, activity.retryDelayMs);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is logged and, since nothing is re-posted afterwards, ends the
                // loop.
                String stackTraceString = NetworkHelper.stackTraceToString(e);
                Logger.error("SP_ST SpUnitMenuMaterialUiActivity", "An exception with message %s and stack trace %s", e.getMessage(), stackTraceString);
            }
        }

    }
}
