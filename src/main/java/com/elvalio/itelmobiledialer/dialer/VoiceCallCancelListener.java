/*
 * Dialog button for SignupActivity that just dismisses the dialog, so no voice-call request is
 * broadcast.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class VoiceCallCancelListener implements DialogInterface.OnClickListener{
	final SignupActivity activity;
	VoiceCallCancelListener(SignupActivity dialer) {
		this.activity = dialer;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
