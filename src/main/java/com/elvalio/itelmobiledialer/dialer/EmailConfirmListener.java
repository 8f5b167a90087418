package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Yes of dialog 102: e-mails the invite to the ticked contacts.
 */
final class EmailConfirmListener implements DialogInterface.OnClickListener
{
  final InviteFriendsActivity activity;

  EmailConfirmListener(InviteFriendsActivity a)
  {
    activity = a;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    activity.sendEmailInvites(activity.selectedIds);
  }
}
