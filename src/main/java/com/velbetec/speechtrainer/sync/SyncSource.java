package com.velbetec.speechtrainer.sync;

import android.content.Context;

import billing.plans.AuthenticationApi.AuthenticationResponse;
import billing.plans.CredentialsApi.CredentialsResponse;
import billing.plans.LicenseApi.LicenseResponse;
import billing.plans.LmsException;

import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.sync.LmsConnector.AuthResult;
import com.velbetec.speechtrainer.sync.LmsConnector.RegisterResult;
import com.velbetec.speechtrainer.sync.SyncTask.SyncListener;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * Server-side source of account, credentials and sync state. Methods declaring LmsException,
 * IOException or SAXException reach the server and parse an XML reply, so callers must handle
 * network and parse failures.
 */
public interface SyncSource {
	public abstract RegisterResult findItem( String key, String secret);
	public abstract AuthResult createRequest( AuthenticationResponse auth, String secret, String key, String value, boolean scavenger );
	/**
	 * Returns the credentials stored under recordId and resultName; storeRecord writes them under
	 * the same pair.
	 */
	public abstract CredentialsResponse fetchRecord(String recordId, String resultName, boolean scavanger) throws LmsException, IOException, SAXException;
	public abstract CredentialsResponse fetchRemoteRecord( String secret, String key, String value, boolean scavenger ) throws LmsException, IOException, SAXException;
	public abstract Account getConnection();
	/**
	 * Stores a credentials response so fetchRecord can later return it for the same recordId and
	 * resultName.
	 */
	public abstract void storeRecord( CredentialsResponse resp, String recordId, String resultName, boolean scavanger );
	public abstract AuthResult openSecondary( String secret, String key );
	public abstract RegisterResult findSecondaryItem( String key, String secret, String regionCode );
	public abstract AuthResult openItem( String secret, String key, String regionCode );
	public abstract void deleteItem(String name);
	public abstract String getLabel();
	/**
	 * Can throw like any network call, so it can fail even when the answer would be false.
	 */
	public abstract boolean isOnline() throws LmsException, IOException, SAXException;
	public abstract boolean isReady() throws LmsException, IOException, SAXException;
	public abstract void initialize( Context ctx );
	/**
	 * Sign-in with a user name, password and region; the result is an AuthResult, not an
	 * exception, so callers must inspect it.
	 */
	public abstract AuthResult login( String ulname, String passwd, String regionCode );
	public abstract String getRegion();
	/**
	 * SyncTask keeps its own listener list; registering here does not add to that list.
	 */
	public void addListener( SyncListener listener );
	public void removeListener( SyncListener listener );
	public AuthResult openBucket( String regionCode, String secret );
	public void createBucket( String name, String secret );
	public ArrayList<String> listNames();
	public void resetState( Context ctx );
	public void saveValue( String data );
	public void clearCache( Context ctx );
	public AuthResult openItemByKey( String itemKey, String description, String secret );
	public RegisterResult findItemByName( String storagePath );
	public String getString( String srcUrl ) throws LmsException, IOException, SAXException;
	/**
	 * Takes a requested byte count and the file length; both are longs, so sizes above 2 GB are
	 * accepted.
	 */
	public String buildRange( long bytesRequested, long fileLength ) throws LmsException, IOException, SAXException;
	public LicenseResponse currentSession() throws LmsException, IOException, SAXException;
	public String readToken() throws LmsException, IOException, SAXException;
}
