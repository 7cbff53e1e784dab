/*
 * Holds the state of one SIP call that SipClient and its SipRequestBuilder share. It keeps the
 * local and server endpoints, a call id fixed at construction, and the to-tag and MRCP server and
 * channel learned from the INVITE reply. It also keeps the gender, age group, language and uid
 * values, and a counter. The server endpoint can move through setServer on a redirect, while the
 * local endpoint and call id stay as built.
 */
package com.velbetec.speechtrainer.sip;

import app.logging.Logger;

import com.velbetec.speechtrainer.AgeGroup;
import com.velbetec.speechtrainer.Gender;
import com.velbetec.speechtrainer.TrainerApplication;

import java.util.Random;

public class SipSessionInformation {

	private final String localAddress;
	private final int localPort;
	private String serverAddress;
	private int serverPort;
	private final String callId;
	private String toTag;
	private String mrcpServerIp;
	private int mrcpServerPort;
	private String mrcpChannelId;
	/**
	 * Starts at 0; both counter methods are synchronized, so concurrent incrementCounter callers
	 * get distinct values starting at 1.
	 */
	private int counter = 0;
	/**
	 * These codes stay empty until a matching setter runs.
	 */
	private String genderCode = "";
	private String ageGroupCode = "";
	private String language = "";
	private String uid = "";
	
	public SipSessionInformation(String localAddress, int localPort, String serverIp,
			int serverPort) {
		this.localAddress = localAddress;
		this.localPort = localPort;
		this.serverAddress = serverIp;
		this.serverPort = serverPort;
		this.callId = generateCallId();
		Logger.debug(
				"SP_ST SipSessionInformation",
				String.format(
						"Creating MrcpSession info: local address '%s:%d', server address: '%s:%d', call ID: %s",
						this.localAddress, this.localPort, this.serverAddress, this.serverPort,
						callId));
	}

	public SipSessionInformation setUid(String uid) {
		this.uid = uid;
		return this;
	}
	
	/**
	 * Joins two non-negative draws below Integer.MAX_VALUE with "A", e.g. 12345 and 678 give
	 * "12345A678".
	 */
	private static String generateCallId() {
		final Random rand = TrainerApplication.getRandom();
		final int maxVal = Integer.MAX_VALUE;
		final int callID = rand.nextInt(maxVal);
		final int subCallID = rand.nextInt(maxVal);
		final String strCallID = Integer.toString(callID) + "A" + Integer.toString(subCallID);
		return strCallID;
	}

	public String getCallId() {
		return callId;
	}

	public void setGender(Gender gender) {
		// Maps FEMALE to "f" and MALE to "m"; any other value only logs and keeps the earlier
		// code. A null gender throws NullPointerException from the switch.
		switch (gender) {
		case FEMALE:
			genderCode = "f";
			break;
		case MALE:
			genderCode = "m";
			break;
		default:
			Logger.error(".sp_feature.gender_age", "missing corresponding key for " + gender.name() + "option");
			break;
		}
	}

	public void setAgeGroup(AgeGroup ageGroup) {
		// KID, TEEN and ADULT map to "1", "2" and "3"; any other value logs and keeps the earlier
		// code.
		switch (ageGroup) {
		case KID:
			ageGroupCode = "1";
			break;
		case TEEN:
			ageGroupCode = "2";
			break;
		case ADULT:
			ageGroupCode = "3";
			break;
		default:
			Logger.error(".sp_feature.gender_age", "missing corresponding key for " + ageGroup.name() + "option");
			break;
		}
	}
	
	public String getAgeGroupCode() {
		return ageGroupCode;
	}

	public String getGenderCode() {
		return genderCode;
	}
	
	public void setChannelId(String channelId) {
		Logger.debug("SP_ST SipSessionInformation", "Mrcp channel ID is " + channelId);
		this.mrcpChannelId = channelId;
	}

	/**
	 * Called by SipClient on a redirect; the local endpoint and call id are left unchanged.
	 */
	void setServer(String serverIp, int serverPort) {
		this.serverAddress = serverIp;
		this.serverPort = serverPort;
	}

	public synchronized int getCounter() {
		return counter;
	}

	public void setToTag(String callerTag) {
		Logger.debug("SP_ST SipSessionInformation", "Server caller TAG is " + callerTag);
		this.toTag = callerTag;
	}

	public void setMrcpServer(final String mrcpServerIp, final int mrcpServerPort) {
		Logger.debug("SP_ST SipSessionInformation", "MrcpServerIp is " + mrcpServerIp
				+ "MrcpServerPort is " + mrcpServerPort);
		this.mrcpServerIp = mrcpServerIp;
		this.mrcpServerPort = mrcpServerPort;
	}

	public String getLocalAddress() {
		return localAddress;
	}

	public void setLanguage(String mediaLabel) {
		this.language = mediaLabel;
		
	}

	public int getLocalPort() {
		return localPort;
	}
	public String getChannelId() {
		return mrcpChannelId;
	}

	public String getMrcpServerIp() {
		return mrcpServerIp;
	}

	public int getMrcpServerPort() {
		return mrcpServerPort;
	}

	/**
	 * Pre-increments, so the returned value is the new count.
	 */
	public synchronized int incrementCounter() {
		return ++counter;
	}

	public String getToTag() {
		return toTag;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public int getServerPort() {
		return serverPort;
	}

	public String getLanguage() {
		return language;
	}
	
	/**
	 * Appends uid after a fixed parameter prefix, e.g. uid "abc" makes the string end in "=abc".
	 */
	public String getUidParameter() {
		return ";com.velbetec.uid="+this.uid;
	}

}
