/*
 * Handles the connect button by starting the system wireless settings screen; nothing else on the
 * dial pad changes.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Dialog 12 (no network), connect: opens the phone's network settings.
 */
final class ConnectListener implements DialogInterface.OnClickListener
{
	final ITelMobileDialerGUI activity;

	ConnectListener(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
