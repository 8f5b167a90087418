package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

/** Dialog 14 cancelled: nothing is dialed and the number stays in the field. */
final class RouteDismissListener implements DialogInterface.OnCancelListener {
	final ITelMobileDialerGUI activity;
	RouteDismissListener(ITelMobileDialerGUI dialer) {
		this.activity = dialer;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
	}
}
