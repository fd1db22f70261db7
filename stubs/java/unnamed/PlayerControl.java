// Stand-in for the video player library's PlayerControl (not served here): the player as a MediaController control.
package unnamed;

import android.widget.MediaController;

public final class PlayerControl implements MediaController.MediaPlayerControl {

    private final Player player;

    public PlayerControl(Player player) {
        this.player = player;
    }

    @Override
    public void start() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public int getDuration() {
        long duration = player.getDuration();
        return duration < 0 ? 0 : (int) duration;
    }

    @Override
    public int getCurrentPosition() {
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        return (int) (duration < 0 ? position : Math.min(position, duration));
    }

    @Override
    public void seekTo(int positionMs) {
        player.seekTo(positionMs);
    }

    @Override
    public boolean isPlaying() {
        int state = player.getPlaybackState();
        return player.getPlayWhenReady() && (state == 3 || state == 4);
    }

    @Override
    public int getBufferPercentage() {
        return player.getBufferedPercentage();
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Always 0 here, unlike the library's PlayerControl, which throws
        // UnsupportedOperationException.
        return 0;
    }
}
