/*
 * Connects the app's account state to the LMS web services: it logs in by user name and password,
 * by Facebook token or as a guest keyed by device id, and it registers users, changes credentials,
 * fetches unit metadata, unit URLs and licenses, and starts sync and progress-report tasks.
 * Accepted authentication responses go through applySession, or through ensureSessionId on the
 * lazy path; both copy the session id, language list, ad provider and a clock-corrected expiration
 * onto the Account returned by getConnection(). Several requests retry once after error codes 12
 * or 18 by logging out and calling isOnline() for a new session. Result objects report -2 for
 * parse errors, -3 for IO errors and -4 for other failures, which is also their default.
 */
package com.velbetec.speechtrainer.sync;

import static com.velbetec.speechtrainer.util.NetworkHelper.stackTraceToString;
import static app.logging.LogKt.errorWithTag;
import static app.logging.LogKt.infoWithTag;
import static app.logging.Logger.debug;
import static app.logging.Logger.error;
import static app.logging.Logger.warning;

import android.content.Context;
import android.text.TextUtils;

import billing.plans.AuthenticationApi;
import billing.plans.CredentialsApi;
import billing.plans.LicenseApi;
import billing.plans.LmsException;
import billing.plans.UnitService;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.session3.Account;
import com.velbetec.speechtrainer.session2.SessionKey;
import com.velbetec.speechtrainer.strings.StringCache;
import com.velbetec.speechtrainer.unit.UnitProvider;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * Connector to the LMS (Learning Management System) that implements
 * {@link SyncSource}. Directs the account service requests to the LMS.
 *
 * @see com.velbetec.speechtrainer.sync.SyncSource
 */
public class LmsConnector implements SyncSource {

    /**
     * Preferred language. getCurrentLanguage falls back to it when no language is set, and
     * ensureSessionId looks for it in the stored language list when a session already exists.
     */
    private final String defaultLanguage = "en";
    /**
     * Cached login data, preferred over the stored account credentials when authenticating.
     */
    private String cachedUsername = null;
    /**
     * Together with cachedUsername, this is set only through cacheCredentials, which
     * storeCredentials also calls. resolveUsername and resolvePassword prefer a non-empty cached
     * value over the value stored on the account.
     */
    private String cachedPassword = null;
    /**
     * Facebook access token used when authenticating a facebook account.
     */
    private String facebookToken = null;
    /**
     * Push registration id passed along when authenticating with the LMS.
     */
    private String gcmRegistrationId = null;
    /**
     * Language list of the current session. It comes from the login response or the account, or
     * lazily from the speech engine in getSupportedLanguages. The session code adds an empty
     * string to an empty list, so get(0) always finds an element there.
     */
    private ArrayList<String> languages = null;
    /**
     * Selected language. It stays null until a session is applied or ensureSessionId runs, and
     * getCurrentLanguage replaces null with defaultLanguage.
     */
    private String currentLanguage = null;

    /**
     * Keeps time (in milliseconds) of last session made to server.
     */
    private long lastSessionTime;
    /**
     * Response of the latest fetchUnitsMetadata or fetchUnitsMetadataForSession call. getShopUrl
     * reads it, so one of those calls must have run first.
     */
    private UnitService.UnitsMetadataResponse lastUnitsMetadata;
    /**
     * Written only by ensureSessionId when it authenticates. The other login methods hand their
     * responses back in an AuthResult instead.
     */
    private AuthenticationApi.AuthenticationResponse lastLoginResult;

    /**
     * Background sync task started by {@link #syncProgress(Context)}.
     */
    private SyncTask loadTask;


    /**
     * Offers simplified access to the aspects of an authentication result that are most frequently used.
     *
     * @see SyncSource
     */
    public static class AuthResult {

        /**
         * Was the result of the operation successful?
         */
        public boolean success = false;
        /**
         * Was the metadata loaded after the login?
         */
        public boolean metadataLoaded = false;
        /**
         * The error code associated with this result, if any.
         */
        public int errorCode = -4;
        /**
         * Holds authentication response received from LMS(Learning Management System)
         */
        public AuthenticationApi.AuthenticationResponse session = null;
    }

    /**
     * Offers simplified access to the results of an attempt to register a new user.
     *
     * @see LmsConnector
     */
    public static class RegisterResult {

        /**
         * The error code associated with this result, if any.
         */
        public int errorCode = -4;

        /**
         * Was the result of the operation successful?
         */
        public boolean success = false;

        /**
         * The register data received from the LMS
         */
        public CredentialsApi.CredentialsResponse session = null;
    }

    /**
     * Updates the trial state of the user from the authentication response.
     *
     * @param auth Authentication response returned by server
     */
    private void updateTrialState(AuthenticationApi.AuthenticationResponse auth) {
        // The flag is true only when areaMetrics is non-empty and equal to "1". For example, "1"
        // gives true, while "0", "" and null give false, because TextUtils.isEmpty also accepts
        // null.
        TrainerApplication.getSettings().setFlag(!(TextUtils.isEmpty(auth.areaMetrics) || !auth.areaMetrics.equals("1")));
    }

