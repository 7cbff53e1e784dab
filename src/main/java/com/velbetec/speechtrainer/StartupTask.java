/*
 * Does no background work and then, on the UI thread, runs TrainerApplication.readyCallback, so
 * that callback must be non-null by then.
 */
package com.velbetec.speechtrainer;

import android.os.AsyncTask;

class StartupTask extends AsyncTask<Void, Void, Void>
{
	final TrainerApplication app ;
	
	StartupTask(TrainerApplication application)
	{
		this.app = application ;
	}
	
	@Override
	protected Void doInBackground(Void... inputs)
	{
		return null;
	}

	@Override
	protected void onPostExecute(Void nothing)
	{
		TrainerApplication.readyCallback.run();
	}
}
