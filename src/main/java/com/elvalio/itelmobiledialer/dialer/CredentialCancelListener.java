package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Dialog 13 (no credentials), no: the dialog closes and the dial pad stays without an account.
 */
final class CredentialCancelListener implements DialogInterface.OnClickListener
{
	final ITelMobileDialerGUI activity;

	CredentialCancelListener(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
