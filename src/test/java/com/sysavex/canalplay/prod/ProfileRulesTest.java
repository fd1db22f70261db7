/*
 * Checks the sign-in SDK's profile rules in two tests. The first seeds ProfilesCache directly and
 * moves the host clock to show fresh and stale reads and clearing. The second signs in and sends
 * PassManager's profile calls to the backend, each through await, which runs the looper until the
 * callback fills an AtomicReference. The server is stopped partway through to reach the fallback
 * cases. After each test the SDK account is signed out and the backend stopped, because the SDK
 * keeps the account in memory between tests.
 */
package com.sysavex.canalplay.prod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import com.sysavex.canalplay.prod.application.App;
import fr.evrenex.cansso.sdkandroid.PassManager;
import fr.evrenex.cansso.sdkandroid.protocol.PassCallbackInterface;
import fr.evrenex.cansso.sdkandroid.response.Profile;
import fr.evrenex.cansso.sdkandroid.response.ProfileResponse;
import fr.evrenex.cansso.sdkandroid.ws.ProfilesCache;

/** The rules the profiles rest on: the SDK's profiles cache, and its API client's answers and errors. */
@RunWith(RobolectricTestRunner.class)
public class ProfileRulesTest {

    /**
     * Two profiles, T1 and T2, so the list reads below expect a size of 2.
     */
    private static final String LIST = "{\"errorCode\":\"PR0\",\"response\":[{\"profileToken\":\"T1\",\"name\":\"A\"},{\"profileToken\":\"T2\",\"name\":\"B\"}]}";

    @After
    public void signOutAndStopBackend() {
        // Signing out comes first; the backend stop that follows does not clear the signed-in
        // account.
        ProfilesTest.signOut();
        BackendServer.stop();
    }

    @Test
    @Config(instrumentedPackages = "fr.evrenex.cansso.sdkandroid.ws") // its clock is the host's, which idleFor moves
    public void cacheGivesFreshAnswersAndStaleOnesOnlyAsFallbackUntilCleared() throws Exception {
        Context context = App.appContext;
        ProfilesCache.setListProfileCache(context, LIST);
        String details = "{\"errorCode\":\"PR0\",\"response\":{\"profileToken\":\"T1\",\"name\":\"A\"}}";
        // The details answer is stored together with its parsed profile; the line below stores an
        // answer whose parsed profile is null, and the T1 lookup still finds "A".
        ProfilesCache.setDetailsProfileCache(context, details, new ProfileResponse<>(details, ProfileResponse.FormatProfileObject(details)));
        // an answer without a profile is not kept
        ProfilesCache.setDetailsProfileCache(context, "{\"errorCode\":\"PR2\"}", new ProfileResponse<Profile>("{\"errorCode\":\"PR2\"}", null));
        // With true only a fresh entry is returned: after the clock moves below, the same call
        // gives null while false still returns the list.
        assertEquals(2, ProfilesCache.getListProfileCache(context, true).getResponse().size());
        assertEquals("A", ProfilesCache.getDetailsProfileCache(context, "T1", true).getResponse().getProfileJson().getString("name"));
        // T2 appears in the list but its details were never stored, so even a stale read finds
        // nothing.
        assertNull(ProfilesCache.getDetailsProfileCache(context, "T2", false));

        // Six minutes moves the host clock past the list's freshness, which ends somewhere before
        // that, as the next two asserts show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertNull(ProfilesCache.getListProfileCache(context, true));
        assertEquals(2, ProfilesCache.getListProfileCache(context, false).getResponse().size());

        // One clear empties both caches, the list and the per-token details.
        ProfilesCache.clearCache(context);
        assertNull(ProfilesCache.getListProfileCache(context, false));
        assertNull(ProfilesCache.getDetailsProfileCache(context, "T1", false));
    }

    @Test
    public void apiClientKeepsGoodAnswersClearsOnChangesAndFallsBackOnNetworkErrors() throws Exception {
        ProfilesTest.signIn();
        Context context = App.appContext;
        // The no-cache call asks the server, yet its answer is written to the cache, as the fresh
        // read two lines below shows.
        ProfileResponse<List<Profile>> list = await(callback -> PassManager.apiGetListProfileNoCache(context, callback));
        assertTrue(list.isSuccess());
        assertEquals(2, list.getResponse().size());
        assertEquals(2, ProfilesCache.getListProfileCache(context, true).getResponse().size());

        // a server error comes back as it is, and leaves the cache alone
        ProfileResponse<Void> unknown = await(callback -> PassManager.apiDeleteProfile(context, "NONE", callback));
        assertFalse(unknown.isSuccess());
        assertEquals("Profil inconnu", unknown.getErrorMessage());
        assertEquals(2, ProfilesCache.getListProfileCache(context, true).getResponse().size());

        // a creation clears the cache; the next list holds the new profile
        ProfileResponse<Profile> created = await(callback -> PassManager.apiCreateProfile(context, new JSONObject().put("name", "C"), callback));
        assertEquals("C", created.getResponse().getProfileJson().getString("name"));
        // The creation emptied the list cache outright: even a stale read now finds nothing.
        assertNull(ProfilesCache.getListProfileCache(context, false));
        assertEquals(3, this.<List<Profile>>await(callback -> PassManager.apiGetListProfileNoCache(context, callback)).getResponse().size());

        // without the server: the list kept, and no answer at all for a change
        BackendServer.stop();
        // With the server down, the list call answers with the 3 profiles kept after the last
        // successful list.
        assertEquals(3, this.<List<Profile>>await(callback -> PassManager.apiGetListProfileNoCache(context, callback)).getResponse().size());
        AtomicReference<ProfileResponse<Void>> none = new AtomicReference<>();
        // none::set is the callback; if it is never called, none stays null.
        PassManager.apiUpdateProfile(context, created.getResponse().getProfileToken(), new JSONObject(), none::set);
        // Twenty rounds give the failed update time to answer; the assert below checks that the
        // callback was never called.
        for (int i = 0; i < 20; i++) Start.settle();
        assertNull(none.get());
    }

    /**
     * A local interface rather than a plain callback type, so a lambda may throw, as
     * JSONObject.put does.
     */
    private interface Call<T> {
        void send(PassCallbackInterface.PassCallBackProfileResponse<T> callback) throws Exception;
    }

    /** Sends the call and runs the looper until its callback answers. */
    private <T> ProfileResponse<T> await(Call<T> call) throws Exception {
        AtomicReference<ProfileResponse<T>> answer = new AtomicReference<>();
        call.send(answer::set);
        // At most 100 settle rounds, stopping as soon as the callback has set the answer.
        for (int i = 0; i < 100 && answer.get() == null; i++) Start.settle();
        // If the call never answers this is null, and the caller's next dereference fails.
        return answer.get();
    }
}
