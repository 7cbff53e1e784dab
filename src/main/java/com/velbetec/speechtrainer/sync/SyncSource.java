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
	public abstract RegisterResult registerUser( String username, String password);
	public abstract AuthResult setAuthenticatedUserData( AuthenticationResponse auth, String username, String password, String gcmRegistrationId, boolean usernameIsDefault );
	/**
	 * Changes the session account's credentials on the server and saves them locally.
	 */
	public abstract CredentialsResponse changeCredentials(String email, String password, boolean usernameIsDefault) throws LmsException, IOException, SAXException;
	public abstract CredentialsResponse registerAndStoreCredentials( String username, String password, String email, boolean usernameIsDefault ) throws LmsException, IOException, SAXException;
	public abstract Account getConnection();
	/**
	 * Stores the server's username and password, or the given ones where the server sent none, in
	 * the data store, the local cache and the account.
	 */
	public abstract void storeCredentials( CredentialsResponse response, String username, String password, boolean usernameIsDefault );
	public abstract AuthResult loginExistingFacebookUser( String facebookToken, String gcmRegistrationId );
	public abstract RegisterResult registerGuestAsUser( String username, String password, String sessionId );
	public abstract AuthResult loginAndApplySession( String username, String password, String gcmRegistrationId );
	public abstract void setGcmRegistrationId(String gcmRegistrationId);
	public abstract String getShopUrl();
	/**
	 * Can throw like any network call, so it can fail even when the answer would be false.
	 */
	public abstract boolean isOnline() throws LmsException, IOException, SAXException;
	public abstract boolean isReady() throws LmsException, IOException, SAXException;
	public abstract void syncProgress( Context ctx );
	/**
	 * Sign-in with a user name, password and push registration id; the result is an AuthResult, not an
	 * exception, so callers must inspect it.
	 */
	public abstract AuthResult login( String username, String password, String gcmRegistrationId );
	public abstract String getCurrentLanguage();
	/**
	 * SyncTask keeps its own listener list; registering here does not add to that list.
	 */
	public void addListener( SyncListener listener );
	public void removeListener( SyncListener listener );
	public AuthResult registerFacebookUser( String facebookToken, String gcmRegistrationId );
	public void cacheCredentials( String username, String password );
	public ArrayList<String> getSupportedLanguages();
	public void clearLastSyncTime( Context ctx );
	public void setFacebookToken( String facebookToken );
	public void reportProgress( Context ctx );
	public AuthResult registerGuestAsFacebookUser( String facebookToken, String gcmRegistrationId, String sessionId );
	public RegisterResult registerGuest( String deviceId );
	public String fetchUnitsMetadataForSession( String sessionId ) throws LmsException, IOException, SAXException;
	/**
	 * Fetches the LMS URL of a unit's zip, asked for by unit id and category id.
	 */
	public String fetchUnitUrl( long unitId, long categoryId ) throws LmsException, IOException, SAXException;
	public LicenseResponse currentSession() throws LmsException, IOException, SAXException;
	public String fetchUnitsMetadata() throws LmsException, IOException, SAXException;
}
