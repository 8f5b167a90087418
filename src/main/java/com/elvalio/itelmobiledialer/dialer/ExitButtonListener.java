/*
 * Handles the exit button by calling closeDialer on the dial pad; the button index is not used.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Dialog 12 (no network), exit: the app exits.
 */
final class ExitButtonListener implements DialogInterface.OnClickListener
{
	final ITelMobileDialerGUI activity;

	ExitButtonListener(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.closeDialer();
	}
}
