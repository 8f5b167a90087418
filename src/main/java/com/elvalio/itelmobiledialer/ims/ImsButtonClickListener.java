/*
 * Options overlay button that hides the overlay and switches the chat to IMS mode. The next onSend
 * then sends a "sendims" request, and the hint changes.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Options overlay: the chat sends IMS.
 */
final class ImsButtonClickListener implements View.OnClickListener {
    final ShowOptionsClickListener listener;

    ImsButtonClickListener(ShowOptionsClickListener showOptionsClickListener) {
        listener = showOptionsClickListener;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity activity = listener.activity;
        activity.optionsOverlay.setVisibility(View.GONE);
        activity.setSmsMode(false);
    }
}
