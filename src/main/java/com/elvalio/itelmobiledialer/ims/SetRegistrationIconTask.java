/*
 * Holds a drawable resource id and, when run, sets it as the background of the activity's
 * registration status image. The view is looked up at run time, so the layout must already exist.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

/**
 * Task for setting appropriate icon denoting the registration status.
 */
final class SetRegistrationIconTask implements Runnable {
    final SendMessageActivity activity;
    private final int iconResId;

    SetRegistrationIconTask(SendMessageActivity sendMessageActivity, int resId) {
        activity = sendMessageActivity;
        iconResId = resId;
    }

    @Override
    public final void run() {
        ((ImageView) activity.findViewById(R.id.registration_status)).setBackgroundResource(iconResId);
    }
}
