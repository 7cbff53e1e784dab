/*
 * Exercises the LMS client against a local LMS server that is started fresh before each test and
 * stopped after it. LmsContext gets that server's base URL through a DeviceIdSource and gets fixed
 * app settings through a dynamic proxy. The tests cover registration and sign-in, the error codes
 * carried by LmsException, replies that lack a result code, and a progress report sent and then
 * read back as a SyncResult.
 */
package billing.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import app.logging.AppInfo;
import app.logging.DeviceIdSource;

import com.google.gson.Gson;
import com.velbetec.speechtrainer.reports.pojos.BranchEvent;
import com.velbetec.speechtrainer.reports.pojos.SyncResult;

import java.lang.reflect.Proxy;
import java.util.Collections;

import lms.stub.LmsStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.simpleframework.xml.core.Persister;

/**
 * The LMS client (billing.plans) against the LMS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LmsApiTest {

    private LmsStub lms;

    @Before
    public void startLms() throws Exception {
        // A new server for each test keeps accounts from one test out of the next.
        lms = LmsStub.start();
        // getValue gives the local server's base URL, and debug logging stays off.
        LmsContext.setSession(new DeviceIdSource() {
            @Override
            public boolean isDebugLogEnabled() {
                return false;
            }

            @Override
            public String getValue() {
                return lms.getBaseUrl();
            }
        });
        // Every AppInfo method gets an answer from this proxy: a method returning int gets 15, and
        // any other method gets the string.
        LmsContext.setSettings((AppInfo) Proxy.newProxyInstance(AppInfo.class.getClassLoader(),
                new Class<?>[] {AppInfo.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 15 : "SpeechTrainer/Android"));
    }

    @After
    public void stopLms() {
        lms.stop();
    }

    @Test
    public void guestRegistrationThenEmailSignInGiveSessions() throws Exception {
        // The first registration of a new id gives result code 0.
        assertEquals(0, CredentialsApi.register("device-1", "device-1", "device-1").resultCode2);
        // A guest registering again is told it exists, which the app takes as success.
        assertEquals(1, CredentialsApi.register("device-1", "device-1", "device-1").resultCode2);
        AuthenticationApi.AuthenticationResponse guest = AuthenticationApi.loginWithRegId("device-1", "device-1", "push-1");
        assertNotNull(guest.sessionId);
        assertEquals(Collections.singletonList("en"), guest.supportedLanguages);

        // Changing credentials puts an email and password on the guest session, and the sign-in
        // below then works with them.
        CredentialsApi.CredentialsResponse changed = CredentialsApi.changeCredentials(guest.sessionId, "ann@example.com", "secret");
        assertEquals("ann@example.com", changed.username);
        AuthenticationApi.AuthenticationResponse ann = AuthenticationApi.login("ann@example.com", "secret");
        assertEquals("ann@example.com", ann.username);
        assertNotNull(UnitService.fetchUnitsMetadata(ann.sessionId).unitsMetadata);
    }

    @Test
    public void refusalsCarryTheCodesTheAppReads() throws Exception {
        CredentialsApi.register("bob@example.com", "right", "bob@example.com");
        // A wrong password must throw with code 2, registering an existing email with another
        // password with code 4, and an unknown session with code 12.
        assertLmsError(2, () -> AuthenticationApi.login("bob@example.com", "wrong"));
        assertLmsError(4, () -> CredentialsApi.register("bob@example.com", "other", "bob@example.com"));
        assertLmsError(12, () -> LicenseApi.getLicense("no-such-session"));

        String session = AuthenticationApi.login("bob@example.com", "right").sessionId;
        // A valid session with no license gives code 3 in the reply instead of throwing.
        assertEquals(3, LicenseApi.getLicense(session).resultCode2);
    }

    @Test
    public void replyWithoutResultCodeRaisesLmsException() {
        // The reply is parsed in the constructors; a missing ResultCode and a non-numeric one must
        // both throw with code -1.
        assertLmsError(-1, () -> new AuthenticationApi.AuthenticationResponse("<Result><SessionId>s</SessionId></Result>"));
        assertLmsError(-1, () -> new LmsResponse.BasicLmsResponse("<Result><ResultCode>OK</ResultCode></Result>"));
    }

    @Test
    public void reportedProgressComesBackAsSyncResult() throws Exception {
        CredentialsApi.register("cat@example.com", "pw", "cat@example.com");
        String session = AuthenticationApi.login("cat@example.com", "pw").sessionId;
        BranchEvent branch = new BranchEvent();
        branch.setUnitId(7);
        branch.practicedSentences = 4;
        // Sends a JSON array holding one branch for unit 7 with 4 practiced sentences.
        ProgressApi.submitProgressReport(session, new Gson().toJson(Collections.singletonList(branch)));

        String reply = ProgressApi.fetchProgressReport(session, 0, null);
        // The reply is XML; with strict set to false, elements that SyncResult does not declare
        // are skipped rather than failing the read.
        SyncResult result = new Persister().read(SyncResult.class, reply, false);
        assertEquals(7, result.getUnits().get(0).getId());
        assertEquals(4, result.getUnits().get(0).getBranches().get(0).getPracticedSentences());
    }

    private interface LmsCall {
        void run() throws Exception;
    }

    /**
     * fail throws an AssertionError, which is not an Exception, so it gets past both catch blocks.
     * Any exception other than LmsException is rethrown wrapped in an AssertionError.
     */
    private static void assertLmsError(int code, LmsCall call) {
        try {
            call.run();
            fail("expected LmsException " + code);
        } catch (LmsException e) {
            assertEquals(code, e.getErrorCode());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
