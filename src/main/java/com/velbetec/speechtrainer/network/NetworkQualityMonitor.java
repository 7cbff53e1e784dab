/*
 * Estimates network quality from timed SIP and MRCP round trips and turns it into a QualityLevel,
 * a codec quality, a voice packet size and a response timeout. A start-timer call stores the
 * current time. The matching response call measures the elapsed time, stores it in a three-slot
 * ring buffer and clears the start time, so a response with no running timer records nothing.
 * Averages skip empty slots, and the quality level also weighs an MRCP request still in flight.
 * After each recorded sample, a registered listener hears of a level that differs from the last
 * one reported.
 */
package com.velbetec.speechtrainer.network;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import app.logging.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.codecs.CodecQuality;

public class NetworkQualityMonitor implements NetworkMonitor {
	private final Object lock = new Object();
	/**
	 * The three latest samples in ms, overwritten in rotation; a 0 entry is a slot never filled.
	 * Both buffers and their indexes are guarded by lock.
	 */
	private long[] mrcpRoundTrips = new long[3];
	private int mrcpIndex = 0;
	private long[] sipRoundTrips = new long[3];
	private int sipIndex = 0;
	/**
	 * Last level reported to the listener; since it starts as Unknown, the first known level
	 * triggers a notification.
	 */
	private QualityLevel quality = QualityLevel.Unknown;
	private QualityListener listener = null;

	/**
	 * Zero means no timer is running; both start times are read and written outside the lock.
	 */
	private long mrcpStartTime = 0;
	private long sipStartTime = 0;
	
	private final Context context;
	
	private void recordMrcpRoundTrip(long millis){
		synchronized (this.lock){
			this.mrcpRoundTrips[this.mrcpIndex] = millis;
			this.mrcpIndex ++;
			// Wraps, so the fourth sample overwrites the first.
			if( this.mrcpIndex >= this.mrcpRoundTrips.length ) this.mrcpIndex = 0;
		}
		// This check runs outside the lock; getQualityLevel takes the lock itself inside the
		// averaging methods.
		if( this.listener != null ){
			/* Check if the quality was changed.. */
			QualityLevel newQuality = this.getQualityLevel();
			if( newQuality != this.quality ){
				this.listener.onQualityChanged(newQuality);
				/* Record the new quality. */
				this.quality = newQuality;
			}
		}
	}
	
	/**
	 * Same as recordMrcpRoundTrip, for the SIP buffer.
	 */
	private void recordSipRoundTrip(long millis){
		synchronized (this.lock){
			this.sipRoundTrips[this.sipIndex] = millis;
			this.sipIndex ++;
			if( this.sipIndex >= this.sipRoundTrips.length ) this.sipIndex = 0;
		}
		if( this.listener != null ){
			/* Check if the quality was changed.. */
			QualityLevel newQuality = this.getQualityLevel();
			if( newQuality != this.quality ){
				this.listener.onQualityChanged(newQuality);
				/* Record the new quality. */
				this.quality = newQuality;
			}
		}
	}

	private CodecQuality chooseCodec(){
		QualityLevel quality = this.getQualityLevel();
		switch (quality){
		case Good:
			return CodecQuality.High;
		case Fair:
			return CodecQuality.Medium;
		case Low:
			return CodecQuality.Low;
		case Bad:
			return CodecQuality.Low;
		// With no measured lag, the choice falls back to the connection type.
		case Unknown:
			return this.chooseCodecByNetworkType();
		default:
			return this.chooseCodecByNetworkType();
		}
	}

	private CodecQuality chooseCodecByNetworkType(){
		/* Will select the codec based on the network type
		 * to which we are currently connected. */
		/* Check if we're connected to WiFi and if so select high quality codec. */
		WifiManager manager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		if( info != null ){
			// The network id is -1 when no configured WiFi network is connected; both ASSOCIATED
			// and COMPLETED count as connected.
			if( info.getNetworkId() >= 0 &&
					(info.getSupplicantState() == SupplicantState.ASSOCIATED ||
					info.getSupplicantState() == SupplicantState.COMPLETED) ){
				/* We got network id and supplicant state was ASSOCIATED or COMPLETED. */
				Logger.debug("SP_ST NAA", "WiFi connected! Will use High quality codec");
				return CodecQuality.High;
			}
		}
		/* On EDGE or GPRS select low quality codec, otherwise medium quality. */
		TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only EDGE and GPRS count as slow; every other type, including unknown, gives Medium.
		int networkType = tm.getNetworkType();
		if( networkType == TelephonyManager.NETWORK_TYPE_EDGE ||
				networkType == TelephonyManager.NETWORK_TYPE_GPRS  ){
			
			/* We're connected to a slow network. */
			Logger.debug("SP_ST NAA", "None 3G connected! Will use Low quality codec");
			return CodecQuality.Low;
		}
		else {
			Logger.debug("SP_ST NAA", "3G connected! Will use Mediun quality codec "+
					"(For higher quality codec use WiFi network)");
			/* All others use medium quality codec. */
			return CodecQuality.Medium;
		}
	}

