/*
 * Checks the sign-in SDK's rules under Robolectric, each test on the shared application context:
 * starting the SDK with a config that differs only by platform, reading server JSON into response
 * objects, how stored auth responses change whether the user is identified, the online check for a
 * mobile network type, and what a login that can't reach its server hands its callback. Tests
 * needing a started SDK start it on ILEX first, the platform the first test shows starting; the
 * login test then settles the looper until its callback has answered.
 */
package fr.evrenex.cansso.sdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.sysavex.canalplay.prod.Start;
import fr.evrenex.cansso.sdkandroid.response.AuthResponse;
import fr.evrenex.cansso.sdkandroid.response.VersionResponse;
import fr.evrenex.cansso.sdkandroid.util.SdkUtils;

/** The rules sign-in rests on: settings by environment, pass:// links, the servers' answers, error codes, an unreachable server. */
@RunWith(RobolectricTestRunner.class)
public class PassRulesTest {

    /**
     * Successful sign-in answer: errorCode 0 under the "response" root, with a pass id, a token
     * and account id 7, which the response test reads back.
     */
    private static final String ACCOUNT = "{\"response\":{\"errorCode\":0,\"passId\":\"P1\",\"passToken\":\"T1\",\"userData\":{\"accountId\":7,\"email\":\"a@b.c\"}}}";

    /**
     * Every setting but the platform is fixed, so each result depends on the platform alone.
     */
    private static PassSdkConfig config(Context context, PassSdkConfig.Platform platform) {
        return new PassSdkConfig.Builder(context).setCertificateName("client.p12").setCertificatePassword("none")
                .setPlatform(platform).setApplicationType(PassSdkConfig.AppType.CANALPLAY)
                .setOmnitureChannelforPhone("p").setOmnitureChannelForTablet("t").setMediaPhone("m").setMediaTablet("m")
                .setVect("v").setPortailId(8).build();
    }

    @Test
    public void settingsFollowThePlatformAndTheCertificateGuardsEveryPlatformButIlex() {
        Context context = RuntimeEnvironment.getApplication();
        // without the client certificate the SSL context can't be made: the start fails on PROD
        assertEquals(PassManager.SdkStartResponse.KO_SYSTEM_NOT_AVAILABLE, PassManager.passSdkStart(context, config(context, PassSdkConfig.Platform.PROD), null));
        // The same config, missing certificate and all, starts on ILEX, anonymously.
        assertEquals(PassManager.SdkStartResponse.OK_ANONYMOUS, PassManager.passSdkStart(context, config(context, PassSdkConfig.Platform.ILEX), null));
        // an environment without its own key falls back to PROD's; the version is "major.0minor"
        assertEquals("http://127.0.0.1:8765/pass", PassSdkConfig.AppType.CANALPLAY.getBaseUrl(context));
        // The D8 app type yields null for this context, unlike CANALPLAY.
        assertNull(PassSdkConfig.AppType.D8.getBaseUrl(context));
        assertEquals("3.05", SdkUtils.getVersionForWebviews(context));
        // A pass link must name its host in full after the scheme: a prefix doesn't match, nor
        // does a bare scheme.
        assertTrue(SdkUtils.isPassLink("authenticationOk", "pass://authenticationOk"));
        assertFalse(SdkUtils.isPassLink("authentication", "pass://authenticationOk"));
        assertFalse(SdkUtils.isPassLink("alert", "pass:"));
    }

    @Test
    public void responsesAreReadUnderTheirRootAndErrorsAreCodes() {
        // Fields are read under the "response" root object.
        AuthResponse ok = new AuthResponse(ACCOUNT);
        assertTrue(ok.isSuccess());
        assertEquals(7, ok.getUserData().getAccountId());
        // Without that root the code isn't read and stays -1.
        assertEquals(-1, new AuthResponse("{\"errorCode\":0}").getErrorCode());
        // A non-zero code with an informational message still counts as success.
        assertTrue(new AuthResponse("{\"response\":{\"errorCode\":5,\"errorMessage\":\"Info : mail\"}}").isSuccess());
        // Text that isn't JSON gives an SDK error instead of throwing.
        assertNotNull(new AuthResponse("<html>").getSdkError());
        // Version answers use an "info" root instead.
        assertEquals("1.2", new VersionResponse("{\"info\":{\"version\":\"1.2\"}}").getVersion());
        assertEquals("AUTHENTICATION_OK", SdkUtils.getResultCodeStr(2058));
    }

    @Test
    public void aListedErrorCodeSignsTheUserOutAnOtherKeepsHim() {
        Context context = RuntimeEnvironment.getApplication();
        PassManager.passSdkStart(context, config(context, PassSdkConfig.Platform.ILEX), null);
        assertTrue(PassManager.setAuthResponse(context, new AuthResponse(ACCOUNT)));
        // A failing answer returns false, but code 1 keeps the user identified.
        assertFalse(PassManager.setAuthResponse(context, new AuthResponse("{\"response\":{\"errorCode\":1,\"errorMessage\":\"x\"}}")));
        assertTrue(PassManager.isIdentified(context));
        // Code 13, by contrast, signs him out.
        assertFalse(PassManager.setAuthResponse(context, new AuthResponse("{\"response\":{\"errorCode\":13,\"errorMessage\":\"x\"}}")));
        assertFalse(PassManager.isIdentified(context));
    }

    @Test
    public void aDeviceOnA5gMobileNetworkCountsAsOnline() {
        Context context = RuntimeEnvironment.getApplication();
        // HostApp sets LTE for every test; here NR, the 5G type, must count as online too.
        Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        assertTrue(SdkUtils.isOnline(context));
    }

    @Test
    public void aSignInThatCannotReachTheServerTellsTheCallerItFailed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PassManager.passSdkStart(context, config(context, PassSdkConfig.Platform.ILEX), null);
        // A one-slot array lets the lambda store the answer, since a lambda captures only
        // effectively final locals.
        final AuthResponse[] answer = new AuthResponse[1];
        PassManager.apiLogin(context, "a@b.c", "x", response -> answer[0] = response);
        // Up to 100 settles, stopping as soon as the callback has run.
        for (int i = 0; i < 100 && answer[0] == null; i++) Start.settle();
        assertNotNull(answer[0].getSdkError());
        assertFalse(answer[0].isSuccess());
    }
}
