/*
 * The application class for this client. It supplies the trainer framework with this client's
 * parts: the intent factory, billing config, database helper and the repositories built on it. It
 * installs MultiDex when the base context is attached, and on start it loads flow definitions and
 * seeds the report language. It also keeps a static per-name counter map. It can wipe the user's
 * data by signing out and deleting units and the profile picture, then optionally running the
 * ready callback.
 */
package com.velbetec.speechtrainer.sp_new_client;

import android.content.Context;
import android.support.multidex.MultiDex;

import app.logging.Logger;

import com.velbetec.speechtrainer.IntentProvider;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.billing.BrandingBillingProvider;
import com.velbetec.speechtrainer.core.BaseDatabaseHelper;
import com.velbetec.speechtrainer.session.SessionStore;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.session3.authentication.AccountTag;
import com.velbetec.speechtrainer.sp_new_client.db.VelbeTecDatabase;
import com.velbetec.speechtrainer.sp_new_client.storage.DefaultUnitsDataSource;
import com.velbetec.speechtrainer.sp_new_client.storage.SqliteScoresRepository;
import com.velbetec.speechtrainer.sp_new_client.storage.UnitsSqlRepository;
import com.velbetec.speechtrainer.sp_new_client.storage.UserDataRepository;
import com.velbetec.speechtrainer.sp_new_client.facebook.FacebookLoginManager;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.UnitStorage;

import java.io.File;
import java.util.HashMap;

/**
 * Application class of the client
 */
public class SpTrainerApplication extends TrainerApplication {

    /**
     * Per-name counts. The field stays null until onCreate or startUnitCheck creates the map, and
     * loadShop fails if it is called before then.
     */
    public static HashMap<String, Integer> counters;

    public static Runnable pendingTask;

    /**
     * Returns pendingTask without running it, so the result is null unless something has assigned
     * it.
     */
    public static Runnable migrateVersionData() {
        return pendingTask;
    }

    /**
     * Reinitialises the shared components helper that the repositories were built on.
     */
    public static void resetComponents() {
        components.init();
    }

    public static void startUnitCheck() {
        counters = new HashMap<>();
    }

    /**
     * Increments the count for this name. The first call for "A" stores 1 and the second stores 2.
     */
    public static void loadShop(String unitName) {
        if(counters.containsKey(unitName)) {
            int i = counters.get(unitName);
            counters.put(unitName, i + 1);
        } else if(!counters.containsKey(unitName)) {
            counters.put(unitName,1);
        }
    }

    /**
     * A name never seen returns -1, which stands apart from real counts, since those start at 1.
     */
    public static int getCounter(String unit) {
        return counters.containsKey(unit) ? counters.get(unit) : -1;
    }

    @Override
    protected IntentProvider createIntentsFactory() {
        return new AppIntentFactory(this);
    }

    /**
     * Sets the report language only when the default string is non-empty and no language has been
     * set yet, so an existing choice is never overwritten.
     */
    protected void restartDownloadService() {
        // Init with native language
        String nativeLang = getString(StringResources.default_starting_language);
        if (nativeLang != null && nativeLang.length() > 0 &&
                TrainerApplication.getSettings() != null && TrainerApplication.getSettings().getUserLanguageForAsrReport() == null) {
            TrainerApplication.getSettings().setUserLanguageForAsrReport(nativeLang);
        }
    }

    /**
     * The downloader is disabled and reset before anything is deleted, so no download writes into
     * cleared storage. Default-username accounts only drop their credentials and get user id -1.
     * Other accounts are logged out, refreshed and logged out of Facebook. The counters are reset
     * along with unit storage and unit files, and runReadyCallback runs only when initAfterClear
     * is true.
     */
    public void clearUserData(boolean resetSettings, boolean initAfterClear, boolean deleteSounds) {
        TrainerApplication.getDownloader().disable();
        TrainerApplication.getDownloader().reset();

        if (TrainerApplication.getSpeechEngine().isUsernameDefault()) {
            TrainerApplication.getSpeechEngine().saveCredentials(null, null, true);
            TrainerApplication.getSpeechEngine().setUserId(-1L);
        } else {
            TrainerApplication.getSpeechEngine().logout();
            TrainerApplication.getSpeechEngine().refresh();
            FacebookLoginManager.logout();
        }

        // File.delete returns false rather than throwing when the picture file does not exist.
        new File(TrainerApplication.getSettings().getProfilePicturePath()).delete();
        TrainerApplication.getSettings().setProfilePicturePath(null);
        resetComponents();
        startUnitCheck();
        TrainerApplication.getUnitStorage().reset();
        UnitProvider.getInstance().deleteAllUnitFiles();

        // Clean the current profile
        TrainerApplication.getStatsTracker().clearLastSyncTime(getApplicationContext());

        if (initAfterClear)
            runReadyCallback();
    }

    /**
     * @see android.app.Application#attachBaseContext(android.content.Context)
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex needs the base context that super.attachBaseContext has just set, so it must
        // come after that call.
        MultiDex.install(this);

        getApplicationContext();
    }

    /**
     * The config returned here is the object onCreate later casts back from getStorage.
     */
    @Override
    protected BrandingBillingProvider createStorage() {
        return new SpeechTrainerConfig(this);
    }

    @Override
    public AccountTag createAccountManager() {
        // Each repository below wraps the shared components database helper.
        return new DefaultUnitsDataSource(components);
    }

    @Override
    public SessionStore createNetworkClient() {
        return new SqliteScoresRepository(components);
    }

    @Override
    protected BaseDatabaseHelper createComponents() {
        Logger.debug("SP SpTrainerApplication", "createSqliteSingleton()");
        return new VelbeTecDatabase(getApplicationContext());
    }

    @Override
    public UnitStorage createUnitStorage() {
        return new UnitsSqlRepository(components);
    }

    @Override
    public Account createSpeechEngine() {
        return new UserDataRepository(components);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set flow definitions resource id
        SpeechTrainerConfig prch = (SpeechTrainerConfig) getStorage();
        prch.loadFlowDefinitions(getApplicationContext());
        // Starts each launch with an empty counter map.
        counters = new HashMap<>();
        restartDownloadService();
    }
}
