package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/**
 * Cancel of the operator-code dialog: without a code the dialer cannot work, so the owner leaves.
 */
final class OperatorCodeCancelListener implements DialogInterface.OnCancelListener{
	final SplashScreen activity;
	final ITelMobileDialerGUI dialer;
	OperatorCodeCancelListener(SplashScreen splash) {
		this.activity = splash;
		this.dialer = null;
	}
	OperatorCodeCancelListener(ITelMobileDialerGUI gui) {
		this.activity = null;
		this.dialer = gui;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity != null) {
			activity.finish();
		} else {
			dialer.closeDialer();
		}
	}
}
