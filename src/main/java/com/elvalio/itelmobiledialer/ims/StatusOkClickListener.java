/*
 * Note dialog OK handler. It copies the text typed in the dialog's EditText into the fragment's
 * statusText, then calls postStatus, so the copy is already in place when the status is posted.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Note dialog OK: takes the typed note and posts the status.
 */
final class StatusOkClickListener implements DialogInterface.OnClickListener {
    final PresenceStatusFragment fragment;
    private final EditText editText;

    StatusOkClickListener(PresenceStatusFragment statusFragment, EditText noteText) {
        fragment = statusFragment;
        editText = noteText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.statusText.setText(editText.getText().toString());
        fragment.postStatus();
    }
}
