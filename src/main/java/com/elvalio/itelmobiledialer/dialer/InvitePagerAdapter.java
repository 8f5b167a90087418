/*
 * Feeds the invite pager: getCount reports one page, and getItem builds a new
 * InviteFriendsFragment for any position; the activity reference is only stored.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The invite screen's single page: the contact list of InviteFriendsFragment.
 */
final class InvitePagerAdapter extends FragmentPagerAdapter
{
  final InviteFriendsActivity activity;

  InvitePagerAdapter(InviteFriendsActivity a, FragmentManager fm)
  {
    super(fm);
    activity = a;
  }

  @Override
  public final Fragment getItem(int position)
  {
    // FragmentPagerAdapter calls getItem only when the page's fragment is not already held by the
    // fragment manager.
    return new InviteFriendsFragment();
  }

  @Override
  public final int getCount()
  {
    return 1;
  }
}
