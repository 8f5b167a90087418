/*
 * Handles the yes button by calling closeDialer on the dial pad; the button index is not used.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Dialog 7, yes: the app exits.
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener
{
	final ITelMobileDialerGUI activity;

	ExitConfirmListener(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.closeDialer();
	}
}
