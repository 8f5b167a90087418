package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Dialog 13 cancelled: it closes like its no button, leaving the dial pad as it is.
 */
final class CredentialDismissListener implements DialogInterface.OnCancelListener
{
	final ITelMobileDialerGUI activity;

	CredentialDismissListener(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// The dialog is already closing; the dial pad stays as it is.
	}
}
