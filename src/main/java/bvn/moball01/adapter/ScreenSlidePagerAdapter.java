/*
 * Supplies a pager with a fixed number of pages, creating a MainPagerFragment for each position
 * and passing it the parent string given at construction.
 */
package bvn.moball01.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import bvn.moball01.fragments.MainPagerFragment;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

	private int numberOfPages = 0;
	private String parent;

	public ScreenSlidePagerAdapter(FragmentManager fm, int _numberOfPages,
			String _parent) {
		super(fm);
		System.out.println("numberOfPages " + numberOfPages);
		numberOfPages = _numberOfPages;
		parent = _parent;
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is built for each request; the state adapter destroys and recreates
		// fragments as pages move out of range.
		return MainPagerFragment.create(position, parent);
	}

	@Override
	public int getCount() {
		return numberOfPages;
	}

}
