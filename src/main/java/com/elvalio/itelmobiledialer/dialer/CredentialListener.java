package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog 13 (no credentials), yes: opens the sign-up screen; coming back from it without an
 * account asks again.
 */
final class CredentialListener implements DialogInterface.OnClickListener
{
	final ITelMobileDialerGUI activity;

	CredentialListener(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.startActivityForResult(new Intent(activity, SignupActivity.class), 1);
	}
}
