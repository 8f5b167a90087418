/*
 * Holds a text and, when run, sets it on the activity's info TextView. The view is looked up at
 * run time, so the activity's layout must already be set.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.TextView;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

/**
 * Task for updating informative text in Send Message Activity's informative area.
 */
final class SetInfoTextTask implements Runnable {
    final SendMessageActivity activity;
    private final CharSequence text;

    SetInfoTextTask(SendMessageActivity sendMessageActivity, CharSequence infoText) {
        activity = sendMessageActivity;
        text = infoText;
    }

    @Override
    public final void run() {
        ((TextView) activity.findViewById(R.id.info)).setText(text);
    }
}
