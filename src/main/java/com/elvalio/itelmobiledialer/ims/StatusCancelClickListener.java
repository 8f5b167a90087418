package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

/**
 * Note dialog cancel: closes it and leaves the note as it was.
 */
final class StatusCancelClickListener implements DialogInterface.OnClickListener {
    final PresenceStatusFragment fragment;

    StatusCancelClickListener(PresenceStatusFragment statusFragment) {
        fragment = statusFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