    /**
     * Applies the session data of the authentication response to the local state.
     *
     * @param auth LMS(Learning Management System) authentication response data
     * @param gcmRegistrationId push registration id kept for further authentications
     * @param saveCredencials Not used
     */
    private void applySession(
            AuthenticationApi.AuthenticationResponse auth, String gcmRegistrationId, boolean saveCredencials) {
        // The push registration id is kept for later authentications before any other state is
        // touched.
        setGcmRegistrationId(gcmRegistrationId);
        // Records the time this session was taken. ensureSessionId does the same on its
        // authenticating path.
        lastSessionTime = System.currentTimeMillis();
        // Server languages are used only when the device info reports a minimum version of at
        // least 15. Otherwise the list holds a single empty string.
        if (TrainerApplication.getDeviceInfo().getMinVersion() >= 15) {
            // The response's own list object is taken, so adding the empty placeholder below
            // changes the response's list too.
            languages = auth.supportedLanguages;
            if (languages.size() == 0) {
                languages.add("");
            }
        } else {
            languages = new ArrayList<String>();
            languages.add("");
        }
        // The account gets the same list object, and its first entry becomes the current language.
        getConnection().setSupportedLanguages(languages);
        currentLanguage = languages.get(0);
        getConnection().setAdProvider(auth.adProvider);
        // Hands the new session id, together with the remote resource key and signature, to the
        // account. Later calls read the session back through getRegion().
        getConnection().register(auth.sessionId, auth.remoteResourceKey, auth.remoteResourceSignature);
        // The expiration is turned into device time by its distance from the server clock. For
        // example, serverUtcTime 10:00 and sessionExpirationDate 11:00 add 3,600,000 ms to
        // System.currentTimeMillis(), so a wrong device clock does not move the expiry.
        long signant = LicenseApi.parseUtcTime(auth.sessionExpirationDate);
        long signant2 = LicenseApi.parseUtcTime(auth.serverUtcTime);
        long sessionExpirationMillis = System.currentTimeMillis() + (signant - signant2);
        // The value is stored only when the expiration lies after the server time. Otherwise the
        // previous value on the account and in the data store stays in place.
        if (signant > signant2) {
            getConnection().setUserId(sessionExpirationMillis);
            // The expiration is also persisted under SESSION_EXPIRATION_MILLIS. The matching step
            // in ensureSessionId sets it only on the account.
            TrainerApplication.getDataStore().putLong(SessionKey.SESSION_EXPIRATION_MILLIS, sessionExpirationMillis);
        }
        infoWithTag("SP_ST LmsCnct", "Got session id :" + auth.sessionId);
        // currentSession logs result code 3 as an expired license and code 20 as an expired
        // subscription license. In either case the account is saved here.
        if (auth.resultCode2 == 3 ||
                auth.resultCode2 == 20) {
            getConnection().save();
        }
        String currentLicenseSignature = getConnection().getDeviceId();
        // The account is saved again when the server sends a license signature that differs from
        // the account's getDeviceId() value. Nothing happens if either of the two is empty.
        if (!TextUtils.isEmpty(auth.licenseSignature) && !TextUtils.isEmpty(currentLicenseSignature)
                && !auth.licenseSignature.equals(currentLicenseSignature)) {
            getConnection().save();
        }
        // Trial state is updated last, after every account change above.
        updateTrialState(auth);
    }

    /**
     * Checks whether the given expiration time has passed.
     *
     * @param userId Expiration time in milliseconds.
     * @return true, if the current time is past the given expiration time,
     * false otherwise.
     */
    public static boolean isExpired(long userId) {
        // The argument is the expiration time that applySession or ensureSessionId passed to
        // setUserId. The comparison is strict, so an expiration equal to getElapsedTime() still
        // counts as valid.
        return TrainerApplication.getElapsedTime() > userId;

    }

