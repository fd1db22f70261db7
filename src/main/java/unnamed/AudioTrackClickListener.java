/*
 * Handles a tap in the audio-track dialog. It stores the tapped item's value under
 * "selectedAudioTrackStr" and has the player fragment reapply tracks from that preference. It then
 * refreshes the controls' play state and closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.sysavex.canalplay.prod.application.App;

public final class AudioTrackClickListener implements DialogInterface.OnClickListener {

    final ArrayAdapter adapter;
    final PlayerFragment2 playerFragment;

    public AudioTrackClickListener(PlayerFragment2 player, ArrayAdapter arrayAdapter) {
        playerFragment = player;
        adapter = arrayAdapter;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        App.preferencesEditor.putString("selectedAudioTrackStr", ((PlayerFragment2.AudioTrackItem) adapter.getItem(which)).value).commit();
        // false makes selectAudioTrack match the stored label against each track's VF/VOST class,
        // instead of following the profile's VOST flag.
        playerFragment.selectAudioTrack(false);
        if (playerFragment.playerControlsFragment != null) {
            playerFragment.playerControlsFragment.showPlayState();
        }

        dialogInterface.dismiss();

    }

}
