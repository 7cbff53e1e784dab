package com.velbetec.speechtrainer;

import android.os.Handler;

/**
 * A class that posts a restart of the application to the main thread
 */
class RestartScheduler implements Runnable
{
	final TrainerApplication app ;

	RestartScheduler(TrainerApplication app)
	{
		this.app = app ;
	}
	
	@Override
	public void run()
    {
		// Posting to the main looper lets run be called from any thread while the restart still
		// happens on the main thread.
		Handler handler = new Handler(app.getMainLooper()) ;
		handler.post(new RestartAppTask(this)) ;
    }
}
