/*
 * Dialog button for SignupActivity that quits the whole application through exitApplication,
 * whichever button index was clicked.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class SignupExitListener implements DialogInterface.OnClickListener{
	final SignupActivity activity;
	SignupExitListener(SignupActivity dialer) {
		this.activity = dialer;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.exitApplication();
	}
}
