package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the chat's info bar current (dial-pad filter) and reloads it when an IMS of its number is stored.
 */
final class SendMessageReceiver extends BroadcastReceiver {
    final SendMessageActivity activity;

    SendMessageReceiver(SendMessageActivity sendMessageActivity) {
        activity = sendMessageActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("status")) {
            activity.postMessage(intent.getStringExtra("status"));
        }
        if (intent.hasExtra("registered")) {
            activity.setIconActive(intent.getBooleanExtra("registered", false));
        }
        String number = intent.getStringExtra("ims_received");
        if (number != null && number.equals(activity.number)) {
            activity.refresh();
        }
    }
}
