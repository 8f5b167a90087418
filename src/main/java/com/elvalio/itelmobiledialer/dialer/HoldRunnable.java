package com.elvalio.itelmobiledialer.dialer;

/**
 * Asks RootActivity to refresh the account.
 */
final class HoldRunnable implements Runnable
{
	final ITelMobileDialerGUI activity;

	HoldRunnable(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.refreshRoot();
	}
}
