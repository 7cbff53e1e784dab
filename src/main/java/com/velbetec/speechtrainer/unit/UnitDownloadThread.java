/*
 * Runs one unit download on its own thread. It prepares a Looper for that thread, then asks the
 * application's downloader to enqueue the unit from startOffset into the settings directory. Any
 * exception, including one from a downloader that is still null, is passed to the provider's
 * onError.
 */
package com.velbetec.speechtrainer.unit;

import android.os.Looper;

import com.velbetec.speechtrainer.TrainerApplication;

class UnitDownloadThread extends Thread
{
	final UnitProvider.UnitProviderImpl provider;
	final Unit unit;
	final long startOffset;
	final long unitId;

	UnitDownloadThread(UnitProvider.UnitProviderImpl provider, Unit unit, long startOffset, long unitId)
	{
		this.provider = provider;
		this.unit = unit;
		this.startOffset = startOffset;
		this.unitId = unitId;
	}

	@Override
	public void run()
	{
		try
		{
			Looper.prepare();	//sets up downloader's handlerMessage...
			TrainerApplication.getDownloader().enqueueDownload(unit.id, startOffset,
					TrainerApplication.getSettings().getDirectory());
		}
		catch (Exception e)
		{
			// onError removes the pending status for this unit, so a later startDownload call for
			// the same unit is no longer ignored.
			provider.onError(unitId, e);
		}
	};

}
