package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Pages come from the shared fragment vector, and titles are kept in a parallel list.
 */
public final class TabPagerAdapter extends FragmentStatePagerAdapter {

	public Vector<Fragment> fragments = new Vector<Fragment>();
	public final ArrayList<String> titles = new ArrayList<String>();

	/**
	 * @param fm The fragment manager
	 * @param fragments The fragment list
	 */
	public TabPagerAdapter(FragmentManager fm, Vector<Fragment> fragments) {
		super(fm);
		// The caller's vector is stored as is, so changes on either side are shared.
		this.fragments = fragments;
	}

	/**
	 * Adds a new tab to the adapter.
	 * @param fragment - A fragment instance.
	 * @param title - A title to display in a tab.
	 */
	public final void addTab(Fragment fragment, String title) {
		this.fragments.add(fragment);
		this.titles.add(title);
	}

	@Override
	public final Fragment getItem(int i) {
		return this.fragments.get(i);
	}

	@Override
	public final CharSequence getPageTitle(int position) {

		String text = null;
		
		try{
			// A page with no matching title falls back to its index as text.
			text = this.titles.get(position);
        }catch (Exception e) { 
        	text= String.valueOf(position); 
        } 
		return text;
	}
	

	/**
	 * @return Returns the size
	 */
	@Override
	public final int getCount() {
		// The page count follows the fragments alone, not the titles.
		return this.fragments.size();
	}

}
