package com.sysavex.canalplay.prod.activitiesleanback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.sysavex.canalplay.prod.application.App;
import com.sysavex.canalplay.prod.fragmentsleanback.LeanbackDetailFragment;

import unnamed.Content;

/**
 * TV detail page of the item opened from INTENT_PARENT; "image" may carry the poster the
 * opening screen already showed (compressed bytes), used until the detail is loaded.
 */
public class LeanbackDetailActivity extends LeanbackBaseActivity {

    public LeanbackDetailFragment detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailFragment = new LeanbackDetailFragment();
        byte[] image = getIntent().getByteArrayExtra("image");
        if (image != null) {
            Bitmap poster = BitmapFactory.decodeByteArray(image, 0, image.length);
            if (poster != null) {
                detailFragment.posterDrawable = new BitmapDrawable(App.resources, poster);
            }
        }
        showFragment(detailFragment);
        Content content = getParentContent();
        if (content != null) {
            detailFragment.loadItem(content);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open opinion panel; otherwise it leaves the detail.
        if (detailFragment.actionInProgress) {
            detailFragment.revealOpinionsTask.run();
        } else {
            super.onBackPressed();
        }
    }
}
