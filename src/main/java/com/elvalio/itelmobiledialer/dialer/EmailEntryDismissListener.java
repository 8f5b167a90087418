package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * When the e-mail entry dialog (104) is cancelled, drops the dialog so that it opens empty next time.
 */
final class EmailEntryDismissListener implements DialogInterface.OnCancelListener
{
  final InviteFriendsActivity activity;

  EmailEntryDismissListener(InviteFriendsActivity a)
  {
    activity = a;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    activity.removeDialog(104);
  }
}
