/*
 * Keeps account and license state (login provider, username and password, license signature,
 * expiry and trial flag, licensed unit and category ids, a long-to-long map, session strings,
 * languages and ad provider) in the SharedPreferences returned by the inherited preferences(),
 * with a copy cached in fields. Reads go through loadPreferences, which refills every cached field
 * only while needsReload is set, so most getters set the flag first and always see the stored
 * values. Writers commit an editor and then set needsReload, so the next read re-parses. Id lists
 * are stored as comma-joined strings and the map as "key,value" pairs joined by ";". A few
 * accessors read preferences directly and bypass the cache.
 */
package com.velbetec.speechtrainer.sp_new_client.storage;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.core.BaseDatabaseHelper;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.sp_new_client.userdata.base.AbstractDao;
import com.velbetec.speechtrainer.sp_new_client.storage2.VelbeTecUtils;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.TimeUtils;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * User data storage implemented using Shared-Preferences.
 */
public class UserDataRepository extends AbstractDao implements Account {

    private boolean trialLicense;
    private long licenseExpirationTime;
    private String password;
    private String username;
    private String sessionId;
    private String adProvider;
    private String licenseSignature;
    private String remoteResourceKey;
    private String remoteResourceSignature;
    private Account.LoginProvider authenticator;
    private Set<Long> licensedUnits;
    private Set<Long> licensedCategories;
    private Map<Long, Long> subscriptions;
    private ArrayList<String> supportedLanguages;

    /**
     * Starts true so the first loadPreferences call fills every field from storage.
     */
    private boolean needsReload = true;


    public UserDataRepository(BaseDatabaseHelper dbHelper) {
        super(dbHelper);
        clientSettings = new VelbeTecUtils(dbHelper.getContext());
    }

    private void loadPreferences() {
        // Locks the same monitor as the synchronized methods, so a reload cannot interleave with a
        // synchronized write.
        synchronized (this) {
            if(needsReload) {
                // valueOf throws IllegalArgumentException if the stored text is not a
                // LoginProvider constant name; an absent key yields NONE.
                authenticator = Account.LoginProvider.valueOf(preferences().getString("com.velbetec.speechtrainer.AUTHENTICATOR_KEY", Account.LoginProvider.NONE.toString()));
                username = preferences().getString("com.velbetec.speechtrainer.USERNAME_KEY", null);
                password = preferences().getString("com.velbetec.speechtrainer.PASSWORD_KEY", null);
                // -1 marks a missing expiry, and a missing trial flag reads as true.
                licenseExpirationTime = preferences().getLong("com.velbetec.speechtrainer.LICENSE_EXPIRATION_UTC_TIME_KEY", -1);
                licenseSignature = preferences().getString("com.velbetec.speechtrainer.LICENSE_SIGNATURE_KEY", null);
                trialLicense = preferences().getBoolean("com.velbetec.speechtrainer.TRIAL_LICENSE_KEY", true);
                remoteResourceSignature = preferences().getString("com.velbetec.speechtrainer.REMOTE_RESOURCE_SIGNATURE_KEY", null);
                remoteResourceKey = preferences().getString("com.velbetec.speechtrainer.REMOTE_RESOURCE_KEY_KEY", null);
                sessionId = preferences().getString("com.velbetec.speechtrainer.SESSION_ID_KEY", null);

                // An absent key gives "", which TextUtils.split turns into an empty array, so the
                // set stays empty; "3,7" gives {3, 7}. A piece that is not a number makes
                // parseLong throw before needsReload is cleared, so the next call parses again.
                String[] units = TextUtils.split(preferences().getString("com.velbetec.speechtrainer.LICENSED_UNITS_KEY", ""), ",");
                licensedUnits = new HashSet<Long>();
                for (String u : units) {
                    licensedUnits.add(Long.parseLong(u));
                }
                String[] categories = TextUtils.split(preferences().getString("com.velbetec.speechtrainer.LICENSED_CATEGORIES_KEY", ""), ",");
                licensedCategories = new HashSet<Long>();
                for (String u : categories) {
                    licensedCategories.add(Long.parseLong(u));
                }
                subscriptions = new HashMap<Long,Long>();
                // Reuses the units variable for the ";"-separated map entries; "5,100;6,200" gives
                // {5=100, 6=200}. An entry without a comma makes prms[1] throw
                // ArrayIndexOutOfBoundsException.
                units = TextUtils.split(preferences().getString("com.velbetec.speechtrainer.SUBSCRIPTION", ""), ";");

                for(String unit: units){
                    String[] prms = unit.split(",");
                    subscriptions.put(Long.parseLong(prms[0]), Long.parseLong(prms[1]));
                }

                final Set<String> stringSet = preferences().getStringSet("com.velbetec.speechtrainer.SUPPORTED_LANGUAGES_KEY", new HashSet<String>());
                // List order follows the stored set's iteration order, not the order the languages
                // were saved in.
                supportedLanguages = new ArrayList<String>(stringSet);
                adProvider = preferences().getString("com.velbetec.speechtrainer.AD_PROVIDER_KEY", null);
                // Cleared only after every field parsed, so a failed parse leaves the cache marked
                // stale.
                needsReload = false;
            }
        }
    }

