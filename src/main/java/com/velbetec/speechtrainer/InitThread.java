/*
 * Runs the one-off startup work on a background thread that TrainerApplication.onCreate starts
 * with itself as host. The steps run in this order: extract the bundled units, copy the welcome
 * videos, create the codec, and load the quiz sounds. stopInit clears running, which is checked
 * only between steps, so a stop takes effect after the current step finishes. initStep ends at 6
 * on completion and at -1 after a stop or an exception, and an exception also calls
 * host.onInitFailed.
 */
package com.velbetec.speechtrainer;

import android.content.Context;
import android.content.SharedPreferences;

import app.logging.Logger;

import com.velbetec.speechtrainer.codecs.CodecFactory;

import java.io.IOException;

/**
 * Class that provides the one time initilizing of the various aspects of an Sp app
 * It will do the following basic tasks:
 *      Unzip the units in the units folder 
 *      Initialize the codec
 *      Load the quiz sounds
 */
public class InitThread extends Thread implements Initializable {
    
    /**
     * Supplies the Context every step uses and a callback for failures. TrainerApplication
     * implements it with an empty onInitFailed.
     */
    public static interface InitHost {

		Context getApplicationContext();

		void onInitFailed();
    }
    
    /**
     * Progress marker: 1, 3, 4 or 5 while running, 6 when done, -1 after failure or stop.
     */
    private int initStep = 0;
    private boolean running = true;

	private boolean unitsCopied = false;

    private final InitHost host;

    public InitThread(InitHost host) {
    	this.host=host;
    }
    
    private void setStep(int value){
    	initStep = value;
    }
    
    /**
     * The persisted zip_file_extracted flag limits extraction to once across launches. It is set
     * even when copyLocalUnits caught and logged an error. Welcome videos are checked on every
     * run.
     */
    private void copyUnits() {
        SharedPreferences units = getContext().getSharedPreferences("units", Context.MODE_PRIVATE);
        int version = getContext().getResources().getInteger(R.integer.units_zip_version);
        if(!TrainerApplication.getDataStore().getBooleanOrDefault("zip_file_extracted", false)) {
            unitsCopied = true;
           	AssetsDataAccess.copyLocalUnits(getContext());
            TrainerApplication.getDataStore().putBooleanValue("zip_file_extracted", true);

        }
        AssetsDataAccess.copyWelcomeVideos(getContext());
    }
    
    private Context getContext(){
    	return host.getApplicationContext();
    }
    
    private void copyAssetsToSdCard()
    {
        try {
            QuizSoundPlayer.getInstance().loadSounds(getContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public void stopInit(){
    	running = false;
    }
    
    public void run() {
    	super.run();
    	unitsCopied=false;
		try {
    	setStep(1);
    	copyUnits();
		
		if(!running) return;
	
		setStep(3);
	
		if(!running) return;
		setStep(4);
		CodecFactory.getCodec();
		
		if(!running) return;
		setStep(5);
		copyAssetsToSdCard();
		
		if(!running) return;
		setStep(6); //done
		} catch (Exception e) {
			Logger.error("SP_ST AppInit", "Failed to initialize!!! ", e);
            initStep = -1;
            host.onInitFailed();
		}
		finally{
			// Covers early returns after stopInit, which the catch block does not see.
			if(initStep != 6)
				initStep = -1; // set to non done unless finished
		}
    }
    
	
}
