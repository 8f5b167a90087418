package com.elvalio.itelmobiledialer.dialer;

final class PinVerificationTask implements Runnable{
	final SignupActivity activity;
	PinVerificationTask(SignupActivity dialer) {
		this.activity = dialer;
	}
	@Override
	public final void run() {
		// The timer asks the dialer to verify TEMP_PIN until "success" arrives or the time runs out.
		activity.showProgressDialog();
		activity.countDownTimer = new PinVerificationTimer(this).start();
	}
}
