/*
 * Callbacks the download service fans out to its registered listeners.
 */
package com.velbetec.speechtrainer.listeners;

public interface DownloadCallback {
	public void onFinished(long packageId);
	public void onProgress(long packageId,int  percent);
	public void onError(long packageId, Exception e);
}
