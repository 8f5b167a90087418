/*
 * Dialog button for SignupActivity that only dismisses the dialog, so no SMS request is sent.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class SmsCancelListener implements DialogInterface.OnClickListener{
	final SignupActivity activity;
	SmsCancelListener(SignupActivity dialer) {
		this.activity = dialer;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
