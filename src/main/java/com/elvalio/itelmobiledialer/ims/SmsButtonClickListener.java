/*
 * Options overlay button that hides the overlay and switches the chat to SMS mode. onSend then
 * builds a "sendsms" request with "to1" and "compose" instead of an IMS.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Options overlay: the chat sends SMS through the operator.
 */
final class SmsButtonClickListener implements View.OnClickListener {
    final ShowOptionsClickListener listener;

    SmsButtonClickListener(ShowOptionsClickListener showOptionsClickListener) {
        listener = showOptionsClickListener;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity activity = listener.activity;
        activity.optionsOverlay.setVisibility(View.GONE);
        activity.setSmsMode(true);
    }
}