    /**
     * Rewrites the whole license in one commit: expiry, trial flag and signature, the unit and
     * category ids (a null or empty array stores "" and leaves an empty set) and the map.
     */
    private void saveLicense(final String license, final long expiresAt,
                             final long[] unitIds, final boolean trialUser, final long[] categoryIds, Map<Long, Long> subscriptions) {
        final SharedPreferences.Editor editor = preferences().edit();

        editor.putLong("com.velbetec.speechtrainer.LICENSE_EXPIRATION_UTC_TIME_KEY", expiresAt)
            .putBoolean("com.velbetec.speechtrainer.TRIAL_LICENSE_KEY", trialUser)
            .putString("com.velbetec.speechtrainer.LICENSE_SIGNATURE_KEY", license);

        this.licenseSignature = license;
        licensedUnits = new HashSet<Long>();
        Set<String> units = new HashSet<String>();
        if (unitIds != null && unitIds.length > 0) {
            for (long unitId : unitIds) {
                licensedUnits.add(unitId);
                units.add(String.valueOf(unitId));
            }
        }

        editor.putString("com.velbetec.speechtrainer.LICENSED_UNITS_KEY", TextUtils.join(",", units));

        licensedCategories = new HashSet<Long>();
        Set<String> categories = new HashSet<String>();
        if (categoryIds != null && categoryIds.length > 0) {
            for (long categoryId : categoryIds) {
                licensedCategories.add(categoryId);
                categories.add(String.valueOf(categoryId));
            }
        }

        editor.putString("com.velbetec.speechtrainer.LICENSED_CATEGORIES_KEY", TextUtils.join(",", categories));
        // Caches the caller's map reference itself; the next forced reload replaces it with a
        // freshly parsed map.
        this.subscriptions = subscriptions;
        List<String> subs = new ArrayList<String>();
        if (subscriptions != null && !subscriptions.isEmpty()) {
            // A non-empty map marks the account as SUBSCRIPTION; with a null or empty map REGULAR
            // is written only when no type is stored yet, so an earlier SUBSCRIPTION stays.
            editor.putString("com.velbetec.speechtrainer.LICENSE_TYPE_KEY", Account.AccountType.SUBSCRIPTION.name());
            for (Long aLong : subscriptions.keySet()) {
                Long aLong1 = subscriptions.get(aLong);
                subs.add(aLong + "," + aLong1);
            }

        }else {
            if(preferences().getString("com.velbetec.speechtrainer.LICENSE_TYPE_KEY", null) == null)
                editor.putString("com.velbetec.speechtrainer.LICENSE_TYPE_KEY", Account.AccountType.REGULAR.name());
        }

        // {5=100} is stored as "5,100"; a null or empty map stores "", which loadPreferences reads
        // back as an empty map.
        editor.putString("com.velbetec.speechtrainer.SUBSCRIPTION", TextUtils.join(";", subs));
        editor.commit();
        // The expiry and trial fields are not assigned here, so the cache stays stale until the
        // next loadPreferences.
        needsReload = true;

    }

