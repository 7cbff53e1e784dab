package com.velbetec.speechtrainer.unit;

import java.util.List;

/**
 * Responsible for on-device saving/retrieval of the unit configuration files,
 * parsing them into Unit structs 
 */
public interface UnitStorage
{

	/**
	 * The metadataVersion passed in is what getMetadataVersion later returns for the comparison in
	 * onMetadataVersion.
	 */
	void saveUnits(String metadataVersion, Unit[] unit);

	double getDownloadProgress(long unitId);

	Unit[] loadUnits();
	int getStoredCount(String className);	
	int getCategoryCount(String className);

	List<Long> getUnitIds();

	String getMetadataVersion();

	void reset();
	
	Integer getIntegerSetting(String key);
	Integer getOptionalInteger(String key);
}
