/*
 * Options overlay button that hides the overlay, then opens the phone's insert-contact screen with
 * the chat's number filled in. It reaches the SendMessageActivity through the
 * ShowOptionsClickListener it was built from.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Options overlay: opens the phone's screen for a new contact.
 */
final class AddContactButtonClickListener implements View.OnClickListener {
    final ShowOptionsClickListener listener;

    AddContactButtonClickListener(ShowOptionsClickListener showOptionsClickListener) {
        listener = showOptionsClickListener;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity activity = listener.activity;
        // Hidden first, so the overlay is already gone when the user comes back from the contacts
        // screen.
        activity.optionsOverlay.setVisibility(View.GONE);
        activity.startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
                .putExtra(ContactsContract.Intents.Insert.PHONE, activity.number));
    }
}
