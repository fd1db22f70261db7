/*
 * Renders a five-star rating and a note-type label into an existing view. bindRating hides the
 * whole view for ratings under 0.5. Otherwise it shows the view, sets the label with an Allociné
 * prefix removed, makes all five star images visible and picks a filled, half-filled or empty
 * drawable for each in half-point steps.
 */
package unnamed;

import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.canalplay.prod.R;
import com.sysavex.canalplay.prod.font.CPlayFont;

import java.util.ArrayList;
import java.util.List;

public final class StarRatingBinder {
    //  Enable vector drawables on older versions of the platform.
    static {
        // Runs once, when the class is loaded, so the setting is already in place before the first
        // bindRating call sets any ic_star drawable.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Keeps no state, so every call recomputes the label and stars from its arguments and the same
     * view can be bound again. The view passed in must contain noteType and star_0 to star_4.
     */
    public static void bindRating(View starRatingView, float pRatingStar, String pNoteTypeTitle) {
        // Set before the rating check, so the view is clickable even when the branch below hides
        // it.
        starRatingView.setClickable(true);

        // Under 0.5 only the view's visibility changes and the label and stars keep their old
        // content. With deviceType 4 the view becomes INVISIBLE and keeps its layout space;
        // otherwise GONE collapses it. A NaN rating fails this comparison and every range below,
        // so the view is shown with no star image changed.
        if (pRatingStar < 0.5) {
            if (DeviceUtils.deviceType == 4) {
                starRatingView.setVisibility(View.INVISIBLE);
            } else {
                starRatingView.setVisibility(View.GONE);
            }
        } else {
            starRatingView.setVisibility(View.VISIBLE);

            //  Note type title without the Allociné prefix.
            TextView txtNoteType = (TextView) starRatingView.findViewById(R.id.noteType);
            txtNoteType.setTypeface(CPlayFont.fontLight);

            // isEmpty also covers null, so a null title goes straight to setText. Each replace
            // removes every occurrence of one casing: capitalised, lowercase, then the form built
            // with toUpperCase. For example, "Allociné Presse" becomes "Presse". The trailing
            // space is part of each pattern, so a bare "Allociné" stays.
            if (!TextUtils.isEmpty(pNoteTypeTitle)) {
                pNoteTypeTitle = pNoteTypeTitle.replace("Allociné ", "");
                pNoteTypeTitle = pNoteTypeTitle.replace("allociné ", "");
                pNoteTypeTitle = pNoteTypeTitle.replace("allociné ".toUpperCase(), "");
            }

            txtNoteType.setText(pNoteTypeTitle);

            //  Change for full width and half stars depends on ratings.
            List<ImageView> layers = new ArrayList<ImageView>();
            // List position is fill order: star_0 is filled first and star_4 last.
            layers.add((ImageView) starRatingView.findViewById(R.id.star_0));
            layers.add((ImageView) starRatingView.findViewById(R.id.star_1));
            layers.add((ImageView) starRatingView.findViewById(R.id.star_2));
            layers.add((ImageView) starRatingView.findViewById(R.id.star_3));
            layers.add((ImageView) starRatingView.findViewById(R.id.star_4));

            // All five stars are made visible on every bind, whatever visibility they had before.
            layers.get(0).setVisibility(View.VISIBLE);
            layers.get(1).setVisibility(View.VISIBLE);
            layers.get(2).setVisibility(View.VISIBLE);
            layers.get(3).setVisibility(View.VISIBLE);
            layers.get(4).setVisibility(View.VISIBLE);

            starRatingView.setVisibility(View.VISIBLE);

            if (pRatingStar >= 0 && pRatingStar < 0.5) {
                layers.get(0).setImageResource(R.drawable.ic_star_empty);
                layers.get(1).setImageResource(R.drawable.ic_star_empty);
                layers.get(2).setImageResource(R.drawable.ic_star_empty);
                layers.get(3).setImageResource(R.drawable.ic_star_empty);
                layers.get(4).setImageResource(R.drawable.ic_star_empty);

            } else if (pRatingStar >= 0.5 && pRatingStar < 1) {
                layers.get(0).setImageResource(R.drawable.ic_star_half_filled);
                layers.get(1).setImageResource(R.drawable.ic_star_empty);
                layers.get(2).setImageResource(R.drawable.ic_star_empty);
                layers.get(3).setImageResource(R.drawable.ic_star_empty);
                layers.get(4).setImageResource(R.drawable.ic_star_empty);

            } else if (pRatingStar >= 1 && pRatingStar < 1.5) {
                layers.get(0).setImageResource(R.drawable.ic_star_filled);
                layers.get(1).setImageResource(R.drawable.ic_star_empty);
                layers.get(2).setImageResource(R.drawable.ic_star_empty);
                layers.get(3).setImageResource(R.drawable.ic_star_empty);
                layers.get(4).setImageResource(R.drawable.ic_star_empty);

            } else if (pRatingStar >= 1.5 && pRatingStar < 2) {
                layers.get(0).setImageResource(R.drawable.ic_star_filled);
                layers.get(1).setImageResource(R.drawable.ic_star_half_filled);
                layers.get(2).setImageResource(R.drawable.ic_star_empty);
                layers.get(3).setImageResource(R.drawable.ic_star_empty);
                layers.get(4).setImageResource(R.drawable.ic_star_empty);

            } else if (pRatingStar >= 2 && pRatingStar < 2.5) {
                layers.get(0).setImageResource(R.drawable.ic_star_filled);
                layers.get(1).setImageResource(R.drawable.ic_star_filled);
                layers.get(2).setImageResource(R.drawable.ic_star_empty);
                layers.get(3).setImageResource(R.drawable.ic_star_empty);
                layers.get(4).setImageResource(R.drawable.ic_star_empty);

            } else if (pRatingStar >= 2.5 && pRatingStar < 3) {
                layers.get(0).setImageResource(R.drawable.ic_star_filled);
                layers.get(1).setImageResource(R.drawable.ic_star_filled);
                layers.get(2).setImageResource(R.drawable.ic_star_half_filled);
                layers.get(3).setImageResource(R.drawable.ic_star_empty);
                layers.get(4).setImageResource(R.drawable.ic_star_empty);

            } else if (pRatingStar >= 3 && pRatingStar < 3.5) {
                layers.get(0).setImageResource(R.drawable.ic_star_filled);
                layers.get(1).setImageResource(R.drawable.ic_star_filled);
                layers.get(2).setImageResource(R.drawable.ic_star_filled);
                layers.get(3).setImageResource(R.drawable.ic_star_empty);
                layers.get(4).setImageResource(R.drawable.ic_star_empty);

            } else if (pRatingStar >= 3.5 && pRatingStar < 4) {
                layers.get(0).setImageResource(R.drawable.ic_star_filled);
                layers.get(1).setImageResource(R.drawable.ic_star_filled);
                layers.get(2).setImageResource(R.drawable.ic_star_filled);
                layers.get(3).setImageResource(R.drawable.ic_star_half_filled);
                layers.get(4).setImageResource(R.drawable.ic_star_empty);

            } else if (pRatingStar >= 4 && pRatingStar < 4.5) {
                layers.get(0).setImageResource(R.drawable.ic_star_filled);
                layers.get(1).setImageResource(R.drawable.ic_star_filled);
                layers.get(2).setImageResource(R.drawable.ic_star_filled);
                layers.get(3).setImageResource(R.drawable.ic_star_filled);
                layers.get(4).setImageResource(R.drawable.ic_star_empty);

            } else if (pRatingStar >= 4.5 && pRatingStar < 5) {
                layers.get(0).setImageResource(R.drawable.ic_star_filled);
                layers.get(1).setImageResource(R.drawable.ic_star_filled);
                layers.get(2).setImageResource(R.drawable.ic_star_filled);
                layers.get(3).setImageResource(R.drawable.ic_star_filled);
                layers.get(4).setImageResource(R.drawable.ic_star_half_filled);

            } else if (pRatingStar >= 5) {
                layers.get(0).setImageResource(R.drawable.ic_star_filled);
                layers.get(1).setImageResource(R.drawable.ic_star_filled);
                layers.get(2).setImageResource(R.drawable.ic_star_filled);
                layers.get(3).setImageResource(R.drawable.ic_star_filled);
                layers.get(4).setImageResource(R.drawable.ic_star_filled);
            }
        }
    }
}
