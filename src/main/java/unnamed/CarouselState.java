package unnamed;

import android.support.v4.app.Fragment;

import java.util.Vector;

/**
 * State of one carousel row, kept by adapter position so that its pages and the page shown
 * survive the recycling of the row's holder.
 */
public final class CarouselState {
    public TabPagerAdapter adapter;
    public Vector<Fragment> fragments;
    /**
     * Index of the page to show again when the row's holder is rebound.
     */
    public int currentPage;
    public boolean singlePage;
}
