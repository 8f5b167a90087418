/*
 * Dials the field's number through the phone's own call app with ACTION_CALL on a tel: URI, then
 * empties the field.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elvalio.itelmobiledialer.service.DialerService;

/** The call goes out as the phone's own call, which DialerService then lets through. */
final class CallThroughRouteListener implements DialogInterface.OnClickListener {
	final ITelMobileDialerGUI activity;
	CallThroughRouteListener(ITelMobileDialerGUI dialer) {
		this.activity = dialer;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String number = activity.getDialedNumber();
		// The flag is cleared before the call is started, so it is already false when the phone's
		// call begins.
		DialerService.interceptOutgoingCall = false;
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
		// The field is emptied only after its number was read above.
		activity.setDialedText("");
	}
}
