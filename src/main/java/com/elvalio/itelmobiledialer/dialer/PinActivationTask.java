package com.elvalio.itelmobiledialer.dialer;

final class PinActivationTask implements Runnable{
	final SignupActivity activity;
	PinActivationTask(SignupActivity dialer) {
		this.activity = dialer;
	}
	@Override
	public final void run() {
		// A typed PIN is verified the same way as one received by SMS.
		new PinVerificationTask(activity).run();
	}
}
