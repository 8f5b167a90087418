package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;

/**
 * The end of the splash: opens the main screen and closes the splash.
 */
final class SplashTask implements Runnable
{
	final SplashScreen activity;

	SplashTask(SplashScreen activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.startActivity(new Intent(activity, RootActivity.class));
		activity.finish();
	}
}
