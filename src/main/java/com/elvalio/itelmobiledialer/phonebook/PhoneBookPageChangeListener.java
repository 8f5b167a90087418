/*
 * Keeps the two tab indicators in step with the pager and passes each selected page on to the
 * phone book fragment; scroll events are ignored.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Moves the tab indicators with the pager (contacts 0, favourites 1) and tells the fragment.
 */
final class PhoneBookPageChangeListener implements ViewPager.OnPageChangeListener
{
	final PhoneBookFrargment activity;

	PhoneBookPageChangeListener(PhoneBookFrargment activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int pos)
	{
		// One indicator shows for page 0 or 1; any other position hides both.
		activity.contactsIndicator.setVisibility(pos == 0 ? View.VISIBLE : View.INVISIBLE);
		activity.favouritesIndicator.setVisibility(pos == 1 ? View.VISIBLE : View.INVISIBLE);
		activity.onPageSelected(pos);
	}

	@Override
	public void onPageScrolled(int pos, float offset, int offsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
}
