/*
 * Events a download task reports per unit, including failures with a status code.
 */
package com.velbetec.speechtrainer.downloadmanager;

public interface DownloadItemListener {
	public void onDownloadFinished(long unitId);
	public void onDownloadProgress(long unitId,int percent);
	public void onDownloadError(long unitId, int statusCode, Exception e);
}
