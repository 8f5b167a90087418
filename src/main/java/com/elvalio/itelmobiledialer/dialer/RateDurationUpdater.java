/*
 * A Runnable that fills the main dialer screen's rate and duration views. Each view gets its
 * localized label with the given value appended directly, with no separator added.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

final class RateDurationUpdater implements Runnable {
    final ITelMobileDialerGUI gui;
    private final String rate;
    private final String duration;

    RateDurationUpdater(ITelMobileDialerGUI gui, String rate, String duration) {
        this.gui = gui;
        this.rate = rate;
        this.duration = duration;
    }

    @Override
    public final void run() {
        this.gui.rateView.setText(this.gui.getString(R.string.rate) + this.rate);
        this.gui.durationView.setText(this.gui.getString(R.string.duration) + this.duration);
    }
}
