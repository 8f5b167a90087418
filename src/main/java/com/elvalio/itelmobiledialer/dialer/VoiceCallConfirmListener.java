package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

final class VoiceCallConfirmListener implements DialogInterface.OnClickListener{
	final SignupActivity activity;
	VoiceCallConfirmListener(SignupActivity dialer) {
		this.activity = dialer;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The switch calls the number and reads the PIN out; the user types it and activates.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("requesttype", "voicecall");
		intent.putExtra("number", activity.phoneNumber);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}
}
