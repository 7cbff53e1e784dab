/*
 * Coordinates account login for an Android activity: it works out the current account type from
 * stored session data, starts background tasks for guest, token, email, Facebook and registration
 * logins, and reports startup state to a LoginListener. Public entry methods store the listener
 * first and then launch a task that is handed this manager, so the tasks can reach package-private
 * helpers such as getConnectionResultFromCode, saveAccountType, notifyStartupStatus and
 * getGcmRegistrationId. The account type is cached in a field and persisted in the data store.
 * resetUserData wipes the previous user's files, preferences and credentials before saving a new
 * type. The constructor may fetch banners and purchase plans when they are missing.
 */
package com.velbetec.speechtrainer.sp_new_client.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.sp_base.web.SpWebService;
import com.velbetec.speechtrainer.sp_new_client.SpTrainerApplication;
import com.velbetec.speechtrainer.sp_new_client.facebook.FacebookLoginManager;
import com.velbetec.speechtrainer.sp_new_client.push.GcmRegistrationHelper;
import com.velbetec.speechtrainer.sync.SyncSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static app.logging.LogKt.debugWithTag;
import static app.logging.LogKt.enteredMethod;
import static app.logging.Logger.error;
import static app.logging.LogKt.infoWithTag;
import static app.logging.LogKt.logErrorOccurred;
import static app.logging.LogKt.warningWithTag;
import static app.util.Preconditions.requireNonNull;

public class LoginManager {

    boolean enabled;
    Activity activity;
    SyncSource syncSource;
    /**
     * Listener from the most recent public entry call; each call replaces it, and
     * notifyStartupStatus skips every callback while it is null.
     */
    LoginListener listener;
    /**
     * Cached account type; getAccountType fills it from the data store when null and writes the
     * result back.
     */
    AccountType accountType;

    /**
     * Set only by startGuestSession and loginFacebook; nothing in this class clears them after the
     * constructor.
     */
    boolean guestSession, emptySession;

    /**
     * Region from the stored session, read in the constructor when shop data needs refreshing and
     * again in startGuestSession.
     */
    String region;
    /**
     * Becomes true once startChecks has run.
     */
    boolean checksRequested;

    public LoginManager(Activity activity, boolean refreshData) {

        this.syncSource = TrainerApplication.getStatsTracker();
        // The field is still null here, so getAccountType loads the type from the data store and
        // saves it back.
        this.accountType = getAccountType();
        this.checksRequested = false;
        this.guestSession = false;
        this.emptySession = false;
        this.activity = activity;

        // Example: refreshData false, banners present, but purchase plan download enabled with no
        // plans stored gives refresh true.
        boolean refresh = refreshData || !hasBanners() || !hasPurchasePlans();
        if (refresh) {

            infoWithTag(".sp_feature.Login", "Will try to refresh shop data");
            region = TrainerApplication.getSpeechEngine().getRegion();
            // The region comes from the stored session. Without it, shop data is not fetched
            // here.
            if (region != null && region.trim().length() > 0) {

                SpWebService.getInstance().fetchBanners();
                SpWebService.getInstance().fetchPurchasePlans(this.activity);
            } else {

                warningWithTag(".sp_feature.Login", "Will NOT pull shop data due to missing session");
            }
        }
    }