    /**
     * Authenticates when saveAnyhow is true or the account's getRegion() is empty; other calls
     * pass getRegion() where a session id is expected. It returns false only when a password login
     * has no user name. LMS, IO and parse errors from the login propagate. With an existing
     * session it only picks a language and loads strings.
     */
    private boolean ensureSessionId(boolean saveAnyhow) throws LmsException, IOException, SAXException {
        debug(".sp_feature.Login", "ENTER: ensureLmsSessionIdExists, doAuthenticateAnyhow==" + saveAnyhow);

        // Index into the language list for the existing-session branch. It stays 0 on the
        // authenticating path.
        int languageIndex = 0;
        // Cached credentials win over the account's. Both resolvers return "" when neither source
        // has a value.
        String userName = resolveUsername();
        String password = resolvePassword();
        Account connector = getConnection();
        if (saveAnyhow || TextUtils.isEmpty(connector.getRegion())) {
            // Facebook accounts sign in with the stored token and pass the current getRegion()
            // value. Every other provider uses user name and password.
            if (Account.LoginProvider.FACEBOOK == connector.getLoginProvider()) {
                infoWithTag(".sp_feature.Login", "Authenticating with facebook token...");
                lastLoginResult = AuthenticationApi.loginWithFacebook(facebookToken, connector.getRegion(), gcmRegistrationId);
            } else {
                // Only the user name is checked. An empty password is still sent to the server.
                if (TextUtils.isEmpty(userName)) {
                    errorWithTag(".sp_feature.Login", "No username found in locally! Can't sign-into LMS.");
                    return false;
                }
                infoWithTag(".sp_feature.Login", "Authenticating with user '" + userName + "'...");
                lastLoginResult = AuthenticationApi.loginWithRegId(userName, password, gcmRegistrationId);
            }
            infoWithTag(".sp_feature.Login", "ensureAuthenticatedForLmsSessionId: got session id :" + lastLoginResult.sessionId);
            lastSessionTime = System.currentTimeMillis();
            // Mirrors applySession for languages, ad provider and registration, but it writes no
            // expiration to the data store and does not update the trial state.
            if (TrainerApplication.getDeviceInfo().getMinVersion() >= 15) {
                languages = lastLoginResult.supportedLanguages;
                if (languages.size() == 0) {
                    languages.add("");
                }
            } else {
                languages = new ArrayList<String>();
                languages.add("");
            }
            connector.setSupportedLanguages(languages);
            currentLanguage = languages.get(0);
            connector.setAdProvider(lastLoginResult.adProvider);
            connector.register(lastLoginResult.sessionId, lastLoginResult.remoteResourceKey, lastLoginResult.remoteResourceSignature);
            // Uses the same server-clock correction as applySession. For example, an expiration
            // two hours after serverUtcTime gives now plus 7,200,000 ms.
            long signant = LicenseApi.parseUtcTime(lastLoginResult.sessionExpirationDate);
            long signant2 = LicenseApi.parseUtcTime(lastLoginResult.serverUtcTime);
            if (signant > signant2) {
                long sessionExpirationMillis = System.currentTimeMillis() + (signant - signant2);
                connector.setUserId(sessionExpirationMillis);
            }


            // When the server reports a different user name, that name is saved together with the
            // password used for this login.
            if (!TextUtils.isEmpty(lastLoginResult.username) && !lastLoginResult.username.equals(connector.getUsername())) {
                connector.saveCredentials(lastLoginResult.username, password, false);
            }
            // Refreshes the unit metadata version on every authentication made through this path.
            UnitProvider.getInstance().updateMetadata(lastLoginResult.unitsMetadataVersion);
            // Result codes 3 and 20 mark an expired license; the account is saved and the flow
            // goes on.
            if (lastLoginResult.resultCode2 == 3 ||
                    lastLoginResult.resultCode2 == 20) {
                infoWithTag(".sp_feature.Login", "ensureLmsSessionIdExists: license expired");
                connector.save();
            }
            if (!TextUtils.isEmpty(lastLoginResult.licenseSignature)) {
                // Uses the same comparison as applySession: a differing license signature makes
                // the account save and the license be read again.
                if (!lastLoginResult.licenseSignature.equals(connector.getDeviceId())) {
                    infoWithTag(".sp_feature.Login", "ensureLmsSessionIdExists: license signature changed: mine=" +
                            connector.getDeviceId() + " remote=" + lastLoginResult.licenseSignature);
                    connector.save();
                    // currentSession can call isOnline, which re-enters this method with
                    // saveAnyhow false. That nested call takes the existing-session branch once
                    // getRegion() is set.
                    try {
                        debug(".sp_feature.Login",
                                "ensureLmsSessionIdExists: got an updated license, trial=%b" + currentSession().trial);
                    } catch (LmsException e) {
                        // Codes 12 and 18 are treated as an invalid session: the code logs out,
                        // calls isOnline() for a new session and reads the license once more. Any
                        // other code is rethrown.
                        if (e.getErrorCode() == 12 || e.getErrorCode() == 18) {
                            warning(".sp_feature.Login", "My session ID is invalid! I'll try to aquire a new one...");
                            connector.logout();
                            isOnline();//with new session id
                            debug(".sp_feature.Login", "ensureLmsSessionIdExists: got an updated license, trial=%b" + currentSession().trial);
                        } else
                            throw e;
                    }
                }
            }

        } else {
            // existing session: select English if it is among the stored languages, else the last one
            if (TrainerApplication.getDeviceInfo().getMinVersion() >= 15) {
                // Worked example: ["de","en","fr"] stops the loop at index 1 and selects "en".
                // ["de","fr"] runs the loop to 2, which equals the size, so index 1 selects "fr".
                languages = connector.getSupportedLanguages();
                if (languages.size() != 0) {
                    while (languageIndex < languages.size() && !languages.get(languageIndex).equals(defaultLanguage)) {
                        languageIndex++;
                    }
                    if (languageIndex == languages.size()) {
                        languageIndex = languages.size() - 1;
                    }
                } else {
                    // With an empty stored list, the placeholder goes into the account's own list
                    // and the index stays 0.
                    languages.add("");
                }
            } else {
                languages = new ArrayList<String>();
                languages.add("");
            }
            currentLanguage = languages.get(languageIndex);
            // Strings are loaded only on this branch, after the current language has been chosen.
            StringCache.loadLanguages();
        }

        return true;
    }

