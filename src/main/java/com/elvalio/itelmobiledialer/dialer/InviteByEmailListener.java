/*
 * Dialog button handler that reads an address from the given field and, when the field is not
 * empty, starts an ACTION_SEND intent carrying the app's email subject and body with that address
 * as the only recipient.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

final class InviteByEmailListener implements DialogInterface.OnClickListener
{
  final InviteFriendsActivity activity;
  private final EditText emailField;

  InviteByEmailListener(InviteFriendsActivity a, EditText field)
  {
    activity = a;
    emailField = field;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    String destination = emailField.getText().toString();
    // An empty field sends nothing.
    if (destination.length() != 0)
    {
      // EXTRA_EMAIL takes a String array, so the single address is wrapped in one.
      String[] destinations = {destination};

      Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
      sendEmailIntent.setType("plain/text");
      sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.email_subject));
      sendEmailIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.email_content));
      sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, destinations);
      activity.startActivity(sendEmailIntent);
    }
  }
}
