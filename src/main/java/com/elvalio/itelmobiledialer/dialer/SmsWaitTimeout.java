package com.elvalio.itelmobiledialer.dialer;

import android.app.Dialog;

/**
 * No PIN SMS a while after the request: the wait dialog goes, leaving the PIN entry (typed PIN,
 * voice call, Resend) usable.
 */
final class SmsWaitTimeout implements Runnable {
	final SignupActivity activity;
	final Dialog dialog;
	SmsWaitTimeout(SignupActivity dialer, Dialog dialog) {
		this.activity = dialer;
		this.dialog = dialog;
	}
	@Override
	public final void run() {
		if (!activity.smsReceived && activity.smsWaitDialog == dialog)
			activity.dismissSmsWaitDialog();
	}
}
