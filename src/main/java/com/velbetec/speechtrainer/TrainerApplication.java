/*
 * Abstract Application base that builds app-wide services in onCreate and exposes them through
 * static getters. Subclasses supply one components object, which is cast to Account, UnitStorage,
 * SessionStore and AccountTag, along with the billing provider and the intents factory. Order in
 * onCreate matters. The data store comes before anything reading keys from it. Settings come
 * before analytics and the file server. Components come before initComponents and loadUnits. The
 * InitThread starts before migrateVersionData, and both run concurrently. shutdown and onTerminate
 * undo the running parts: the init thread, the recognizer channel, audio input and the download
 * service.
 */
package com.velbetec.speechtrainer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.analytics.AnalyticsApi;
import app.analytics.AnalyticsManager;
import billing.plans.LmsContext;
import app.logging.AndroidLogPrinter;
import app.logging.AppInfo;
import app.logging.LogKt;
import app.logging.Logger;
import app.fileserver.LocalFileServer;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.speechtrainer.billing.BrandingBillingProvider;
import com.velbetec.speechtrainer.branding.ProjectBranding;
import com.velbetec.speechtrainer.core.BaseDatabaseHelper;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.downloadmanager.DownloaderControl;
import com.velbetec.speechtrainer.downloadmanager.DownloaderService;
import com.velbetec.speechtrainer.entities.Shop;
import com.velbetec.speechtrainer.network.NetworkMonitor;
import com.velbetec.speechtrainer.network.NetworkQualityMonitor;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;
import com.velbetec.speechtrainer.session.SessionStore;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.session3.authentication.AccountTag;
import com.velbetec.speechtrainer.storage.SettingsDatabase;
import com.velbetec.speechtrainer.sync.LmsConnector;
import com.velbetec.speechtrainer.sync.SyncSource;
import com.velbetec.speechtrainer.util.NetworkHelper;
import com.velbetec.speechtrainer.unit.UnitProvider;
import com.velbetec.speechtrainer.unit.UnitStorage;
import com.velbetec.speechtrainer.worker.AudioInputWorker;
import com.velbetec.speechtrainer.sp_base.entities.BannerListMetadata;
import com.velbetec.speechtrainer.sp_base.entities.PurchasePlan;
import com.velbetec.speechtrainer.sp_base.entities.SignalStrengthListener;

import flow.engine.ads.FlowEngine;
import flow.engine.ads.provider.AdProviderFactory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.TimeZone;

public abstract class TrainerApplication extends Application implements InitThread.InitHost {

	public static String sessionId = null;

	private static final Random random = new Random();
	
	/**
	 * Stay -1 unless onCreate parses the network operator string.
	 */
	public static int mobileCountryCode = -1;
	public static int mobileNetworkCode = -1;
	
