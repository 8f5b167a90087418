package com.elvalio.itelmobiledialer.dialer;

/**
 * Hides the dial pad's busy indicator.
 */
final class HideRunnable implements Runnable
{
	final ITelMobileDialerGUI activity;

	HideRunnable(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.setLoading(false);
	}
}
