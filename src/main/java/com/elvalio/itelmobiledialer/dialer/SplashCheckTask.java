package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.settings.SettingsStore;

/**
 * Without a stored operator code the splash asks for one (dialog 100); with one it goes on to
 * the main screen.
 */
final class SplashCheckTask implements Runnable
{
	final SplashScreen activity;

	SplashCheckTask(SplashScreen activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if(SettingsStore.getInstance(activity).getOperatorCode().length()==0)
			activity.showDialog(100);
		else
			activity.splashTask.run();
	}
}