    /**
     * Maps a server connection code to a ConnectionResult; a null code gives NO_DATA and any code
     * not listed gives OTHER.
     */
    ConnectionResult getConnectionResultFromCode(Integer connectionCode, boolean recoveryFromNoConnectivity) {

        ConnectionResult connectionResult = ConnectionResult.NO_DATA;
        if (connectionCode != null) {

            debugWithTag(".sp_feature.Login", "getConnectionResultFromCode: " + connectionCode.toString());
            switch (connectionCode) {

                case -1:
                    connectionResult = ConnectionResult.SYSTEM_ERROR;
                    break;
                case 2:
                    connectionResult = ConnectionResult.USERNAME_PASSWORD_MISMATCH;
                    break;
                case 20:
                case 3:
                    connectionResult = ConnectionResult.LICENSE_EXPIRED;
                    break;
                case 10001:
                    connectionResult = ConnectionResult.TOO_MANY_DEVICES;
                    break;
                case 4:
                    connectionResult = ConnectionResult.ACCOUNT_EXISTS;
                    break;
                // Code 1 means ACCOUNT_EXISTS on a normal login, but when recovering from lost
                // connectivity it falls through to case 0. Example: (1, true) gives OK, (1, false)
                // gives ACCOUNT_EXISTS.
                case 1:
                    if (!recoveryFromNoConnectivity) {
                        connectionResult = ConnectionResult.ACCOUNT_EXISTS;
                        break;
                    }
                case 0:
                    connectionResult = ConnectionResult.OK;
                    break;
                default:
                    connectionResult = ConnectionResult.OTHER;
                    break;
            }
        }

        return connectionResult;
    }

    /**
     * Wipes the previous user's local state before switching to targetAccountType; the new type is
     * saved last so the data-store clear in the non-guest branch cannot erase it.
     */
    private void resetUserData(AccountType targetAccountType) {

        // This and the branch further down both read the previous account type, which is still
        // stored because saveAccountType runs only at the end.
        debugWithTag("SP_ST Login", "Resetting user older data, previous account type is " + getAccountType().name());

        TrainerApplication.getDataStore().putBooleanValue("zip_file_extracted", false);

        TrainerApplication.getDownloader().reset();
        TrainerApplication.getDownloader().disable();

        // delete the photo
        String userPhotoPath = TrainerApplication.getSettings().getProfilePicturePath();
        if (userPhotoPath != null && userPhotoPath.trim().length() > 0) {

            File photoFile = new File(userPhotoPath);
            if (photoFile.exists()) {

                boolean deletionResult = photoFile.delete();
                debugWithTag(".sp_feature.Login", "Erasing user photo ended with a result of - " + String.valueOf(deletionResult));
            } else {
                debugWithTag(".sp_feature.Login", "User path was " + String.valueOf(userPhotoPath) + " (i. e. not empty) but the file does not exist.");
            }
        }

        SpTrainerApplication.resetComponents();

        // reset the sync time and sentence counter in the default shared preferences
        SharedPreferences.Editor sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        sharedPreferences.putLong("LAST_SYNC_TIME_KEY", 0L);
        sharedPreferences.putInt("sentence_counter", 0);
        sharedPreferences.commit();
        // Any target other than FACEBOOK logs out of Facebook; a Facebook target keeps that
        // session.
        if (targetAccountType != AccountType.FACEBOOK) {

            FacebookLoginManager.logout();
        }

        SpTrainerApplication.startUnitCheck();
        // A previous guest keeps the rest of the data store and loses only credentials, user id,
        // photo path, units and sync time; any other previous type clears the whole data store and
        // every preference file.
        if (getAccountType() == AccountType.GUEST) {

            infoWithTag(".sp_feature.Login", "User is guest. Erasing all the previous data");
            TrainerApplication.getSpeechEngine().saveCredentials(null, null, true);

            TrainerApplication.getSpeechEngine().setUserId(-1L);

            TrainerApplication.getSettings().setProfilePicturePath(null);

            TrainerApplication.getUnitStorage().reset();

            TrainerApplication.getStatsTracker().clearLastSyncTime(activity);
        } else {

            infoWithTag(".sp_feature.Login", "User is not guest. Resetting related data");

            TrainerApplication.getDataStore().clear();
            // clear all the SharedPreferences
            clearSharedPreferences();
        }

        saveAccountType(targetAccountType);
    }

    private void guestLogin(String deviceId) {

        enteredMethod(".sp_feature.Login");
        // Each login helper creates a fresh task with this manager and starts it at once.
        new GuestLoginTask(this, deviceId).execute();
    }

