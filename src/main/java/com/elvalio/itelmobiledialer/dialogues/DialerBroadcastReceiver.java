package com.elvalio.itelmobiledialer.dialogues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Closes the incoming-call dialogue when the caller gives up (the engine's stop_dialogue). */
final class DialerBroadcastReceiver extends BroadcastReceiver {
	final IncomingCallDialogue activity;

	DialerBroadcastReceiver(IncomingCallDialogue dialogue) {
		activity = dialogue;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getStringExtra("stop_dialogue") != null || intent.getStringExtra("call_finish") != null)
			activity.finish();
	}
}