	/**
	 * Averages filled slots only, e.g. 400, 0 and 800 give 600; an empty buffer gives 0.
	 */
	private long averageMrcpRoundTrip(){
		long avg = 0;
		int count = 0;
		synchronized (this.lock){
			for(long i:this.mrcpRoundTrips){
				if( i > 0 ){
					++count;
					avg += i;
				}
			}
		}
		if( count > 0 ){
			avg /= count;
			if( TrainerApplication.getSettings().isDebugLogEnabled() ){
				Logger.debug("SP_ST NAA", "MRCP Roundtrip avarege is "+avg+"ms");
			}
		}
		else{
			if( TrainerApplication.getSettings().isDebugLogEnabled() ){
				Logger.debug("SP_ST NAA", "No MRCP roundtrips to report");
			}
			avg = 0;
		}
		return avg;
	}
	
	private long averageSipRoundTrip(){
		long avg = 0;
		int count = 0;
		synchronized (this.lock){
			for(long i:this.sipRoundTrips){
				if( i > 0 ){
					++count;
					avg += i;
				}
			}
		}
		if( count > 0 ){
			avg /= count;
			if( TrainerApplication.getSettings().isDebugLogEnabled() ){
				Logger.debug("SP_ST NAA", "SIP Roundtrip avarege is "+avg+"ms");
			}
		}
		else{
			if( TrainerApplication.getSettings().isDebugLogEnabled() ){
				Logger.debug("SP_ST NAA", "No SIP roundtrips to report");
			}
			avg = 0;
		}
		return avg;
	}
	
	/**
	 * Elapsed time of the MRCP request still waiting for its response, or 0 when no timer runs.
	 */
	private long currentMrcpRoundTrip(){
		long result = this.mrcpStartTime; 
		if( result > 0 ){
			result = System.currentTimeMillis() - result;
			if( TrainerApplication.getSettings().isDebugLogEnabled() ){
				Logger.debug("SP_ST NAA", "MRCP Roundtrip is currently "+result+"ms");
			}
		}
		else{
			if( TrainerApplication.getSettings().isDebugLogEnabled() ){
				Logger.debug("SP_ST NAA", "No MRCP Roundtrip check is currently active.");
			}
			result = 0;
		}
		return result;
	}
	
