package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.dialogues.OutgoingCallDialogue;
import com.elvalio.itelmobiledialer.util.DialerStatus;

/**
 * The phone's own outgoing call: while DialerService.interceptOutgoingCall is set, the call is held
 * and OutgoingCallDialogue asks whether to make it through the app. A call let through (the
 * dialogue's "no", or call-through) clears the flag; the next call is asked about again.
 */
public final class OutgoingCallReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (!DialerStatus.isDialerReady())
			return; // the engine does not run: the phone's call passes untouched
		if (!DialerService.interceptOutgoingCall) {
			DialerService.interceptOutgoingCall = true;
			return;
		}
		String number = getResultData();
		if (number == null)
			number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		setResultData(null);
		Intent dialogue = new Intent(context, OutgoingCallDialogue.class);
		dialogue.putExtra("phonenumber", number);
		dialogue.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialogue);
	}
}
