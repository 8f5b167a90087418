package com.elvalio.itelmobiledialer.dialer;

/**
 * Shows the operator title (pendingTitle) on the info bar.
 */
final class TitleRunnable implements Runnable
{
	final ITelMobileDialerGUI activity;

	TitleRunnable(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.operatorView.setText(activity.pendingTitle);
		// The parent keeps the title, so RootActivity.getTitleText gives it back later.
		activity.getParent().setTitle(activity.pendingTitle);
	}
}