	public NetworkQualityMonitor(Context context){
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see com.velbetec.speechtrainer.network.NetworkMonitor#onSipResponse()
	 */
	@Override
	public void onSipResponse(){
		if( this.sipStartTime > 0 ){
			long millis = System.currentTimeMillis() - this.sipStartTime;
			// A 0 ms elapsed time is dropped; a stored 0 would read as an empty slot.
			if( millis > 0 ){
				if( TrainerApplication.getSettings().isDebugLogEnabled() ){
					Logger.debug("SP_ST NAA", "SIP OPTIONS request round-trip took "+
							millis+"ms.");
				}
				this.recordSipRoundTrip(millis);
			}
			/* Cancel the timer so it won't have side effects. */
			this.cancelSipTimer();
		}
	}

	/* (non-Javadoc)
	 * @see com.velbetec.speechtrainer.network.NetworkMonitor#onMrcpResponse()
	 */
	@Override
	public void onMrcpResponse(){
		if( this.mrcpStartTime > 0 ){
			long millis = System.currentTimeMillis() - this.mrcpStartTime;
			if( millis > 0 ){
				if( TrainerApplication.getSettings().isDebugLogEnabled() ){
					Logger.debug("SP_ST NAA", "MRCP request round-trip took "+
							millis+"ms.");
				}
				this.recordMrcpRoundTrip(millis);
			}
			/* Cancel the timer so it won't have side effects. */
			this.stopMrcpTimer();
		}
	}

	/* (non-Javadoc)
	 * @see com.velbetec.speechtrainer.network.NetworkMonitor#startSipTimer()
	 */
	@Override
	public void startSipTimer(){
		this.sipStartTime = System.currentTimeMillis();
	}

	/* (non-Javadoc)
	 * @see com.velbetec.speechtrainer.network.NetworkMonitor#cancelSipTimer()
	 */
	@Override
	public void cancelSipTimer(){
		this.sipStartTime = 0;
	}

	/* (non-Javadoc)
	 * @see com.velbetec.speechtrainer.network.NetworkMonitor#getResponseTimeout()
	 */
	@Override
	public int getResponseTimeout() {
		// Twice the average MRCP round trip with a 1500 ms floor, e.g. 600 gives 1500 and 1000
		// gives 2000; with no samples it is 3000 ms.
		int duration = (int)this.averageMrcpRoundTrip();
		if( duration > 0 ) duration = Math.max((duration*2), 1500);
		else{
			duration = 3000;
		}
		return duration;
	}

	/* (non-Javadoc)
	 * @see com.velbetec.speechtrainer.network.NetworkMonitor#getMaxTimeout()
	 */
	@Override
	public int getMaxTimeout(){
		return 10000;
	}

	/* (non-Javadoc)
	 * @see com.velbetec.speechtrainer.network.NetworkMonitor#getCodecQuality()
	 */
	@Override
	public CodecQuality getCodecQuality(){
		return this.chooseCodec();
	}
	
	/* (non-Javadoc)
	 * @see com.velbetec.speechtrainer.network.NetworkMonitor#startMrcpTimer()
	 */
	@Override
	public void startMrcpTimer(){
		this.mrcpStartTime = System.currentTimeMillis();
	}
	
	/* (non-Javadoc)
	 * @see com.velbetec.speechtrainer.network.NetworkMonitor#stopMrcpTimer()
	 */
	@Override
	public void stopMrcpTimer(){
		this.mrcpStartTime = 0;
	}

	/* (non-Javadoc)
	 * @see com.velbetec.speechtrainer.network.NetworkMonitor#getPacketSize()
	 */
	@Override
	public int getPacketSize(){
		// Size rises with quality: Good 520, Fair and Unknown 420, Low 350, Bad 300.
		QualityLevel quality = this.getQualityLevel();
		final int low = 300;
		final int mediumLow = 350;
		final int medium = 420;
		final int high = 520;
		switch( quality ){
		case Good:
			return high;
		case Fair:
			return medium;
		case Unknown:
			return medium;
		case Low:
			return mediumLow;
		case Bad:
			return low;
		default:
			return medium;
		}
	}
	
	public QualityLevel getQualityLevel(){
		long currentLag = this.currentMrcpRoundTrip();
		long avgMrcpLag = this.averageMrcpRoundTrip();
		long avgSipLag = this.averageSipRoundTrip();
		// When the in-flight MRCP time is not below the MRCP average, it alone is the lag: 5000 ms
		// in flight against a 1200 average gives Bad, and no timer with no samples gives 0 and so
		// Unknown.
		long lag = currentLag;
		int items = 1;
		/* Calculate the lag. */
		if( currentLag < avgMrcpLag ){
			/* The average mrcp lag is higher than the current one. */
			if( avgMrcpLag > 0 ){
				/* Keep the average lag. */
				lag = avgMrcpLag;
			}
			else{
				lag = 0;
				items = 0;
			}
			// The SIP average plus a fixed 1000 ms counts as a second sample: MRCP average 1200
			// and SIP average 400 give (1200+400+1000)/2 = 1300, which is Good.
			if( avgSipLag > 0 ){
				lag += avgSipLag;
				/* Add a fixed penalty to the sip lag. */
				lag += 1000;
				items ++;
			}
		}
		QualityLevel result;
		if( items == 0 ){
			result = QualityLevel.Unknown;
		}
		else {
			lag /= items;
			// Thresholds in ms: over 4000 is Bad, over 2200 Low, over 1500 Fair, and any positive
			// lag Good.
			if( lag > 4000 ){
				result = QualityLevel.Bad;
			}
			else if(lag > 2200){
				result = QualityLevel.Low;
			}
			else if(lag > 1500){
				result = QualityLevel.Fair;
			}
			else if(lag > 0){
				result = QualityLevel.Good;
			}
			else{
				result = QualityLevel.Unknown;
			}
		}
		return result;
	}
	
}