    /**
     * Writes all three session values in one commit and marks the cache stale.
     */
    private void saveSession(final String sessionId, final String remoteResourceKey, final String remoteResourceSignature) {
        this.sessionId = sessionId;
        this.remoteResourceKey = remoteResourceKey;
        this.remoteResourceSignature = remoteResourceSignature;

        final SharedPreferences.Editor editor = preferences().edit();

        editor.putString("com.velbetec.speechtrainer.SESSION_ID_KEY"                  , this.sessionId)
            .putString("com.velbetec.speechtrainer.REMOTE_RESOURCE_SIGNATURE_KEY"   , this.remoteResourceSignature)
            .putString("com.velbetec.speechtrainer.REMOTE_RESOURCE_KEY_KEY"         , this.remoteResourceKey);

        editor.commit();
        needsReload = true;
    }


    @Override
    public synchronized boolean isActive() {
        // Does not force a reload, so it returns the cached trial flag unless some write has set
        // needsReload.
        loadPreferences();

        return trialLicense;
    }

    @Override
    public synchronized void logout(){
        // Stores empty strings, which register would reject, because this goes straight to
        // saveSession.
        saveSession("","","");
    }

    @Override
    public ArrayList<String> getSupportedLanguages() {

        // Not synchronized; reloads only when the cached list is null or empty and otherwise
        // returns the cached list instance.
        if (supportedLanguages == null || supportedLanguages.size() < 1) {
            needsReload = true;
            loadPreferences();
        }
        return supportedLanguages;
    }

    @Override
    public synchronized void setLoginProvider(Account.LoginProvider p) {
        needsReload = true;
        authenticator = p;
        final SharedPreferences.Editor editor = preferences().edit();
        // loadPreferences parses this text back with valueOf.
        editor.putString("com.velbetec.speechtrainer.AUTHENTICATOR_KEY", p.toString());
        editor.commit();
    }

    @Override
    public void setAccountType(Account.AccountType type) {
        // A null type is ignored and the stored type is kept.
        if(type != null){
            final SharedPreferences.Editor editor = preferences().edit();
            editor.putString("com.velbetec.speechtrainer.LICENSE_TYPE_KEY", type.name());
            editor.commit();
        }
    }

    @Override
    public synchronized void updateProgress(final String licenseSignature, final long licenseExpirationTime,
                               final long[] licensedUnits, final boolean trialLicense, final long[] purchaseIdList,Map<Long, Long> subs) {
        // Rejects a null or empty signature before anything is written.
        if (TextUtils.isEmpty(licenseSignature)) throw new IllegalArgumentException("data can not be empty!");
        saveLicense(licenseSignature, licenseExpirationTime, licensedUnits, trialLicense, purchaseIdList,subs);
    }

    @Override
    public synchronized void register(final String sessionId, final String remoteResourceKey, final String remoteResourceSignature) {
        if (TextUtils.isEmpty(sessionId)) throw new IllegalArgumentException("sessionid can not be empty!");
        // The fields are assigned here and again inside saveSession.
        this.sessionId = sessionId;
        this.remoteResourceKey = remoteResourceKey;
        this.remoteResourceSignature = remoteResourceSignature;
        saveSession(sessionId, remoteResourceKey, remoteResourceSignature);
    }

