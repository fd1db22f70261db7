// Stand-in for the services library's remote media player (renamed; not served here): receives the device's media-channel messages.
package unnamed;

public class CastMediaPlayer implements CastPlayer.MessageListener {
    /** The media channel; its namespace is where the device's media messages arrive. */
    public final MediaChannel controlChannel = new MediaChannel();

    public CastMediaPlayer() {
    }

    @Override
    public void onMessageReceived(String message) {
        controlChannel.onMessageReceived(message);
    }
}
