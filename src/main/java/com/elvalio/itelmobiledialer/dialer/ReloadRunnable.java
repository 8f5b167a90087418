package com.elvalio.itelmobiledialer.dialer;

/**
 * Held by the dial pad, which never runs it.
 */
final class ReloadRunnable
{
	final ITelMobileDialerGUI activity;

	ReloadRunnable(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}
}
