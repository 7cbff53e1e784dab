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
	
	public abstract  CodecFactory.CodecType getCodecState();
	
	public abstract  CodecFactory.CodecType getCodec();
	
	public abstract  String getLocale();


	public int getState();

	public void setFlag(Boolean value);

	public void setMode(AgeGroup mode);

	public AgeGroup getMode();
	
	public void setName(String name);

	public abstract boolean isActive();

	public abstract void setValue(String key);

	public abstract long getLong();

	public abstract void setHandler(Gender myAge);

	public abstract Gender getHandler();

    public int getLevel();

	public void setPath(String directory);

	public void setLocale(String newLocaleId);

	/**
	 * Used as a string prefix, so the value should end with a path separator.
	 */
	public String getDirectory();
	
	public abstract String getKey();

	public abstract boolean isEnabled();

	public abstract int getCount();

	public abstract int getIndex();

	public abstract int getVersion();

	public abstract int getSize();

	public abstract String getUrl();

	public abstract boolean isReady();

	public abstract boolean isVerified();

	public abstract String getText();

	public abstract String getToken();

	public abstract String getUsername();
	
	public abstract String getPassword();

	public abstract boolean isVerboseLogging();

	public abstract String getImageFileName();

	public abstract boolean isAvailable(Context context);

	/**
	 * Points the profile picture path back at the data directory's picture file, where the next
	 * picture is saved.
	 */
	public void prepareProfilePicture();

	public void setFacebookId(String facebookId);
}
