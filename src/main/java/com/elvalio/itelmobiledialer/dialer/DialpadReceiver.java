package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The engine's answers to the dial pad (com.elvalio.dialer.dialpad_intent_filter): title, status,
 * balance, registration flag, rate, the dialog to show, and a call to start.
 */
final class DialpadReceiver extends BroadcastReceiver
{
	final ITelMobileDialerGUI activity;

	DialpadReceiver(ITelMobileDialerGUI activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
		if(extras==null)
			return;
		if(extras.containsKey("title"))
			activity.postTitle(extras.getString("title"));
		if(extras.containsKey("status"))
			activity.postStatus(extras.getString("status"));
		if(extras.containsKey("balance"))
			activity.refreshBalance();
		if(extras.containsKey("registered"))
			activity.setNetworkFlag(extras.getBoolean("registered"));
		if(extras.containsKey("rate"))
			activity.updateRate(extras.getString("rate"));
		if(extras.containsKey("dialog"))
			activity.showDialog(extras.getInt("dialog"));
		if(extras.containsKey("startcall"))
		{
			// The number goes into the field first, where the route dialog (14) reads it.
			activity.setDialedText(extras.getString("startcall"));
			activity.placeCall(extras.getString("startcall"));
		}
	}
}
