/*
 * Finishes its SplashScreen when an intent carries an "exit" extra. RootActivity.exitApplication
 * sends one with an empty value; only the extra's presence is checked.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "splash_intent" with "exit" closes the splash.
 */
final class SplashReceiver extends BroadcastReceiver
{
	final SplashScreen activity;

	SplashReceiver(SplashScreen activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if(intent.hasExtra("exit"))
			activity.finish();
	}
}
