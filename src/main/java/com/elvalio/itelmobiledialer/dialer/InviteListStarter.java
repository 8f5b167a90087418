package com.elvalio.itelmobiledialer.dialer;

/**
 * Starts loading the invite list once the fragment's views are set up.
 */
final class InviteListStarter implements Runnable
{
  final InviteFriendsFragment fragment;

  InviteListStarter(InviteFriendsFragment f)
  {
    fragment = f;
  }

  @Override
  public final void run()
  {
    fragment.getLoaderManager().initLoader(0, null, fragment);
  }
}
