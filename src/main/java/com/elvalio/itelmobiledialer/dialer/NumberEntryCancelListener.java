package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * When the number entry dialog (103) is cancelled, drops the dialog so that it opens empty next time.
 */
final class NumberEntryCancelListener implements DialogInterface.OnCancelListener
{
  final InviteFriendsActivity activity;

  NumberEntryCancelListener(InviteFriendsActivity a)
  {
    activity = a;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    activity.removeDialog(103);
  }
}
