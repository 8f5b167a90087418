package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * When the Cancel button of the e-mail entry dialog (104) is pressed, drops the dialog so that it opens empty next time.
 */
final class EmailEntryCancelListener implements DialogInterface.OnClickListener
{
  final InviteFriendsActivity activity;

  EmailEntryCancelListener(InviteFriendsActivity a)
  {
    activity = a;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    activity.removeDialog(104);
  }
}