    private void tokenLogin(String username, String password) {

        new TokenLoginTask(this, username, password).execute();
    }

    private void registerUser(String fullname, String username, String password) {

        new RegistrationTask(this, username, password, fullname).execute();
    }

    /**
     * Reads the expiration time from the speech engine first and falls back to the data store;
     * with neither value, the session counts as expired.
     */
    public static boolean isSessionExpired() {

        long lastSyncTimeMilis = TrainerApplication.getSpeechEngine().getLastSyncTime();
        Long sessionTimeRaw = TrainerApplication.getDataStore().getLong(SessionKey.SESSION_EXPIRATION_MILLIS);
        String region = TrainerApplication.getSpeechEngine().getRegion();

        long declaredTimeMillis = -1;
        // -1 from the speech engine means no value; the data-store value is then used only when it
        // is positive.
        if (lastSyncTimeMilis != -1) {

            infoWithTag(".sp_feature.Login", "session expiration time is set from prefs");
            declaredTimeMillis = lastSyncTimeMilis;
        } else {

            if (sessionTimeRaw != null && sessionTimeRaw > 0) {

                infoWithTag(".sp_feature.Login", "session expiration time is set from DB");
                declaredTimeMillis = sessionTimeRaw.longValue();
            }
        }

        boolean stale = true;
        if (declaredTimeMillis > -1) {

            long sessionTimeFromNow = declaredTimeMillis - System.currentTimeMillis();
            long hours = TimeUnit.MILLISECONDS.toHours(sessionTimeFromNow);

            // Stale when fewer than 3 whole hours remain or no region is stored. Example: 2h59m
            // ahead truncates to 2 hours and is stale; a time 30 minutes past gives 0 hours and is
            // stale; 5 hours ahead with a region is fresh.
            stale = hours < 3 || region == null;
        } else {
            error(".sp_feature.Login", "No server session expiration time!!");
        }

        warningWithTag(".sp_feature.Login", "?: Is session isExpired: " + stale);
        return stale;
    }

    /**
     * Stores the enum name so loadAccountType can rebuild it with AccountType.valueOf; the cached
     * field is not changed here.
     */
    void saveAccountType(AccountType targetAccountType) {

        requireNonNull(targetAccountType);
        TrainerApplication.getDataStore().putString(SessionKey.ACCOUNT_TYPE, targetAccountType.name());
    }

    void facebookLogin(String accessToken) {

        new FacebookLoginTask(this, accessToken).execute();
    }

    private void emailLogin(String fullname, String email, String password) {

        new EmailLoginTask(this, email, password, fullname).execute();
    }

    private void checkConnectivity() {

        // startGuestSession and loginFacebook set their flags before calling this, so the task
        // starts with them in place.
        new ConnectivityCheckTask(this).execute();
    }

