/*
 * A Runnable that, when run, sets the rate screen's registration_status image background to the
 * given icon resource. It touches a view, so it must run on the UI thread.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

final class RateStatusIconSetter implements Runnable {
    final RateActivity activity;
    private final int iconResId;

    RateStatusIconSetter(RateActivity activity, int iconResId) {
        this.activity = activity;
        this.iconResId = iconResId;
    }

    @Override
    public final void run() {
        ((ImageView)this.activity.findViewById(R.id.registration_status)).setBackgroundResource(this.iconResId);
    }
}
