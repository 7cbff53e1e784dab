package com.velbetec.speechtrainer.session3;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * An account's credentials, login provider, progress and purchased plans.
 */
public interface Account {

	public enum AccountType {
		/**
		 * The trailing numbers give each constant's ordinal.
		 */
		SUBSCRIPTION,// 0
		REGULAR,// 1
	}

	public enum LoginProvider {
		NONE,
		FACEBOOK
	}

	boolean isActive();

	/**
	 * Will be called upon logout to cleanup any sensitive application's data.
	 */
	void logout();

	ArrayList<String> getSupportedLanguages();

	LoginProvider getLoginProvider();

	void setLoginProvider(LoginProvider provider);

	AccountType getAccountType();

	void setAccountType(AccountType type);

	String getUsername();

	String getPassword();

	boolean isAutoLogin();

	boolean isRegistered();

	/**
	 * Only displayName may be null or empty.
	 */
	void register(String username, String password, /*
													 * Optional. May be null or
													 * empty
													 */String displayName);

	/**
	 * In case the keepCredentials is set to false, this method will
	 * purge any stored credentials. In contrast, in case keepCredentials is set
	 * to true, this method must store the given username, plain password and
	 * default-username flag in the designated storage.
	 * 
	 * @param username
	 *            username of user to store, or empty string to reset it
	 * @param plainPassword
	 *            password of user to store, or empty string to reset it
	 * @param usernameIsDefault
	 *            whether the username is the default (guest) one
	 * 
	 */
	void saveCredentials(String username, String plainPassword, boolean usernameIsDefault);

	void setAdProvider(String adProvider);

	void setSupportedLanguages(ArrayList<String> supportedLanguages);

	/**
	 * Progress is keyed and valued by long ids.
	 */
	void setProgressMap(Map<Long, Long> progressMap);

	void setUsernameDefault(boolean usernameIsDefault);

	Set<Long> getPurchasedPlanIds();

	Map<Long, Long> getProgressMap();

	String getUserInfoSummary();

	long getUserId();

	void setUserId(long userId);

	/**
	 * Merges progress returned by the server; serverTime sets the sync point for later calls.
	 */
	void updateProgress(final String categoryId, final long serverTime, //
			final long[] returnedUserIds, boolean isFirstTime, final long[] purchasedPlanIds,
			final Map<Long, Long> recent_progress);

	String getRemoteResourceKey();

	String getRemoteResourceSignature();

	boolean isUsernameDefault();

	/**
	 * Should be called when somehow we know that something about the account
	 * has changed, so it can refresh if needed
	 */
	void refresh();

	void save();

	/**
	 * Whether or not this account is a premium account, meaning the user has
	 * premium privileges
	 */
	boolean isPremium();

	/**
	 * Region which the Account belongs to. Might be null
	 */
	String getRegion();

	/**
	 * The last time we synced with the server
	 */
	long getLastSyncTime();

	String getDeviceId();

	String getAdProvider();
}