	/**
	 * Fixed at class load from the default zone's offset at that instant. getElapsedTime therefore
	 * ignores later zone or daylight-saving changes. In a zone at UTC+2 the offset is 7,200,000
	 * ms.
	 */
	private static final long dstOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis());
	
	private  static TelephonyManager telephonyMgr;
	private static NetworkMonitor networkMonitor;
	private static SignalStrengthListener phoneStateListener;
	
	/**
	 * shutdown and onTerminate call stopInit on this, so both require onCreate to have run.
	 */
	private static InitThread init;
	
	private static BrandingBillingProvider storage;
	private static Shop shop;
	private static BannerListMetadata bannerMetadata;
	private static IntentProvider intentsFactory;
	
	/**
	 * The local file server used by the app
	 */
	private static LocalFileServer localFileServer;
	private static AudioInputWorker audioInput;
	private static boolean playServicesAvailable;
	
	/**
	 * restartDownloadService calls reset on this whenever DownloaderService reports that it is
	 * running, so it must be set by then.
	 */
	static DownloaderControl downloader;
	boolean downloaderRunning = false;
	
	public static String getShopUrl() {
		return shopUrl;
	}

	private static String shopUrl;
	
	protected static Account speechEngine;

	/**
	 * Logs when the plan is unset but still returns null.
	 */
	public static PurchasePlan getPurchasePlan() {
		if (null == mPurchasePlan)
			Logger.error("SP_ST APP", "getPurchasePlan: mPurchasePlan == NULL");
		return mPurchasePlan;
	}

	private static PurchasePlan mPurchasePlan;

	protected static UnitStorage unitStorage;
	protected static SessionStore networkClient;
    protected static AccountTag accountManager;
    protected static SettingsDatabase dataStore;
	protected static BaseDatabaseHelper components;
	private static AppConfiguration settings;
	private static SyncSource statsTracker;
	protected static AnalyticsApi analyticsTracker;
	protected static AppInfo deviceInfo;
	
	static Runnable readyCallback;

	private static ProjectBranding branding;

	public static ProjectBranding getBranding() {
		return branding;
	}

	public static SessionStore getNetworkClient(){
		return networkClient;
	}

	public static String getDeviceInfoText(){
		StringBuilder deviceInfo = new StringBuilder();
		deviceInfo.append("\nSome device information:"); 
		deviceInfo.append("\nBRAND:");
		deviceInfo.append(android.os.Build.BRAND);
		deviceInfo.append("\nDEVICE:");
		deviceInfo.append(android.os.Build.DEVICE);
		deviceInfo.append("\nBuild ID:");
		deviceInfo.append(android.os.Build.DISPLAY);
		deviceInfo.append("\nchangelist number:");
		deviceInfo.append(android.os.Build.ID);		
		deviceInfo.append("\nMANUFACTURER:");
		deviceInfo.append(android.os.Build.MANUFACTURER);		
		deviceInfo.append("\nMODEL:");
		deviceInfo.append(android.os.Build.MODEL);
		deviceInfo.append("\nPRODUCT:");
		deviceInfo.append(android.os.Build.PRODUCT);
		deviceInfo.append("\nTAGS:");
		deviceInfo.append(android.os.Build.TAGS);
		deviceInfo.append("\nVERSION.CODENAME:");
		deviceInfo.append(android.os.Build.VERSION.CODENAME);
		deviceInfo.append("\nVERSION.INCREMENTAL:");
		deviceInfo.append(android.os.Build.VERSION.INCREMENTAL);
		deviceInfo.append("\nVERSION.RELEASE:");
		deviceInfo.append(android.os.Build.VERSION.RELEASE);
		deviceInfo.append("\nVERSION.SDK_INT:");
		deviceInfo.append(android.os.Build.VERSION.SDK_INT);
		deviceInfo.append("\nThat's all I know.\n");
		return deviceInfo.toString();
	}
	
	public static UnitStorage getUnitStorage() {
		return unitStorage;
	}

	public static Account getSpeechEngine() {
		return speechEngine;
	}
	
	public static IntentProvider getIntentsFactory() {
		if (intentsFactory == null)
			throw new IllegalStateException("IntentsFactory \u2013 one of key app components isn't initialized");
		return intentsFactory;		
	}
	
	/**
	 * All three conditions must hold. The method needs storage and speechEngine, which are set in
	 * onCreate.
	 */
	public static boolean isRecordingReady() {
		return getStorage().isAdsAllowed() && getSpeechEngine().isActive() && isPlayServicesAvailable();
	}
	
	public static boolean isPlayServicesAvailable() {
		return playServicesAvailable;
	}
	
	/**
	 * readyCallback is assigned only at the end of onCreate, so calling this earlier throws a
	 * NullPointerException.
	 */
	public static void runReadyCallback() {
		readyCallback.run();		
	}
	
	/**
	 * Stopping first keeps at most one AudioInputWorker referenced.
	 */
	public static void startAudioInput() {
		stopAudioInput(); //  defensive: we may have left over audio worker
		Logger.info("SP_ST APP", "Starting audio input....");
		audioInput = new AudioInputWorker();
		audioInput.start();
	}

	public static void stopAudioInput() {
		Logger.info("SP_ST APP", "Stopping audio input....");
		if (audioInput != null) {
			audioInput.stop();
		}
		audioInput = null;
	}
	
	/**
	 * -43210 marks "no version stored", which is a first run, so migration happens only on an
	 * upgrade or downgrade. For example, stored 41 and current 42 copy the stats tracker's
	 * credentials into the data store and start a unit check. The copy is made only when the user
	 * name contains "@" and differs from the password. The current version is saved on every run.
	 */
	private void migrateVersionData() {
		final SharedPreferences prefs = getSharedPreferences("SP_APP_CONFIG", Context.MODE_PRIVATE);
		int versionCodeNumber = prefs.getInt("version_code_number", -43210);
		int currentVersionCodeNumber = deviceInfo.getVersionCode();
	
		if(versionCodeNumber != -43210 && versionCodeNumber != currentVersionCodeNumber) {
				
			String userName = getStatsTracker().getConnection().getUsername();
			String password = getStatsTracker().getConnection().getPassword();
			
			if (userName != null && password != null && userName.contains("@") && !userName.equals(password)) {
	
				getDataStore().putString(SessionKey.USER_NAME, userName);
				getDataStore().putString(SessionKey.PASSWORD, password);
			}
			
			startUnitCheck();
		}
		
		// Update the shared preferences
		prefs.edit().putInt("version_code_number", currentVersionCodeNumber).commit();
	}

	private SettingsDatabase openSettingsDatabase() {
		SettingsDatabase.initialize(this.getApplicationContext());
		return SettingsDatabase.getInstance();
	}

	/**
	 * Runs the startup task that checks the units
	 */
	private void startUnitCheck() {
		new StartupTask(this).execute();
	}
	
	/**
	 * This and the other create methods cast the same components object. createComponents must
	 * return an object implementing all four types, or initComponents throws ClassCastException.
	 */
	public AccountTag createAccountManager() {
		
		return (AccountTag)components;
	}
	
	public SessionStore createNetworkClient(){
		return (SessionStore)components;
	}
	
	protected abstract BaseDatabaseHelper createComponents();
	
	public UnitStorage createUnitStorage() {	
		return (UnitStorage)components;
	}

	
	public Account createSpeechEngine(){
		return (Account)components;
	}
	
	protected AppConfiguration createSettings(){
		
		return new AppConfiguration(getApplicationContext());
	}
	
	protected SyncSource createStatsTracker(){
		
		return new LmsConnector();
	}
	
	protected AppInfo createDeviceInfo(){
		
		return new AppConfig(getApplicationContext());
	}
	
	protected abstract BrandingBillingProvider createStorage();
	
	/**
	 * App subclasses should return IntentsFactory derivative here that would create intents specific for their environment
	 * @return IntentsFactory
	 */
	protected abstract IntentProvider createIntentsFactory();
	
	public void onCreate() {
		Log.e("SP_ST APP", "The SpLog instance is null: " + Logger.isDisabled());
		Logger.setSink(new AndroidLogPrinter());
		
		// The listener is registered before super.onCreate and before any other setup.
		phoneStateListener = new SignalStrengthListener();
		telephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		setPhoneStateListening(true);
		
		super.onCreate();
		
		downloaderRunning = DownloaderService.isRunning();
		bindDownloadService();
		// Opened early because the ad id lookup and initAnalytics read from it.
		dataStore = openSettingsDatabase();
		intentsFactory = createIntentsFactory();
		// 0 is the Play services SUCCESS result code.
		playServicesAvailable = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.getApplicationContext()) == 0;
		String adId = getDataStore().getString(SessionKey.SONY_AD_ID);
		if (adId != null){
			FlowEngine.adId = adId;
		}
		
        LogKt.info("***** Starting " + getString(R.string.app_name) + " (app_id: " + getString(R.string.app_id) + "). " + getString(R.string.copyright));
        
        // The network operator string is MCC followed by MNC. For example, "310260" gives country
        // code 310 and network code 260. Strings of 4 characters or fewer are skipped, and a parse
        // failure leaves both at -1.
        String mccMnc = null;
        if(telephonyMgr != null){
        	mccMnc = telephonyMgr.getNetworkOperator().trim();
        	if(mccMnc != null && mccMnc.length() >4){
        		try {
        			mobileCountryCode = Integer.parseInt(mccMnc.substring(0, 3));
        			mobileNetworkCode = Integer.parseInt(mccMnc.substring(3));
        		} catch (Exception e) {
					Logger.error("SP_ST APP", "An error occured when trying to parse invalid mcc and mnc string from network operator %s",mccMnc);
				}
        	}
        }
                     	
		deviceInfo = createDeviceInfo();
		branding = new ProjectBranding(getResources());
		storage = createStorage();

		networkMonitor = new NetworkQualityMonitor(getApplicationContext());
				
    	LmsContext.setSettings(getDeviceInfo());
		// Initialize crash reporter
		Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		// The previous default handler is wrapped, so CrashReporter can forward to it after
		// logging.
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(getBaseContext(), exceptionHandler));
        
		// initAnalytics reads settings, so settings must be created before it.
		settings = createSettings();

		LmsContext.setSession(settings);
		
		if (analyticsTracker == null)
			initAnalytics();
		
		BillingServiceProvider.initialize(this.getApplicationContext(), analyticsTracker);
		
		storage.prepareStore(this.getApplicationContext());

		// On IOException localFileServer stays null and getLocalFileServer returns null.
		try {
			localFileServer = new LocalFileServer(new File(settings.getDirectory()));
		} catch (IOException e) {
			// we are in trouble here
			e.printStackTrace();
		} 
		
		RecognizerChannelProvider.setContext(getApplicationContext());

		// loadUnits passes unitStorage on, so components and initComponents must come first.
		components = createComponents();		
		initComponents();
        
		Log.i("SP_ST APP", String.format("Current DB version is %d", 13));       

		loadUnits();		

		// Initialize app stuff
		init = new InitThread(this);
		// Runs concurrently with the rest of onCreate, including migrateVersionData.
		init.start();

		migrateVersionData();
		
		readyCallback = new RestartScheduler(this);
	}
	
	/**
	 * Starting the service as well as binding it keeps it alive after an unbind. BIND_AUTO_CREATE
	 * creates it if needed.
	 */
	public void bindDownloadService()
	{
		Intent i = new Intent(this, DownloaderService.class);
		startDownloadService(i);
		bindService(i, downloaderConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Every field here depends on components having been set by createComponents.
	 */
	protected void initComponents(){
		speechEngine = createSpeechEngine();
		unitStorage = createUnitStorage();
		networkClient = createNetworkClient();
		accountManager = createAccountManager();
		statsTracker = createStatsTracker();
	}
	
	/**
	 * Stops what the running app holds (init thread, recognizer channel, audio input) and resets
	 * the download service, so the app can be restarted in the same process.
	 */
	static void shutdown(TrainerApplication app) {
		init.stopInit();
		RecognizerChannelProvider.releaseChannel();
		stopAudioInput();
		app.restartDownloadService();
	}

	/**
	 * Android calls onTerminate only in emulated processes, so this cleanup is not relied on for
	 * real devices.
	 */
	public void onTerminate() {
		super.onTerminate();
		Logger.error("SP_ST APP", "***** Terminated *****");
		init.stopInit();
		RecognizerChannelProvider.releaseChannel();
		stopAudioInput();
		stopDownloadService();
	}

	/**
	 * Uses the tracking id from the data store when it is non-empty. Otherwise it initializes
	 * analytics without a key. Either way it honours the anonymous-statistics setting.
	 */
	protected void initAnalytics() {
		String sonyTrackingId = TrainerApplication.getDataStore().getString(SessionKey.SONY_APP_TRACKING_ID);
		if (sonyTrackingId != null && !"".equals(sonyTrackingId)) {
			AnalyticsManager.initWithKey(this, null, sonyTrackingId, settings.isAnonymousStatisticsEnabled());
		} else {
			AnalyticsManager.init(this, null, settings.isAnonymousStatisticsEnabled());
		}
		analyticsTracker = AnalyticsManager.getInstance();
	
	}

	protected void loadUnits() {
		UnitProvider.setStorage(unitStorage);
	}

	public static NetworkMonitor getNetworkMonitor() {
		return networkMonitor;
	}
	
	/**
	 * Starts the worker on first use, so callers never get null.
	 */
	public static AudioInputWorker getAudioInput() {
		if (audioInput == null) startAudioInput();
		return audioInput;
	}
	
	public static BannerListMetadata getBannerMetadata() {
		return bannerMetadata;
	}
	
	public static BrandingBillingProvider getStorage() {
		return storage;
	}
	
	public static SettingsDatabase getDataStore() {
		return dataStore;
	}

	public static AppSettings getSettings() {
		return settings;
	}

	/**
	 * Current time in milliseconds minus the default time zone offset.
	 * 
	 * @return
	 */
	public static long getElapsedTime(){
		return System.currentTimeMillis()-dstOffset;
	}
	
	public static void setBannerMetadata(BannerListMetadata metadata) {
		bannerMetadata = metadata;
	}
	
	/**
	 * Accepts null but logs the caller's stack trace.
	 */
	public static void setPurchasePlan(PurchasePlan plan) {
		mPurchasePlan = plan;
		if (null == mPurchasePlan)
			Logger.error("SP_ST APP", "setPurchasePlan: setting mPurchasePlan to NULL! Calling stack: "
					+ Arrays.toString(Thread.currentThread().getStackTrace()));
	}
	
	public static void setShopUrl(String url) {
		shopUrl = url;
	}
	

	/**
	 * Re-creates the shop when it is missing or in error. When a shop URL is known, that URL is
	 * saved; otherwise the shop loads from the application context.
	 */
	public Shop getShop() {
		if (shop == null || shop.hasError()) {
			shop = Shop.getInstance();
			if (shopUrl != null) {
				loadShop(shopUrl);
			} else {
				shop.load(getApplicationContext());
			}
		}
		return shop;
		
	}
	
	/**
	 * Any exception, such as a missing telephony service, is logged and ignored.
	 */
	public static void setPhoneStateListening(boolean listen) {
		try {
			if (listen) {
				telephonyMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			} else {
				telephonyMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
		
		} catch (Exception e) {
			Logger.error("SP_ST APP", "Changing the phone state listener crasjed when trying to change state to %s", listen ? "running" : "not running");
			
		}
	} 

	
	/**
	 * Needs speechEngine and storage, so it is valid only after onCreate.
	 */
	public static void initAdTracking() {
		String adId = getSpeechEngine().getAdProvider();

		AdProviderFactory providerFactory = new AdProviderFactory(adId);
		FlowEngine.getInstance().setAdProviderFactory(providerFactory);
		FlowEngine.getInstance().setTestMode(isRecordingReady());
	}


	private void loadShop(String url) {		
		shop.save(url, getApplicationContext());
	}


	public static AnalyticsApi getAnalyticsTracker() {
		return analyticsTracker;
	}


	public static AppInfo getDeviceInfo() {
		return deviceInfo;
	}


	public static Random getRandom() {
		return random;
	}
	
	public static LocalFileServer getLocalFileServer() {
		return localFileServer;
	}

	public static DownloaderControl getDownloader() {
		return downloader;
	}

	/**
	 * Unbinds only when DownloaderService reports that it is running.
	 */
	private void stopDownloadService()
	{
		if (DownloaderService.isRunning())
			getApplicationContext().unbindService(downloaderConnection);
	}
	
	/**
	 * startService can throw either exception. They are logged so that onCreate continues.
	 */
	private void startDownloadService(Intent i) {
		try {
			startService(i);
		} catch (IllegalStateException | SecurityException e) {
			Logger.error(".sp_feature.downloader_service", "Exception in `startService`, stacktrace: %s",
					NetworkHelper.stackTraceToString(e));
		}
	}

	/**
	 * A running service is reset through downloader. Otherwise the service is started and bound
	 * again. Any exception is logged.
	 */
	private void restartDownloadService() {
		try {
			if (DownloaderService.isRunning()) {
				downloader.reset();
			} else {
				bindDownloadService();
			}
		} catch (Exception e) {
			Logger.error(".sp_feature.downloader_service", "Exception in `restartDownloadService`. Stacktrace: %s",
					NetworkHelper.stackTraceToString(e));
		}
	}
    /**
     * Initialized at construction, before onCreate calls bindDownloadService.
     */
    protected ServiceConnection downloaderConnection = new DownloaderConnection(this);

	public static SyncSource getStatsTracker() {
		return statsTracker;
	}

	/**
	 * Called by InitThread when a step throws. It does nothing in this class.
	 */
	@Override
	public void onInitFailed() {
		
	}


}
