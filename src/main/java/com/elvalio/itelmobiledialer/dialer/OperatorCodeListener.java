package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.settings.SettingsStore;

/**
 * OK of the operator-code dialog of SplashScreen (id 100) and of the dial pad (id 3): stores the
 * code and restarts the SIP provider with it.
 */
final class OperatorCodeListener implements DialogInterface.OnClickListener{
	final SplashScreen activity;
	final ITelMobileDialerGUI dialer;
	final EditText input;
	OperatorCodeListener(SplashScreen splash, EditText input) {
		this.activity = splash;
		this.dialer = null;
		this.input = input;
	}
	OperatorCodeListener(ITelMobileDialerGUI gui, EditText input) {
		this.activity = null;
		this.dialer = gui;
		this.input = input;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SettingsStore.getInstance(input.getContext()).setOperatorCode(input.getText().toString());
		if (activity != null) {
			activity.restartSipProvider();
			// The splash check runs again and now finds the code.
			activity.postTask();
		} else {
			Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
			intent.putExtra("restart_sip_provider", "");
			LocalBroadcastManager.getInstance(dialer).sendBroadcast(intent);
		}
	}
}
