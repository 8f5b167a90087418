package com.elvalio.itelmobiledialer.dialer;

/**
 * Held by the dial pad, which never runs it.
 */
final class RefreshRunnable
{
	final ITelMobileDialerGUI activity;

	RefreshRunnable(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}
}
