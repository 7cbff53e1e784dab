/*
 * Defines the settings the app reads and writes: audio capture and codec parameters, locale, user
 * profile data, reminders, download behaviour and server addresses. TrainerApplication.getSettings
 * returns the AppConfiguration it builds in onCreate through this interface. It extends
 * DeviceIdSource, so any settings object also supplies a device id.
 */
package com.velbetec.speechtrainer;

import android.content.Context;

import app.logging.DeviceIdSource;

import com.velbetec.speechtrainer.codecs.CodecFactory;

/**
 * Interface for storing and retrieving settings for the application
 * 
 *
 */
public interface AppSettings extends DeviceIdSource{
	
	public abstract  CodecFactory.CodecType getRecordingFileCodec();
	
	public abstract  CodecFactory.CodecType getCodec();
	
	public abstract  String getLocale();


	public int getPracticeReminderFrequencyInDays();

	public void setFlag(Boolean value);

	public void setAgeGroup(AgeGroup ageGroup);

	public AgeGroup getAgeGroup();
	
	public void setUserAlias(String alias);

	public abstract boolean isFakeMode();

	public abstract void setUserLanguageForAsrReport(String language);

	public abstract long getTimeOfDayToNotifyAt();

	public abstract void setGender(Gender gender);

	public abstract Gender getGender();

    public int getAudioEncoding();

	public void setProfilePicturePath(String profilePicturePath);

	public void setLocale(String newLocaleId);

	/**
	 * AssetsDataAccess appends "welcome" straight onto this string with no separator, and
	 * LocalFileServer is rooted at it in TrainerApplication.onCreate.
	 */
	public String getDirectory();
	
	public abstract String getRemoteStringsUrlPrefix();

	public abstract boolean isSoundFxEnabled();

	public abstract int getChannelConfig();

	public abstract int getSamplingRate();

	public abstract int getAudioSourceId();

	public abstract int getSipServerPort();

	public abstract String getOrDetectLocaleId();

	public abstract boolean isAutoDownloadUnitsEnabled();

	public abstract boolean shouldKeepMrcpRecordings();

	public abstract String getProfilePicturePath();

	public abstract String getUserLanguageForAsrReport();

	public abstract String getSipServerAddress();
	
	public abstract String getUserAlias();

	public abstract boolean isVerboseLogging();

	public abstract String getImageFileName();

	public abstract boolean isAutoDownloadNetworkAvailable(Context context);

	/**
	 * Points the profile picture path back at the data directory's picture file, where the next
	 * picture is saved.
	 */
	public void prepareProfilePicture();

	public void setFacebookId(String facebookId);
}
