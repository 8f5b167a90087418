/*
 * Dialog button that dials the dial pad's current number with action 1, which
 * RootActivity.startCall documents as the VoIP call.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class VoipRouteListener implements DialogInterface.OnClickListener {
	final ITelMobileDialerGUI activity;
	VoipRouteListener(ITelMobileDialerGUI dialer) {
		this.activity = dialer;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.dial(activity.getDialedNumber(), 1);
	}
}
