package com.elvalio.itelmobiledialer.dialer;

/**
 * Shows the registration status (pendingStatus) on the info bar.
 */
final class StatusRunnable implements Runnable
{
	final ITelMobileDialerGUI activity;

	StatusRunnable(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.statusView.setText(activity.pendingStatus);
	}
}
