/*
 * Posted to the main looper by RestartScheduler, it shuts the application down, reloads units,
 * then relaunches the package's launch activity in a new task.
 */
package com.velbetec.speechtrainer;

import android.content.Context;
import android.content.Intent;

/**
 * The task to restart the application, run on the main thread.
 */
class RestartAppTask implements Runnable
{
	final RestartScheduler scheduler ;

	RestartAppTask(RestartScheduler scheduler) 
	{
		this.scheduler = scheduler ;
	}
	
	@Override
	public void run()
    {
		// Shutdown first!  
		TrainerApplication.shutdown(scheduler.app);
		
		scheduler.app.loadUnits() ;
		
    	Context context = scheduler.app.getApplicationContext();
    	Intent intent = context.getPackageManager().getLaunchIntentForPackage(scheduler.app.getPackageName());
    	if ( intent != null ) 
    	{
    		// NEW_TASK is required because startActivity is called on the application rather than
    		// on an activity context.
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
    	}
    	
    	scheduler.app.startActivity(intent);
    }
}
