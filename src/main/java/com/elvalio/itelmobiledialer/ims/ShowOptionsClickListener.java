/*
 * On click, shows the activity's options overlay, attaches fresh listeners to its call, SMS,
 * add-contact and IMS buttons, sets which buttons are visible and plays the activity's options
 * animation on the button panel. Each button listener is given this object.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.ImageButton;

import com.elvalio.itelmobiledialer.signalling.SignallingState;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

/**
 * Click listener for showing options for different interaction mechanisms, such as IMS, SMS etc.
 */
final class ShowOptionsClickListener implements View.OnClickListener {
    final SendMessageActivity activity;
    private final String number;

    ShowOptionsClickListener(SendMessageActivity sendMessageActivity, String number) {
        activity = sendMessageActivity;
        this.number = number;
    }

    @Override
    public final void onClick(View view) {
        // Listeners are created again on every click and replace the previous ones.
        activity.optionsOverlay.setVisibility(View.VISIBLE);
        View optionsButtons = activity.findViewById(R.id.options_buttons);
        ((ImageButton) optionsButtons.findViewById(R.id.call_button)).setOnClickListener(new CallButtonClickListener(this));
        ImageButton smsButton = (ImageButton) optionsButtons.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(new SmsButtonClickListener(this));
        ImageButton addContactButton = (ImageButton) optionsButtons.findViewById(R.id.add_contact_button);
        addContactButton.setOnClickListener(new AddContactButtonClickListener(this));
        // Add contact is offered only when no number was supplied.
        if (number == null) {
            addContactButton.setVisibility(View.VISIBLE);
        } else {
            addContactButton.setVisibility(View.GONE);
        }
        ImageButton imsButton = (ImageButton) optionsButtons.findViewById(R.id.ims_button);
        // The IMS button is always hidden, though it still gets a listener.
        imsButton.setVisibility(View.GONE);
        imsButton.setOnClickListener(new ImsButtonClickListener(this));
        // The SMS button follows the SignallingState.smsEnabled flag as it is at click time.
        if(SignallingState.smsEnabled) {
            smsButton.setVisibility(View.VISIBLE);
        } else {
            smsButton.setVisibility(View.GONE);
        }
        optionsButtons.startAnimation(activity.getOptionsAnimation());
    }
}
