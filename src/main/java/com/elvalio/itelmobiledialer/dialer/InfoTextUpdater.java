/*
 * A Runnable that writes the given text into the rate screen's info TextView when run. Wrapping
 * the update this way lets it be posted to the UI thread.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

final class InfoTextUpdater implements Runnable {
    final RateActivity activity;
    private final CharSequence text;

    InfoTextUpdater(RateActivity activity, CharSequence text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        ((TextView)this.activity.findViewById(R.id.info)).setText(this.text);
    }
}
