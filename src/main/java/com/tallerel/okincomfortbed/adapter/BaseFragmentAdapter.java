/*
 * Pager adapter that picks the bed fragment for each page based on a view selection constant. The
 * page count is set separately through setCount, and setViewSelection must be called before the
 * pager asks for pages. Each request creates a new fragment instance.
 */
package com.tallerel.okincomfortbed.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tallerel.okincomfortbed.fragment.BedFourButtonFragment;
import com.tallerel.okincomfortbed.fragment.BedLightFragment;
import com.tallerel.okincomfortbed.fragment.BedMassageFragment;
import com.tallerel.okincomfortbed.fragment.BedMemoryFragment;
import com.tallerel.okincomfortbed.fragment.BedSixButtonFragment;
import com.tallerel.okincomfortbed.fragment.BedSixButtonThreeMotorFragment;
import com.tallerel.okincomfortbed.fragment.BedWaistButtonFragment;
import com.tallerel.okincomfortbed.util.Constants;

/**
 * View pager adapter that picks the bed fragments for the selected view
 * 
 */
public class BaseFragmentAdapter extends FragmentStatePagerAdapter {
	public static final String TAG = BaseFragmentAdapter.class.getSimpleName();

	/**
	 * Starts at 0, so the pager shows no pages until setCount is called with a valid value.
	 */
	private int mCount;
	private String viewSelection;

	public BaseFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// viewSelection must be non-null here, or equals throws a NullPointerException.
		if (this.viewSelection.equals(Constants.VIEW_BEDDING_2)) {
			if (position == 0) {
				return new BedSixButtonFragment();
			} else if (position == 1) {
				return new BedMemoryFragment();
			} else if (position == 2) {
				return new BedMassageFragment();
			} else if (position == 3) {
				return new BedLightFragment();
			}
		} else if (this.viewSelection.equals(Constants.VIEW_BEDDING_3)) {
			if (position == 0) {
				return new BedSixButtonThreeMotorFragment();
			} else if (position == 1) {
				return new BedMemoryFragment();
			} else if (position == 2) {
				return new BedMassageFragment();
			} else if (position == 3) {
				return new BedLightFragment();
			}
		} else if (this.viewSelection.equals(Constants.VIEW_BEDDING_4)) {
			// Bedding 4 has five pages (four-button, waist, memory, massage, light). Bedding 2 and
			// 3 have four each and differ only in their first page.
			if (position == 0) {
				return new BedFourButtonFragment();
			} else if (position == 1) {
				return new BedWaistButtonFragment();
			} else if (position == 2) {
				return new BedMemoryFragment();
			} else if (position == 3) {
				return new BedMassageFragment();
			} else if (position == 4) {
				return new BedLightFragment();
			}
		}
		// Fallback for an unknown selection or an out-of-range position; for example, position 4
		// under VIEW_BEDDING_2 returns the six-button fragment.
		return new BedSixButtonFragment();
	}

	@Override
	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		// Counts outside 1 to 10 are ignored and the previous count is kept; for example,
		// setCount(0) changes nothing and does not refresh the pager.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

	/**
	 * Does not notify the pager; a later valid setCount call triggers the refresh.
	 */
	public void setViewSelection(String viewSelection) {
		this.viewSelection = viewSelection;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Pages have no titles.
		return "";
	}

}
