/*
 * Holds an InviteFriendsActivity and some text, and when run sets that text on the activity's info
 * TextView; the view is looked up by id at run time.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

final class InviteInfoUpdater implements Runnable
{
  final InviteFriendsActivity activity;
  private final CharSequence text;

  InviteInfoUpdater(InviteFriendsActivity a, CharSequence html)
  {
    activity = a;
    text = html;
  }

  @Override
  public final void run()
  {
    ((TextView) activity.findViewById(R.id.info)).setText(text);
  }
}