    @Override
    public synchronized void saveCredentials(final String username, final String password, final boolean fromDefault) {
        // Logs the username and flag; the password is left out of the log line.
        Logger.debug("SP_UserDataRepository","setCredentials: u=" + username + " fDf=" + fromDefault );
        needsReload = true;
        this.username = username;
        this.password = password;

        final SharedPreferences.Editor editor = preferences().edit();
        editor.putString("com.velbetec.speechtrainer.USERNAME_KEY", username);
        editor.putString("com.velbetec.speechtrainer.PASSWORD_KEY", password);
        // This key has no package prefix; setUsernameDefault, refresh and isUsernameDefault use
        // the same bare name.
        editor.putBoolean("USERNAME_IS_DEFAULT_KEY", fromDefault);
        editor.commit();
    }

    @Override
    public void setSupportedLanguages(ArrayList<String> langs) {
        supportedLanguages = langs;
        // Stored as a set, so duplicate languages collapse and the caller's order is not kept.
        preferences().edit().putStringSet("com.velbetec.speechtrainer.SUPPORTED_LANGUAGES_KEY", new HashSet<String>(supportedLanguages)).commit();
        needsReload = true;

    }


    @Override
    public synchronized void setProgressMap(Map<Long, Long> stringLongMap) {
        // Goes through saveLicense, so besides the map it also resets signature to "", expiry to
        // -1, trial to true and empties the unit and category ids.
        saveLicense("", -1, null, true, null, stringLongMap);
    }

    @Override
    public void setUsernameDefault(boolean isAutoLogin) {
        final SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("USERNAME_IS_DEFAULT_KEY", isAutoLogin);
        editor.commit();
    }

    @Override
    public synchronized long getUserId() {
        // Returns the value stored under the license expiration key, -1 when absent.
        needsReload = true;
        loadPreferences();
        return licenseExpirationTime;
    }

    @Override
    public void setAdProvider(String token) {
        adProvider = token;
        preferences().edit().putString("com.velbetec.speechtrainer.AD_PROVIDER_KEY", adProvider).commit();
        needsReload = true;

    }

    @Override
    public synchronized  String getRemoteResourceKey() {
        needsReload = true;
        loadPreferences();
        return remoteResourceKey;
    }

    @Override
    public void setUserId(long timeStamp) {
        // Stored under the session expiration key, which getLastSyncTime and isPremium read.
        preferences().edit().putLong("com.velbetec.speechtrainer.SESSION_EXPIRATION_TIME_KEY", timeStamp).commit();
    }

    @Override
    public synchronized void refresh() {
        needsReload = true;
        final SharedPreferences.Editor editor = preferences().edit();
        // Removes credentials, license expiry, trial flag, login provider and session expiration;
        // signature, ids, map, session strings, languages and ad provider stay stored.
        editor
            .remove("com.velbetec.speechtrainer.PASSWORD_KEY")
            .remove("com.velbetec.speechtrainer.USERNAME_KEY")
            .remove("com.velbetec.speechtrainer.LICENSE_EXPIRATION_UTC_TIME_KEY")
            .remove("com.velbetec.speechtrainer.TRIAL_LICENSE_KEY")
            .remove("com.velbetec.speechtrainer.AUTHENTICATOR_KEY")
            .remove("com.velbetec.speechtrainer.SESSION_EXPIRATION_TIME_KEY")
            .putBoolean("USERNAME_IS_DEFAULT_KEY", true);

        editor.commit();

        // Reloads at once so the cache holds the defaults: provider NONE, null credentials, expiry
        // -1, trial true.
        loadPreferences();
        if (verbose) Logger.debug("SP_UserDataRepository","Deleted user data.");
    }

    @Override
    public synchronized boolean isRegistered() {
        // True when both username and password are non-empty, or when a provider other than NONE
        // is stored; each getter forces its own reload.
        return !(TextUtils.isEmpty(getUsername()) || TextUtils.isEmpty(getPassword())) || getLoginProvider() != Account.LoginProvider.NONE;
    }

    @Override
    public synchronized String getPassword() {
        needsReload = true;
        loadPreferences();
        return password;
    }

