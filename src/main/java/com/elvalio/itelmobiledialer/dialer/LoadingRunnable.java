package com.elvalio.itelmobiledialer.dialer;

/**
 * Shows or hides the busy indicator, as the show flag says.
 */
final class LoadingRunnable implements Runnable
{
	final ITelMobileDialerGUI activity;
	boolean show;

	LoadingRunnable(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.setProgressBarIndeterminateVisibility(show);
	}
}
