package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The phone book's pages, in the order given. r7 has no child fragment manager, so the pages
 * live in the activity's.
 */
final class PhoneBookPagerAdapter extends FragmentPagerAdapter
{
	final PhoneBookFrargment activity;
	private final ArrayList<Fragment> fragments;

	PhoneBookPagerAdapter(PhoneBookFrargment activity, ArrayList<Fragment> fragments)
	{
		super(activity.getActivity().getSupportFragmentManager());
		this.activity = activity;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int pos)
	{
		return fragments.get(pos);
	}

	@Override
	public int getCount()
	{
		return fragments.size();
	}
}
