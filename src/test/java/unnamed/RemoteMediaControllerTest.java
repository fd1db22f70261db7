package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.Status;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remote controller's rules: the media commands it sends, how their replies end them, and the position it reckons from the status. */
@RunWith(RobolectricTestRunner.class)
public class RemoteMediaControllerTest {
    /**
     * Every message the controller sent, parsed back to JSON, oldest first; the test reads the
     * last one.
     */
    private final List<JSONObject> sent = new ArrayList<JSONObject>();
    /**
     * The status code each send ends with; at 0 the request stays open until a reply or abort ends
     * it.
     */
    private int sendCode;

    @Test
    public void commandsRepliesAndThePositionMovingOnFromTheStatus() throws Exception {
        RemoteMediaController controller = connected();
        // no status yet: idle, at 0, and a command that needs the media session ends in error
        assertEquals(1, controller.getPlayerState());
        assertEquals(8, result(controller.executeRequest(new SeekRequest(controller, controller.client, 1000L))));

        controller.onMessageReceived(status(0, "PLAYING", 10.0));
        // The status's 10.0 s reads as 10000 ms.
        assertEquals(10000L, controller.getApproximateStreamPosition());
        // While playing, 3000 ms on the looper clock moves the position to 10000 + 3000 = 13000.
        idle(3000);
        assertEquals(13000L, controller.getApproximateStreamPosition());
        // Another 20000 ms would give 33000, but the position stops at the 20 s duration.
        idle(20000);
        assertEquals(20000L, controller.getStreamDuration());
        assertEquals(20000L, controller.getApproximateStreamPosition());

        // playing toggles to pause; the status that answers it ends the request
        controller.onMessageReceived(status(0, "PLAYING", 10.0));
        // From PLAYING this sends PAUSE, with session id 7 taken from the last status.
        controller.togglePlayback();
        JSONObject pause = sent.get(sent.size() - 1);
        assertEquals("PAUSE", pause.getString("type"));
        assertEquals(7L, pause.getLong("mediaSessionId"));
        // A status carrying the pause's requestId is the reply that ends that request.
        controller.onMessageReceived(status(pause.getLong("requestId"), "PAUSED", 10.0));
        // Paused, the position stays at 10000 after 3000 ms.
        idle(3000);
        assertEquals(10000L, controller.getApproximateStreamPosition());
        controller.togglePlayback();
        assertEquals("PLAY", sent.get(sent.size() - 1).getString("type"));

        // a seek goes in seconds; the receiver's error reply ends it with 2100
        RemoteMediaController.PendingRequest seek = controller.executeRequest(new SeekRequest(controller, controller.client, 60000L));
        JSONObject command = sent.get(sent.size() - 1);
        // 60000 ms goes out as exactly 60.0 s.
        assertEquals(60.0, command.getDouble("currentTime"), 0.0);
        controller.onMessageReceived(new JSONObject().put("type", "INVALID_REQUEST").put("requestId", command.getLong("requestId")).toString());
        assertEquals(2100, result(seek));

        // a message the client failed to send ends its request with the send's status
        sendCode = 7;
        // A failed send ends the request with the send's own code, 7, without waiting for a reply.
        assertEquals(7, result(controller.executeRequest(new StatusRequest(controller, controller.client))));

        // a request still waiting when the client goes is aborted, and the status is forgotten
        sendCode = 0;
        RemoteMediaController.PendingRequest waiting = controller.executeRequest(new StatusRequest(controller, controller.client));
        assertEquals("GET_STATUS", sent.get(sent.size() - 1).getString("type"));
        // Dropping the client aborts the waiting request with 2103 and puts the state back to
        // idle.
        controller.setClient(null);
        assertEquals(2103, result(waiting));
        assertEquals(1, controller.getPlayerState());
        // With no client, a command throws instead of returning a request.
        try {
            controller.togglePlayback();
            fail("no connection");
        } catch (IllegalStateException expected) {
        }
    }

    /** A controller on a connected client whose messages are kept in sent, each send ending with sendCode. */
    private RemoteMediaController connected() throws Exception {
        // Records each message; text that is not JSON fails the test at once.
        CastPlayer.Messaging messaging = new CastPlayer.Messaging() {
            @Override
            public PendingResult<Status> sendMessage(SmartLockApiClient client, String namespace, String message) {
                try {
                    sent.add(new JSONObject(message));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return PendingResult.of(new Status(sendCode));
            }

            @Override
            public void setMessageCallback(SmartLockApiClient client, String namespace, CastPlayer.MessageCallback callback) {
            }

            @Override
            public void removeMessageCallback(SmartLockApiClient client, String namespace) {
            }
        };
        // The client's one API, on a connection whose disconnect does nothing.
        Api api = new Api(CastPlayer.CLIENT_KEY, (context, options, owner) -> new ServiceApi.Connection() {
            @Override
            public void disconnect() {
            }
        });
        SmartLockApiClient client = new SmartLockApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(api, null).build();
        client.connect();
        // Runs what connect posted to the main looper before the controller gets the client.
        shadowOf(Looper.getMainLooper()).idle();
        RemoteMediaController controller = new RemoteMediaController(new MediaChannel(), messaging);
        controller.setClient(client);
        return controller;
    }

    /** A media status of session 7 (20 s long) in the given state and position, answering the given request. */
    private static String status(long requestId, String state, double position) throws Exception {
        // The 20.0 s duration is what getStreamDuration gives back as 20000 ms.
        JSONObject media = new JSONObject().put("contentId", "f01").put("streamType", "BUFFERED").put("duration", 20.0);
        return new JSONObject().put("type", "MEDIA_STATUS").put("requestId", requestId).put("status", new JSONArray().put(new JSONObject()
                .put("mediaSessionId", 7).put("playerState", state).put("currentTime", position).put("media", media))).toString();
    }

    private static int result(RemoteMediaController.PendingRequest request) {
        // Stays -1 if no result was delivered, so a request that never ended reads as -1.
        final int[] code = {-1};
        request.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(CredentialResult result) {
                code[0] = result.getStatus().i;
            }
        });
        // Results arrive through the main looper, so they are read only after it has run.
        shadowOf(Looper.getMainLooper()).idle();
        return code[0];
    }

    private static void idle(long ms) {
        // Moves the looper's clock on by ms and runs what fell due; the positions asserted above
        // follow this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
