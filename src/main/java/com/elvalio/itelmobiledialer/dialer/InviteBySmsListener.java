/*
 * Dialog button handler that, for a non-empty number, asks for an invitation SMS by sending a
 * local broadcast on the dialer GUI action, with the recipient and the message text as extras.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

final class InviteBySmsListener implements DialogInterface.OnClickListener
{
  final InviteFriendsActivity activity;
  private final EditText numberField;

  InviteBySmsListener(InviteFriendsActivity a, EditText field)
  {
    activity = a;
    numberField = field;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    String destination = numberField.getText().toString();
    if (destination.length() != 0)
    {
      String[] destinations = {destination};

      Intent sendSmsIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
      sendSmsIntent.putExtra("sendsms", "");
      sendSmsIntent.putExtra("to1", destinations);
      // Every occurrence of the letters "name" in the SMS text is replaced with the app name; for
      // example, "Call name free" becomes "Call <app name> free".
      sendSmsIntent.putExtra("compose", activity.getString(R.string.sms_content).replaceAll("name", activity.getString(R.string.app_name)));

      // This is a local broadcast, so only receivers registered through LocalBroadcastManager in
      // this process get it.
      LocalBroadcastManager.getInstance(activity).sendBroadcast(sendSmsIntent);
    }
  }
}