    /**
     * Clears the application's SharedPreference directory. each SharedPreference is an XML file.
     * This method uses a workaround to delete the files from the file system. Using a weird and lame
     * delay .
     */
    private void clearSharedPreferences() {

        infoWithTag(".sp_feature.Login", "Clearing shared prefernces directory");
        // The preference directory is taken as a sibling of the files directory; list() returns
        // file names such as name.xml, and the suffix is stripped to get each preference name.
        File sharedPreferenceDir = new File(activity.getFilesDir().getParent() + "/shared_prefs/");
        String[] filesPaths = sharedPreferenceDir.list();
        for (int i = 0; i < filesPaths.length; i++) {

            // Each file is first cleared through the SharedPreferences API so the in-memory
            // instance holds no old values, then deleted from disk below.
            activity.getSharedPreferences(filesPaths[i].replace(".xml", ""), Activity.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .commit();
        }

        try {

            // Waits one second between clearing and deleting; an interrupt ends the wait early and
            // is ignored.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
        }

        /**
         * Hacky workaround to delete the SharedPreferences files.
         */
        for (int i = 0; i < filesPaths.length; i++) {

            new File(sharedPreferenceDir, filesPaths[i]).delete();
        }

        try {

            // see above but specified for the default shared prefs.
            SharedPreferences.Editor defaultShared = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            defaultShared.clear();
            defaultShared.commit();

            // The alarm receiver preferences.
            SharedPreferences.Editor alarmPreferenceFile = activity.getSharedPreferences("AlarmReceiver_SharedPreferences", Activity.MODE_PRIVATE).edit();
            alarmPreferenceFile.clear();
            alarmPreferenceFile.commit();

            // The application's config preferences.
            SharedPreferences.Editor featurePreferenceFile = activity.getSharedPreferences("SP_APP_CONFIG", Activity.MODE_PRIVATE).edit();
            featurePreferenceFile.clear();
            featurePreferenceFile.commit();
        } catch (Exception ex) {

            logErrorOccurred(".sp_feature.Login");
        }
    }

    /**
     * Syncs progress, then makes at most one callback: onReady when both shop data sets are
     * present, otherwise onMissingBanners when banners are missing, even if plans are missing too,
     * otherwise onMissingPurchasePlans.
     */
    final void notifyStartupStatus() {

        TrainerApplication.getStatsTracker().syncProgress(activity.getApplicationContext());
        boolean banners = hasBanners();
        boolean purchasePlans = hasPurchasePlans();

        if (banners && purchasePlans) {

            error(".sp_feature.Login", "Has both banners and purchase plans notifing the listener on success");
            if (listener != null) {

                listener.onReady();
            }
        } else {

            if (!banners) {

                error(".sp_feature.Login", "Missing banners");
                if (listener != null) {

                    listener.onMissingBanners();
                }
            } else {

                error(".sp_feature.Login", "Missing purchase plans");
                if (listener != null) {

                    listener.onMissingPurchasePlans();
                }
            }
        }
    }

    /**
     * Returns the stored registration id, registering anew when it is null or empty; without Play
     * Services it returns null.
     */
    final String getGcmRegistrationId() {

        String _gcmRegistrationId = null;
        if (TrainerApplication.isPlayServicesAvailable()) {

            GcmRegistrationHelper gcmRegistrationHelper = new GcmRegistrationHelper(activity);
            _gcmRegistrationId = gcmRegistrationHelper.getStoredRegistrationId();
            if (_gcmRegistrationId == null || _gcmRegistrationId.isEmpty()) {

                debugWithTag(".sp_feature.Login", "Acquiring new GCM registration id.");
                _gcmRegistrationId = gcmRegistrationHelper.register(activity);
            }
        } else {
            error(".sp_feature.Login", "*************** Google services is not available in this device!! ***************");
        }

        debugWithTag(".sp_feature.Login", "The gcm id is set to - " + _gcmRegistrationId);
        return _gcmRegistrationId;
    }

    /**
     * Counts as present when banner download is disabled; otherwise present only if banner
     * metadata is stored.
     */
    private boolean hasBanners() {

        boolean result = true;
        if (TrainerApplication.getStorage().isBannersDownloadEnabled()) {

            result = TrainerApplication.getDataStore().getString(SessionKey.BANNER_LIST_METADATA) != null;
        }

        return result;
    }

    /**
     * Same rule as hasBanners: disabled download counts as present, else the stored plans must be
     * non-null.
     */
    private boolean hasPurchasePlans() {

        boolean result = true;
        if (TrainerApplication.getStorage().isPurchasePlansDownloadEnabled()) {

            result = TrainerApplication.getDataStore().getString(SessionKey.PURCHASE_PLANS) != null;
        }

        return result;
    }

    final void startLmsSession() {

        new LmsSessionTask(this).execute();
    }

    /**
     * A missing or empty stored value falls back to inspecting the account; otherwise the name is
     * turned back with valueOf, which throws IllegalArgumentException for a name that is not an
     * AccountType constant.
     */
    private AccountType loadAccountType() {

        String accountTypeRaw = TrainerApplication.getDataStore().getString(SessionKey.ACCOUNT_TYPE);
        return TextUtils.isEmpty(accountTypeRaw)
                ? accountTypeFromAccount()
                : AccountType.valueOf(accountTypeRaw);
    }

    /**
     * Used only when no account type is stored.
     */
    private AccountType accountTypeFromAccount() {

        Account account = TrainerApplication.getSpeechEngine();
        if (account == null) {

            return AccountType.NONE;
        }

        // An account whose username is the default one is treated as a guest. Every other case is
        // NONE.
        if (account.isUsernameDefault()) {

            return AccountType.GUEST;
        } else {

            return AccountType.NONE;
        }
    }

    private void runChecksAndLogin() {

        new ChecksAndLoginTask(this).execute();
    }

    /**
     * Passes the hosting activity's results on to FacebookLoginManager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        error(".sp_feature.Login", "onActivityResult called");
        FacebookLoginManager.handleActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Starts the account checks.
     */
    public void startChecks(LoginListener listener) {

        this.listener = listener;
        // Marks that checks were requested before the task starts.
        checksRequested = true;
        runChecksAndLogin();
    }

    /**
     * Logs in with the user name and password, through tokenLogin.
     */
    public void login(String username, String password, LoginListener listener) {

        this.listener = listener;
        tokenLogin(username, password);
    }

    /**
     * A current guest account is upgraded by registering with the given details; any other account
     * type logs in by email with the full name passed along.
     */
    public void loginWithCredentials(String fullname, String email, String password, LoginListener listener) {

        this.listener = listener;
        if (getAccountType() == AccountType.GUEST) {

            registerUser(fullname, email, password);
        } else {

            emailLogin(fullname, email, password);
        }
    }

    public void loginFacebook(LoginListener listener) {

        error(".sp_feature.Login", "ENTER: loginFbUser");
        // Set before the connectivity check starts.
        emptySession = true;
        this.listener = listener;
        checkConnectivity();
    }

    /**
     * GUEST counts as logged in; only NONE does not.
     */
    public boolean isLoggedIn() {

        return getAccountType() != AccountType.NONE;
    }

    /**
     * Once the field is set, the cached value is returned without reading the store, so a later
     * saveAccountType alone, as in resetUserData, does not change what this returns.
     */
    public AccountType getAccountType() {

        AccountType loggedInAccountType = this.accountType;
        if (loggedInAccountType == null) {

            warningWithTag(".sp_feature.Login", "requested `_loggedInAccountType` while it's `null`. Trying to reinitialize `_loggedInAccountType`");
            loggedInAccountType = this.accountType = loadAccountType();
            saveAccountType(loggedInAccountType);
        }

        return loggedInAccountType;
    }

    /**
     * Marks a guest session only when the current type is GUEST, and an empty session as well when
     * no region is stored; the connectivity check runs for every account type.
     */
    public void startGuestSession(LoginListener loginListener) {

        this.listener = loginListener;
        if (getAccountType() == AccountType.GUEST) {

            guestSession = true;
            region = TrainerApplication.getSpeechEngine().getRegion();
            if (region == null || region.trim().length() < 1) {

                emptySession = true;
            }
        }
        checkConnectivity();
    }

    public void stopFacebookTracking() {

        enteredMethod(".sp_feature.FacebookLogin");
        FacebookLoginManager.stopProfileTracking();
    }

    public void loginWithDeviceId(LoginListener listener) {

        this.listener = listener;
        // The device id from the device info serves as the guest identity.
        String deviceId = TrainerApplication.getDeviceInfo().getDeviceId();
        guestLogin(deviceId);
    }
}
