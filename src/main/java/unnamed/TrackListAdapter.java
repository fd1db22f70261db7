/*
 * Lists AudioTrackItem entries in the platform's single-choice row layout and restyles each row's
 * text. The text gets size 20, the inverse primary text color and the item's label in the app's
 * bold/regular font pairing. Row inflation, recycling and the radio check state come from the base
 * ArrayAdapter.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.font.CPlayFont;

public final class TrackListAdapter extends ArrayAdapter<PlayerFragment2.AudioTrackItem> {

    final PlayerFragment2 playerFragment;

    public TrackListAdapter(PlayerFragment2 player, Context context) {
        super(context, android.R.layout.simple_list_item_single_choice);
        playerFragment = player;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        // super.getView inflates or recycles the row and sets its default text from toString,
        // which is then overwritten with the styled label.
        View v = super.getView(position, convertView, parent);
        TextView textView = (TextView) v.findViewById(android.R.id.text1);
        textView.setTextSize(20.0f);
        textView.setTextColor(App.resources.getColor(R.color.cTextColorPrimaryInverse));
        textView.setText(CPlayFont.applyBoldRegularPair(((PlayerFragment2.AudioTrackItem) getItem(position)).label, ""));
        return v;

    }

}