    @Override
    public synchronized String getUsername() {
        needsReload = true;
        loadPreferences();
        return username;
    }

    @Override
    public synchronized Account.LoginProvider getLoginProvider() {
        needsReload = true;
        loadPreferences();
        return authenticator;
    }

    private VelbeTecUtils clientSettings;


    @Override
    public synchronized Map<Long, Long> getProgressMap() {

        needsReload = true;
        loadPreferences();
        return subscriptions;
    }

    @Override
    public synchronized void save() {
        // Same reset as setProgressMap with a null map; the stored account type survives if one
        // was already set.
        saveLicense("", -1, null, true, null,null);
    }

    @Override
    public long getLastSyncTime() {
        return preferences().getLong("com.velbetec.speechtrainer.SESSION_EXPIRATION_TIME_KEY", -1);
    }

    @Override
    public synchronized boolean isUsernameDefault(){
        // The contains check is needed because an absent key would otherwise read as true via the
        // default.
        return preferences().contains("USERNAME_IS_DEFAULT_KEY") &&
                preferences().getBoolean("USERNAME_IS_DEFAULT_KEY", true);
    }

    @Override
    public boolean isPremium() {
        final long lastSyncTime = preferences().getLong("com.velbetec.speechtrainer.SESSION_EXPIRATION_TIME_KEY", -1);
        // True when no timestamp is stored (-1) or it is negative, or when TimeUtils.withGrace
        // applied with 69 to the timestamp lies before the current time.
        return lastSyncTime == -1 ||
            lastSyncTime < 0 ||
            TimeUtils.withGrace(lastSyncTime, 69) < System.currentTimeMillis();
    }

    @Override
    public synchronized String getRemoteResourceSignature() {
        needsReload = true;
        loadPreferences();
        return remoteResourceSignature;
    }

    @Override
    public synchronized  String getUserInfoSummary(){
        // Any exception, such as a parse failure during a reload, is turned into a "No user data"
        // text instead of propagating.
        try {
            final Locale defaultLocale = Locale.getDefault();
            return "\nUser info summary:\n" +
                    "Username: " + getUsername() + '\n' +
                    "Locale: " + defaultLocale.getDisplayName() + '\n' +
                    "Timezone: " + TimeZone.getDefault().getID() + '\n' +
                    "License type: " + (isActive() ? "Trial" : "Purchased") + '\n' +
                    "License expiration: " + new Date(getUserId());
        } catch (Exception ex) {
            return "\nNo user data available:\n" + ex.getMessage();
        }
    }

    @Override
    public synchronized Set<Long> getPurchasedPlanIds() {
        needsReload = true;
        loadPreferences();
        return licensedCategories;
    }

    @Override
    public synchronized String getRegion() {
        needsReload = true;
        loadPreferences();
        return sessionId;
    }

    @Override
    public AccountType getAccountType() {
        final String typeName = preferences().getString("com.velbetec.speechtrainer.LICENSE_TYPE_KEY", null);
        Account.AccountType type = Account.AccountType.REGULAR;

        if (typeName != null){
            try {
                // An unknown stored name leaves the REGULAR default in place without reporting it.
                type = Enum.valueOf(Account.AccountType.class, typeName);
            }catch (Exception e){

            }

        }

        return type;

    }

    @Override
    public synchronized boolean isAutoLogin() {
        loadPreferences();
        // Compares TrainerApplication.getElapsedTime() with the stored license expiration value
        // returned by getUserId.
        return TrainerApplication.getElapsedTime() > getUserId();
    }

    @Override
    public String getAdProvider() {
        // Not synchronized and never reloads, so it returns null until loadPreferences or
        // setAdProvider has filled the field.
        return adProvider;
    }

    @Override
    public synchronized String getDeviceId() {
        // Returns the stored license signature, null when absent.
        needsReload = true;
        loadPreferences();
        return licenseSignature;
    }
}