    /**
     * Makes a trial login without a registration id. It returns true only when resultCode2 is 0,
     * and any exception, network errors included, counts as false.
     */
    private boolean checkCredentials(final String username, final String password) {
        boolean result;
        try {
            result = AuthenticationApi.login(username, password).resultCode2 == 0;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Checks user availability to access SIP service in the session
     * @return true if the user has a SIP authentication token and an active session
     */
    public static boolean canUseSip() {
        // Every check must pass: a connector and an account exist, the account has a remote
        // resource signature, and getRegion() is non-empty. Each failed check is logged and
        // returns false.
        Account connector = findUserData();
        if (connector == null) {
            return false;
        }
        if (TextUtils.isEmpty(connector.getRemoteResourceSignature())) {
            warning("SP_ST LmsCnct", "User does not have a SIP authentication token! Will not be able to use SIP!");
            return false;
        }
        if (TextUtils.isEmpty(connector.getRegion())) {
            warning("SP_ST LmsCnct", "User's session has expired! Will not be albe to use SIP.");
            return false;
        }
        return true;
    }

    /**
     *
     * @return User's account data of the current LMS connector, or null if unavailable
     */
    private static Account findUserData() {
        // Reaches the connector through the application's stats tracker rather than an instance,
        // so the static canUseSip can use it. A null at either step is logged at debug level and
        // gives null.
        SyncSource connector = TrainerApplication.getStatsTracker();
        if (connector == null) {
            debug("SP_ST LmsCnct", "No LMS connector instance!");
            return null;
        }
        Account connection = connector.getConnection();
        if (connection == null) {
            debug("SP_ST LmsCnct", "No LMS user-data instance!");
            return null;
        }
        return connection;
    }

    /**
     * @return The cached password, or else the stored account password
     */
    private String resolvePassword() {
        // Example: a cached "" and an account value "pw" give "pw". A cached "new" wins over any
        // account value.
        final String password = cachedPassword;
        final String currentPassword = getConnection().getPassword();
        if (TextUtils.isEmpty(password) && TextUtils.isEmpty(currentPassword)) {
            errorWithTag(".sp_feature.Login", "Both `current` and `cached` password are empty");
            return "";
        }
        return TextUtils.isEmpty(password) ? currentPassword : password;
    }

    /**
     * @return The cached user name, or else the stored account user name
     */
    private String resolveUsername() {
        // Applies the same choice as resolvePassword to the user name.
        final String username = cachedUsername;
        final String currentUsername = getConnection().getUsername();
        if (TextUtils.isEmpty(username) && TextUtils.isEmpty(currentUsername)) {
            errorWithTag(".sp_feature.Login", "Both `current` and `cached` username are empty");
            return "";
        }
        return TextUtils.isEmpty(username) ? currentUsername : username;
    }

    /**
     * Registers the user and saves the server's user name and password on the account; these can
     * differ from the requested ones. LMS, IO and parse errors propagate, and then nothing is
     * saved.
     */
    @Override
    public CredentialsApi.CredentialsResponse registerAndStoreCredentials(
            final String username, final String requestedPassword, final String email, final boolean usernameIsDefault) throws LmsException, IOException, SAXException {
        infoWithTag("SP_ST LmsCnct", "I'll try to register with IMEI " + TrainerApplication.getDeviceInfo().getDeviceId()
                + " and username " + username + "...");
        final CredentialsApi.CredentialsResponse sessionAccess = CredentialsApi.register(username, requestedPassword, email);
        final String email1 = sessionAccess.username;
        final String password = sessionAccess.password;
        getConnection().saveCredentials(email1, password, usernameIsDefault);
        return sessionAccess;
    }

    @Override
    public CredentialsApi.CredentialsResponse changeCredentials(
            final String email, final String password, final boolean usernameIsDefault) throws LmsException, IOException, SAXException {
        CredentialsApi.CredentialsResponse sessionAccess;
        try {
            // The session is passed as getRegion(). After codes 12 or 18 the request is repeated
            // once, after logout and isOnline(). Other codes, and any failure of the repeated
            // request, propagate.
            sessionAccess = CredentialsApi.changeCredentials(getConnection().getRegion(), email, password);
        } catch (LmsException e) {
            if (e.getErrorCode() == 12 || e.getErrorCode() == 18) {
                warning("SP_ST LmsCnct", "My session ID is invalid! I'll try to aquire a new one...");
                getConnection().logout();
                // re-authenticate to acquire a new session id
                isOnline();
                sessionAccess = CredentialsApi.changeCredentials(getConnection().getRegion(), email, password);
            } else
                throw e;
        }
        // Empty response fields fall back to the values passed in. For example, an empty returned
        // username with email "a@b" saves "a@b".
        final String newUsername = TextUtils.isEmpty(sessionAccess.username ) ? email : sessionAccess.username;
        final String newPassword = TextUtils.isEmpty(sessionAccess.password) ? password : sessionAccess.password;

       getConnection().saveCredentials(newUsername, newPassword, usernameIsDefault);
        return sessionAccess;
    }

    /**
     * Applies the specified authentication response and stores the credentials
     *
     * @return Result of loading the metadata and applying the session
     */
    @Override
    public AuthResult setAuthenticatedUserData(
            final AuthenticationApi.AuthenticationResponse session, final String username,
            final String password, final String gcmRegistrationId, final boolean usernameIsDefault) {
        // Takes a response obtained elsewhere and handles it only when resultCode2 is 0 or 1. A
        // null response or another code returns with errorCode -4 and success false; success is
        // not set on any path here.
        final AuthResult result = new AuthResult();
        result.session = session;
        if (session != null &&
                (session.resultCode2 == 0 || session.resultCode2 == 1)) {
            try {
                UnitProvider.getInstance()
                        .onMetadataVersion(result.session.unitsMetadataVersion, result.session.sessionId);
                // metadataLoaded is set before the credentials are written. If storing them
                // throws, the session is still applied below while errorCode reports the failure.
                result.metadataLoaded = true;
                // Credentials go to the data store first and then to the account.
                TrainerApplication.getDataStore().putString(SessionKey.USER_NAME, username);
                TrainerApplication.getDataStore().putString(SessionKey.PASSWORD, password);
                getConnection().saveCredentials(username, password, usernameIsDefault);
            } catch (LmsException e) {
                result.errorCode = e.getErrorCode();
                error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to pull new metadata after login");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
            } catch (SAXException e) {
                error("SP_ST LmsCnct", "SAXException while trying to set authenticated user data");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
                result.errorCode = -2;
            } catch (IOException e) {
                error("SP_ST LmsCnct", "IOException while trying to set authenticated user data");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
                result.errorCode = -3;
            } catch (Exception e) {
                error("SP_ST LmsCnct", "General exception while trying to set authenticated user data");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
                result.errorCode = -4;
            }
            if (result.metadataLoaded) {
                // usernameIsDefault is passed as the saveCredencials argument.
                applySession(result.session, gcmRegistrationId, usernameIsDefault);
            }
        }
        return result;
    }

    @Override
    public AuthResult loginAndApplySession(
            final String username, final String password, final String gcmRegistrationId) {
        final AuthResult result = new AuthResult();
        // success means only that the login call returned. The session is applied only for
        // resultCode2 0 or 1 and only after the metadata step succeeds; errors map to the LMS
        // code, -2, -3 or -4.
        infoWithTag("SP_ST LmsCnct", "Authenticating with email " + username);
        try {
            result.session = AuthenticationApi.loginWithRegId(username, password, gcmRegistrationId);
            result.success = true;
        } catch (LmsException e) {
            result.errorCode = e.getErrorCode();
            error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to parse the xml response for login");
        } catch (SAXException e) {
            error("SP_ST LmsCnct", "SAXException while trying to parse the xml response for login");
            result.errorCode = -2;
        } catch (IOException e) {
            error("SP_ST LmsCnct", "IOException while trying to login user");
            result.errorCode = -3;
        } catch (Exception e) {
            error("SP_ST LmsCnct", "General exception while trying to login");
            result.errorCode = -4;
        }
        if (result.success && result.session != null &&
                (result.session.resultCode2 == 0 || result.session.resultCode2 == 1)) {
            try {
                // Metadata is checked against the response's version with the new session id,
                // before applySession registers that id on the account.
                UnitProvider.getInstance()
                        .onMetadataVersion(result.session.unitsMetadataVersion, result.session.sessionId);
                result.metadataLoaded = true;
            } catch (LmsException e) {
                result.errorCode = e.getErrorCode();
                error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to pull new metadata after login");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
            } catch (SAXException e) {
                error("SP_ST LmsCnct", "IOException while trying to parse new metadata from LMS");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
                result.errorCode = -2;
            } catch (IOException e) {
                error("SP_ST LmsCnct", "IOException while trying to parse new metadata from LMS");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
                result.errorCode = -3;
            } catch (Exception e) {
                error("SP_ST LmsCnct", "General exception while trying to parse new metadata from LMS");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
                result.errorCode = -4;
            }
            if (result.metadataLoaded) {
                applySession(result.session, gcmRegistrationId, false);
            }
        }
        return result;
    }

    /**
     * Register new user of product with LMS
     *
     * @param user User name to register
     * @return Registered user data if applicable otherwise error code
     */
    @Override
    public RegisterResult registerUser(final String user, final String userPwd) {
        // The user name is also sent as the email argument of register.
        final RegisterResult regResult = new RegisterResult();
        debug("SP_ST LmsCnct", "IMEI number set to " + TrainerApplication.getDeviceInfo().getDeviceId());
        try {
            regResult.session = CredentialsApi.register(user, userPwd, user);
        } catch (LmsException e) {
            regResult.errorCode = e.getErrorCode();
            error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to parse the xml response for register");
        } catch (SAXException e) {
            error("SP_ST LmsCnct", "SAX exception while trying to parse the xml response for registration");
            regResult.errorCode = -2;
        } catch (IOException e) {
            error("SP_ST LmsCnct", "IOException while trying to rgister new user");
            regResult.errorCode = -3;
        } catch (Exception e) {
            error("SP_ST LmsCnct", "General exception while trying to register");
            regResult.errorCode = -4;
        }
        // Success requires resultCode2 0, and any other server code replaces errorCode. When the
        // call threw, session is null and errorCode keeps the value set in the catch.
        if (regResult.session != null &&
                regResult.session.resultCode2 == 0) {
            regResult.success = true;
        } else if (regResult.session != null) {
            regResult.errorCode = regResult.session.resultCode2;
        }
        return regResult;
    }

    /**
     * Fetches the LMS URL of a unit for the current authenticated session
     *
     * @param unitId identifies the requested unit
     * @param categoryId the unit's category.
     * @return training content URL location
     */
    @Override
    public String fetchUnitUrl(long unitId, long categoryId) throws LmsException, IOException, SAXException {
        // Error codes 12 and 18 renew the session and retry once. Other LmsExceptions are
        // rethrown, while non-LMS exceptions are logged and rethrown.
        UnitService.UnitUrlResponse unit = null;
        try {
            // The repeated request runs inside the catch block. Its exceptions therefore propagate
            // without the logging of the general catch below.
            unit = UnitService.fetchUnit(getConnection().getRegion(), unitId, categoryId);
        } catch (LmsException e) {
            if (e.getErrorCode() == 12 || e.getErrorCode() == 18) {
                warning("SP_ST LmsCnct", "My session ID is invalid! I'll try to aquire a new one...");
                getConnection().logout();
                // re-authenticate to acquire a new session id
                isOnline();
                unit = UnitService.fetchUnit(getConnection().getRegion(), unitId, categoryId);
            } else
                throw e;
        } catch (Exception e) {
            error("SP_ST LmsCnct", stackTraceToString(e));
            throw e;
        }
        // Returns only the URL field of the unit response.
        return unit.url;
    }

    @Override
    public ArrayList<String> getSupportedLanguages() {
        // Before any session, the list comes from the speech engine, the same object that
        // getConnection() returns.
        if (languages == null){
            languages = TrainerApplication.getSpeechEngine().getSupportedLanguages();
        }
        return languages;
    }

    @Override
    public void syncProgress(Context context) {
        // Each call replaces loadTask with a new task. Listeners on the earlier task are not moved
        // over.
        loadTask = new SyncTask();
        // Gives the task this connector, so it can call back into the session and metadata methods
        // above.
        final SyncTask.SyncParams data = new SyncTask.SyncParams(context, this, TrainerApplication.getNetworkClient());
        loadTask.execute(data);
    }

    @Override
    public void storeCredentials(
            final CredentialsApi.CredentialsResponse response,
            String email, final String password, final boolean usernameIsDefault) {
        final String username;
        // The user name comes from the response when non-empty, else from email. For example,
        // response "u123" with email "a@b" stores "u123"; a null response stores "a@b".
        if (response != null && response.username != null && !TextUtils.isEmpty(response.username)) {
            username = response.username;
        } else {
            username = email;
        }
        // After this step, email always holds the chosen user name.
        if (!username.equals(email)) {
            email = username;
        }
        String passwordToUse;
        // The response password wins when non-empty; otherwise the password passed in is used.
        if (response != null && response.password != null && !TextUtils.isEmpty(response.password)) {
            passwordToUse = response.password;
        } else {
            passwordToUse = password;
        }
        if (TextUtils.isEmpty(passwordToUse)) {
            passwordToUse = password;
        }
        // The same pair is written to the data store, the in-memory cache and the account, in that
        // order.
        TrainerApplication.getDataStore().putString(SessionKey.USER_NAME, email);
        TrainerApplication.getDataStore().putString(SessionKey.PASSWORD, passwordToUse);
        cacheCredentials(email, passwordToUse);
        getConnection().saveCredentials(email, passwordToUse, usernameIsDefault);
    }

    @Override
    public void addListener(SyncTask.SyncListener listener) {
        // Before the first syncProgress call there is no task, so the listener is dropped.
        if (loadTask != null) {
            loadTask.addListener(listener);
        }
    }

    @Override
    public void removeListener(SyncTask.SyncListener listener) {
        if (loadTask != null) {
            loadTask.removeListener(listener);
        }
    }

    @Override
    public void setFacebookToken(String facebookToken) {
        facebookToken = facebookToken;
    }

    @Override
    public AuthResult registerFacebookUser(String facebookToken, String gcmRegistrationId) {
        // Signs up through a Facebook token with no session. The response must have resultCode2 0;
        // unlike password login, 1 is not accepted. Other server codes become errorCode.
        infoWithTag("SP_ST LmsCnct", "Authenticating for a new facebook account");
        final AuthResult result = new AuthResult();
        getConnection();
        try {
            result.session = AuthenticationApi.loginWithFacebook(facebookToken, null, gcmRegistrationId);
        } catch (LmsException e) {
            result.errorCode = e.getErrorCode();
            error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to register new facebook user");
        } catch (SAXException e) {
            error("SP_ST LmsCnct", "SAX exception while trying to register new facebook user");
            result.errorCode = -2;
        } catch (IOException e) {
            error("SP_ST LmsCnct", "IOException while trying to register new facebook user");
            result.errorCode = -3;
        } catch (Exception e) {
            error("SP_ST LmsCnct", "General exception while trying to register new facebook user");
            result.errorCode = -4;
        }
        if (result.session != null && result.session.resultCode2 == 0) {
            try {
                result.success = true;
                // The registration id is updated before the metadata call, so it stays set even when
                // that call fails.
                setGcmRegistrationId(gcmRegistrationId);
                result.errorCode = result.session.resultCode2;
                // Uses updateMetadata with the version only, not onMetadataVersion with the
                // session id.
                UnitProvider.getInstance().updateMetadata(result.session.unitsMetadataVersion);
                result.metadataLoaded = true;
            } catch (LmsException e) {
                result.errorCode = e.getErrorCode();
                error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to register new facebook user");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
            } catch (SAXException e) {
                error("SP_ST LmsCnct", "IOException while trying to register new facebook user");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
                result.errorCode = -2;
            } catch (IOException e) {
                error("SP_ST LmsCnct", "IOException while trying to register new facebook user");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
                result.errorCode = -3;
            } catch (Exception e) {
                error("SP_ST LmsCnct", "General exception while trying to register new facebook user");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
                result.errorCode = -4;
            }
            // The session is applied only after the metadata update succeeds.
            if (result.metadataLoaded) {
                applySession(result.session, gcmRegistrationId, false);
            }
        } else if (result.session != null) {
            result.errorCode = result.session.resultCode2;
        }
        return result;
    }

    @Override
    public RegisterResult registerGuest(final String deviceId) {
        final RegisterResult regResult = new RegisterResult();
        debug("SP_ST LmsCnct", "IMEI number set to " + TrainerApplication.getDeviceInfo().getDeviceId());
        try {
            // The device id is sent as user name, password and email alike.
            regResult.session = CredentialsApi.register(deviceId, deviceId, deviceId);
        } catch (LmsException e) {
            regResult.errorCode = e.getErrorCode();
            error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to parse the xml response for register");
        } catch (SAXException e) {
            error("SP_ST LmsCnct", "SAXException while trying to register or login guest user");
            regResult.errorCode = -2;
        } catch (IOException e) {
            error("SP_ST LmsCnct", "IOException while trying to register or login guest user");
            regResult.errorCode = -3;
        } catch (Exception e) {
            error("SP_ST LmsCnct", "General exception while trying to register or login guest user");
            regResult.errorCode = -4;
        }
        // Guest registration accepts resultCode2 0 or 1. Other codes replace errorCode.
        if (regResult.session != null &&
                (regResult.session.resultCode2 == 0 || regResult.session.resultCode2 == 1)) {
            regResult.success = true;
        } else if (regResult.session != null) {
            regResult.errorCode = regResult.session.resultCode2;
        }
        return regResult;
    }

    @Override
    public String fetchUnitsMetadata() throws LmsException, IOException, SAXException {
        try {
            // The current session is passed as getRegion(). Codes 12 and 18 trigger one retry
            // after logout and isOnline(), and other codes propagate.
            lastUnitsMetadata = UnitService.fetchUnitsMetadata(getConnection().getRegion());
        } catch (LmsException e) {
            if (e.getErrorCode() == 12 || e.getErrorCode() == 18) {
                warning("SP_ST LmsCnct", "My session ID is invalid! I'll try to aquire a new one...");
                getConnection().logout();
                // re-authenticate to acquire a new session id
                isOnline();
                lastUnitsMetadata = UnitService.fetchUnitsMetadata(getConnection().getRegion());
            } else
                throw e;
        }
        // Only the metadata text is returned; the full response stays in lastUnitsMetadata for
        // getShopUrl.
        return lastUnitsMetadata.unitsMetadata;
    }

    @Override
    public void reportProgress(Context context) {
        // Each call starts a new report task, which this class does not keep.
        new ProgressReportTask().execute(
                new ProgressReportTask.ProgressParams(context, this, TrainerApplication.getNetworkClient()));
    }

    /**
     * Caches the login credentials locally.
     *
     * @param username User name
     * @param password Password
     */
    @Override
    public void cacheCredentials(String username, String password) {
        // The cached values stay in force until the next call; nothing here clears them.
        cachedUsername = username;
        cachedPassword = password;
    }

    @Override
    public AuthResult loginExistingFacebookUser(String facebookToken, String gcmRegistrationId) {
        infoWithTag("SP_ST LmsCnct", "Authenticating for existing facebook account");
        final AuthResult result = new AuthResult();
        getConnection();
        try {
            // Passes no session id, the same call registerFacebookUser makes.
            result.session = AuthenticationApi.loginWithFacebook(facebookToken, null, gcmRegistrationId);
        } catch (LmsException e) {
            result.errorCode = e.getErrorCode();
            error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to renew session for facebook user");
        } catch (SAXException e) {
            error("SP_ST LmsCnct", "SAX exception while trying to renew session for facebook user");
            result.errorCode = -2;
        } catch (IOException e) {
            error("SP_ST LmsCnct", "IOException while trying to renew session for facebook user");
            result.errorCode = -3;
        } catch (Exception e) {
            error("SP_ST LmsCnct", "General exception while trying to renew session for facebook user");
            result.errorCode = -4;
        }
        if (result.session != null && result.session.resultCode2 == 0) {
            try {
                result.success = true;
                // Metadata is updated before the registration id is set, so a metadata failure
                // leaves the id unchanged. registerFacebookUser uses the reverse order.
                UnitProvider.getInstance().updateMetadata(result.session.unitsMetadataVersion);
                setGcmRegistrationId(gcmRegistrationId);
                result.errorCode = result.session.resultCode2;
                result.metadataLoaded = true;
            } catch (LmsException e) {
                result.errorCode = e.getErrorCode();
                error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to renew session for facebook user");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
            } catch (SAXException e) {
                error("SP_ST LmsCnct", "IOException while trying to renew session for facebook user");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
                result.errorCode = -2;
            } catch (IOException e) {
                error("SP_ST LmsCnct", "IOException while trying to renew session for facebook user");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
                result.errorCode = -3;
            } catch (Exception e) {
                error("SP_ST LmsCnct", "General exception while trying to renew session for facebook user");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
                result.errorCode = -4;
            }
            if (result.metadataLoaded) {
                applySession(result.session, gcmRegistrationId, false);
            }
        } else if (result.session != null) {
            result.errorCode = result.session.resultCode2;
        }
        return result;
    }

    @Override
    public RegisterResult registerGuestAsUser(
            final String username, final String password, final String sessionId) {
        final RegisterResult regResult = new RegisterResult();
        try {
            // When the credentials already log in, the call returns errorCode 1 without changing
            // anything.
            if (!checkCredentials(username, password)) {
                // The first attempt uses the sessionId passed in. The retry after codes 12 or 18
                // uses the account's getRegion() after re-authentication, and a failed retry is
                // only logged.
                regResult.session = CredentialsApi.changeCredentials(sessionId, username, password);
            } else {
                regResult.errorCode = 1;
                return regResult;
            }
            if (regResult.session.resultCode2 == 0) {
                regResult.success = true;
            }
        } catch (LmsException e) {
            regResult.errorCode = e.getErrorCode();
            if (regResult.errorCode == 12 || regResult.errorCode == 18) {
                error("SP_ST LmsCnct", "Session %s is invalid, re-authenticating error code is %s"
                        , sessionId, String.valueOf(regResult.errorCode));
                try {
                    //retrying with valid session
                    getConnection().logout();
                    // re-authenticate to acquire a new session id
                    isOnline();
                    final String region = getConnection().getRegion();
                    error("SP_ST LmsCnct", "Trying again to register with new session %s", region);
                    regResult.session = CredentialsApi.changeCredentials(region, username, password);
                } catch (Exception e2) {
                    error("SP_ST LmsCnct", "Exception exception while trying to change credentials with new session");
                    error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e2)));
                }
            } else {
                error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to register guest as user");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
            }
        } catch (SAXException e) {
            error("SP_ST LmsCnct", "SAXException while trying to register guest as user");
            error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
            regResult.errorCode = -2;
        } catch (IOException e) {
            error("SP_ST LmsCnct", "IOException while trying to register guest as user");
            error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
            regResult.errorCode = -3;
        } catch (Exception e) {
            error("SP_ST LmsCnct", "General exception while trying to register guest as user");
            error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
            regResult.errorCode = -4;
        }
        return regResult;
    }

    /**
     * @return the current language, English if none is set
     */
    @Override
    public String getCurrentLanguage() {
        if (currentLanguage == null){
            // Any null value is replaced and kept, so later calls return defaultLanguage until a
            // session sets another language.
            currentLanguage = defaultLanguage;
        }
        return currentLanguage;
    }

    /**
     * @return Shop value of the last fetched units metadata.
     */
    @Override
    public String getShopUrl() {
        // Requires lastUnitsMetadata to be set by an earlier metadata fetch.
        return lastUnitsMetadata.shop;
    }

    /**
     * Ensures a session of the user exists in the
     * LMS(Learning Management System), authenticating anew for premium accounts.
     *
     * @return true, if a session of the user exists and still valid to use,
     * false otherwise.
     * @throws LmsException
     * @throws IOException
     * @throws SAXException
     */
    @Override
    public boolean isReady() throws LmsException, IOException, SAXException {
        // Premium accounts re-authenticate on every call. Other accounts authenticate only when
        // they have no session.
        final boolean isPremium = getConnection().isPremium();
        return ensureSessionId(isPremium);
    }

    @Override
    public String fetchUnitsMetadataForSession(final String sessionId) throws LmsException, IOException, SAXException {
        // Uses the given session id without the renewal retry of fetchUnitsMetadata.
        lastUnitsMetadata = UnitService.fetchUnitsMetadata(sessionId);
        return lastUnitsMetadata.unitsMetadata;
    }

    @Override
    public void clearLastSyncTime(Context context) {
        if (loadTask != null) {
            // Does nothing before syncProgress has created a task.
            loadTask.clearLastSyncTime(context);
        }
    }

    /**
     * Ensures a session of the user exists, authenticating if there is none
     *
     * @return true, if a session of the user exists and still valid to use,
     * false otherwise.
     * @throws LmsException
     * @throws IOException
     * @throws SAXException
     */
    @Override
    public boolean isOnline() throws LmsException, IOException, SAXException {
        // Authenticates only when the account has no session value in getRegion().
        return ensureSessionId(false);
    }

    @Override
    public void setGcmRegistrationId(String gcmRegistrationId) {
        gcmRegistrationId = gcmRegistrationId;
    }

    @Override
    public AuthResult login(
            final String username, final String password, final String gcmRegistrationId) {
        final AuthResult result = new AuthResult();
        infoWithTag("SP_ST LmsCnct", "Authenticating with email " + username);
        try {
            // Returns the raw login outcome: no metadata is loaded and no session is applied.
            // success is true whenever the call returned, whatever resultCode2 says.
            result.session = AuthenticationApi.loginWithRegId(username, password, gcmRegistrationId);
            result.success = true;
        } catch (LmsException e) {
            result.errorCode = e.getErrorCode();
            error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to parse the xml response for login");
        } catch (SAXException e) {
            error("SP_ST LmsCnct", "SAXException while trying to parse the xml response for login");
            result.errorCode = -2;
        } catch (IOException e) {
            error("SP_ST LmsCnct", "IOException while trying to login user");
            result.errorCode = -3;
        } catch (Exception e) {
            error("SP_ST LmsCnct", "General exception while trying to login");
            result.errorCode = -4;
        }
        return result;
    }

    @Override
    public Account getConnection() {
        // The account object is the application's speech engine; getSupportedLanguages reads the
        // same object.
        return TrainerApplication.getSpeechEngine();
    }

    /**
     * Retrieves license session for the user if the session has expired.
     *
     * @return null if current session has not expired , new retrieved one from LMS
     * @throws LmsException
     * @throws IOException
     * @throws SAXException
     */
    @Override
    public LicenseApi.LicenseResponse currentSession() throws LmsException, IOException, SAXException {
        // userId holds the session expiration set through setUserId. Nothing is fetched while it
        // lies in the future.
        final long userId = getConnection().getUserId();
        if (!isExpired(userId)) {
            return null;
        }
        infoWithTag(".sp_feature.License", "License is invalid (expiration time: " + userId
                + ", while now it is " + System.currentTimeMillis() + "). Retreiving new license...");
        // A failed authentication, with no user name, gives null.
        if (!isOnline()) {
            return null;
        }
        infoWithTag(".sp_feature.License", "Requesting license data....");
        LicenseApi.LicenseResponse session = LicenseApi.getLicense(getConnection().getRegion());
        // Code 0 applies the license data to the account. Code 20 sets a subscription account
        // type, code 3 a regular one, and every other code only updates the progress map.
        if (session.resultCode2 == 0){
            infoWithTag(".sp_feature.License","License Data Acquired with: \n" +
                    "Expiration Time: "+session.expirationTime +"\n" +
                    "Number Of Units: " + session.units.length+"\n" +
                    "Is Trial License: " +session.trial);
            getConnection().updateProgress(session.signature
                    , session.expirationTime
                    , session.units
                    , session.trial
                    , session.categories
                    , session.subscriptions);
        }
        else if (session.resultCode2 == 20) {
            infoWithTag(".sp_feature.License","License For Subscription Expired");
            getConnection().setAccountType(Account.AccountType.SUBSCRIPTION);
            getConnection().setProgressMap(session.subscriptions);
        }
        else if (session.resultCode2 == 3) {
            infoWithTag(".sp_feature.License","License Expired");
            getConnection().setAccountType(Account.AccountType.REGULAR);
            getConnection().setProgressMap(session.subscriptions);
        }
        else {
            getConnection().setProgressMap(session.subscriptions);
        }
        // The response is returned for every code, so callers must check resultCode2 themselves.
        return session;
    }

    @Override
    public AuthResult registerGuestAsFacebookUser(String facebookToken, String gcmRegistrationId, String sessionId) {
        infoWithTag("SP_ST LmsCnct", "Authenticating for a new facebook account");
        final AuthResult result = new AuthResult();
        getConnection();
        try {
            // The guest's session id is passed in the argument where ensureSessionId passes
            // getRegion().
            result.session = AuthenticationApi.loginWithFacebook(facebookToken, sessionId, gcmRegistrationId);
        } catch (LmsException e) {
            result.errorCode = e.getErrorCode();
            error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to register guest as facebook user");
        } catch (SAXException e) {
            error("SP_ST LmsCnct", "SAX exception while trying to register guest as facebook user");
            result.errorCode = -2;
        } catch (IOException e) {
            error("SP_ST LmsCnct", "IOException while trying to register guest as facebook user");
            result.errorCode = -3;
        } catch (Exception e) {
            error("SP_ST LmsCnct", "General exception while trying to register guest as facebook user");
            result.errorCode = -4;
        }
        if (result.session != null && result.session.resultCode2 == 0) {
            try {
                result.success = true;
                // The registration id is set before the metadata call, as in registerFacebookUser.
                // A failed metadata update leaves success true and skips applySession.
                setGcmRegistrationId(gcmRegistrationId);
                result.errorCode = result.session.resultCode2;
                UnitProvider.getInstance()
                        .updateMetadata(result.session.unitsMetadataVersion);
                result.metadataLoaded = true;
            } catch (LmsException e) {
                result.errorCode = e.getErrorCode();
                error("SP_ST LmsCnct", "FailedLmsServiceCallException exception while trying to register guest as facebook user");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
            } catch (SAXException e) {
                error("SP_ST LmsCnct", "IOException while trying to register guest as facebook user");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
                result.errorCode = -2;
            } catch (IOException e) {
                error("SP_ST LmsCnct", "IOException while trying to register guest as facebook user");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
                result.errorCode = -3;
            } catch (Exception e) {
                error("SP_ST LmsCnct", "General exception while trying to register guest as facebook user");
                error("SP_ST LmsCnct", String.format("details %s", stackTraceToString(e)));
                result.errorCode = -4;
            }
            if (result.metadataLoaded) {
                applySession(result.session, gcmRegistrationId, false);
            }
        } else if (result.session != null) {
            result.errorCode = result.session.resultCode2;
        }
        return result;
    }
}
