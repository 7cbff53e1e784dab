/*
 * Operations a bound client can call on the download service through its binder.
 */
package com.velbetec.speechtrainer.downloadmanager;

public interface DownloaderControl {
	
	public void disable();
	public void enqueueDownload(long packageId, long unitId, String unitName);
	public void reset();
	public void cancelDownload(long packageId);
}
