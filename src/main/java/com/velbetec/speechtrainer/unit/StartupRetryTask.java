/*
 * Polls until the application's downloader exists. Once it does, the provider is registered as a
 * download listener; until then the provider's retry runnable is posted again on its handler after
 * retryDelayMs.
 */
package com.velbetec.speechtrainer.unit;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.downloadmanager.DownloaderService;

class StartupRetryTask implements Runnable
{
	final UnitProvider.UnitProviderImpl provider;

	StartupRetryTask(UnitProvider.UnitProviderImpl provider)
	{
		this.provider = provider;

	}

	@Override
	public void run()
	{
		if (TrainerApplication.getDownloader() != null)
		{
			DownloaderService.addListener(provider);
		}
		else
		{
			// The provider's retryRunnable is this task, so the check repeats every retryDelayMs,
			// 1500 by default, with no limit on attempts.
			provider.handler.postDelayed(provider.retryRunnable, provider.retryDelayMs);
		}
	}

}
