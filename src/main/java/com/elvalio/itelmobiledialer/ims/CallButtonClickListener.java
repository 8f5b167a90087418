/*
 * Options overlay button that hides the overlay and asks the dialer to call the chat's number. It
 * sends the same "startcall" key that RootActivity.startCall uses.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Options overlay: calls the chat's number.
 */
final class CallButtonClickListener implements View.OnClickListener {
    final ShowOptionsClickListener listener;

    CallButtonClickListener(ShowOptionsClickListener showOptionsClickListener) {
        listener = showOptionsClickListener;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity activity = listener.activity;
        activity.optionsOverlay.setVisibility(View.GONE);
        activity.sendToDialer("startcall", activity.number);
    }
}
