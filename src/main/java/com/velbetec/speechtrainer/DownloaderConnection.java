/*
 * Receives bind callbacks for the downloader service, marking the application's downloader as
 * running and storing the bound service in the static TrainerApplication.downloader field when the
 * binder is a DownloaderBinder.
 */
package com.velbetec.speechtrainer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.logging.Logger;

import com.velbetec.speechtrainer.downloadmanager.DownloaderService;

/**
 * The downloader connection class that handles the downloader connect status and stores the connected downloader in 
 * {@link TrainerApplication#downloader}
 */
class DownloaderConnection implements ServiceConnection
{
	final TrainerApplication app;

	DownloaderConnection( TrainerApplication application )
	{
		this.app = application;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		Logger.debug(".sp_feature.downloader_service", "onServiceConnected");
		// Set before the type check, so the flag turns true even when the binder has another type
		// and downloader stays unchanged.
		app.downloaderRunning = true;

		if ( service instanceof DownloaderService.DownloaderBinder )
		{
			TrainerApplication.downloader = ((DownloaderService.DownloaderBinder) service).getService();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Neither downloaderRunning nor downloader is cleared here, so both keep their connected
		// values after a disconnect.
		Logger.debug(".sp_feature.downloader_service", "onServiceDisconnected");
	}
}
