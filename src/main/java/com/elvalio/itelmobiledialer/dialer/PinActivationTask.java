package com.elvalio.itelmobiledialer.dialer;

final class PinActivationTask implements Runnable{
	final SignupActivity activity;
	PinActivationTask(SignupActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void run() {
		// A typed PIN is verified the same way as one received by SMS.
		new PinVerificationTask(activity).run();
	}
}
