/*
 * Chat screen for one number. onCreate reads the number and starting mode from the intent, titles
 * the screen with the contact name or raw number, and lists stored messages through a cursor
 * adapter. onSend builds an IMS or SMS request on the dialer intent, as smsMode chooses; the
 * options overlay's buttons switch that mode. A SendMessageReceiver registered for two filters
 * posts status and registration updates through the Handler and reloads the list when an IMS for
 * this number arrives. onDestroy unregisters it and closes the cursor.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.DatabaseHelper;
import com.elvalio.itelmobiledialer.signalling.SignallingState;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

/**
 * The conversation with one number (extra "number"): IMS, or SMS through the operator (extra "sms").
 */
public class SendMessageActivity extends Activity {
    /**
     * May be null when the intent has no "number"; refresh and onSend then do nothing.
     */
    String number;
    /**
     * Change it only through setSmsMode, so the input hint stays in step with the mode.
     */
    boolean smsMode;
    /**
     * Opened by the options button; its buttons and the back key hide it.
     */
    View optionsOverlay;
    private Handler handler;
    private EditText messageText;
    private SimpleCursorAdapter adapter;
    private final BroadcastReceiver receiver = new SendMessageReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.send_message_layout);
        // Created before the receiver is registered and before postMessage below, both of which
        // post on it.
        handler = new Handler();
        number = getIntent().getStringExtra("number");
        // With no number the contact lookup is skipped, and the title gets null, which shows as
        // empty text.
        String name = number == null ? null : ContactUtil.getContactName(this, number);
        ((TextView) findViewById(R.id.chat_title)).setText(name != null ? name : number);
        optionsOverlay = findViewById(R.id.options_overlay);
        findViewById(R.id.show_options).setOnClickListener(new ShowOptionsClickListener(this, number));
        messageText = (EditText) findViewById(R.id.message_text);
        // Runs after messageText is found, because setSmsMode sets its hint.
        setSmsMode(getIntent().getBooleanExtra("sms", false));
        // Starts with no cursor, which refresh supplies; messagecontent and info fill the two text
        // lines of each row.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[] {"messagecontent", "info"}, new int[] {android.R.id.text1, android.R.id.text2}, 0);
        ((ListView) findViewById(R.id.messages)).setAdapter(adapter);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // One receiver serves both filters, so onReceive sees intents of either action.
        manager.registerReceiver(receiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        manager.registerReceiver(receiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
        // Seeds the bar with the last known balance and registration state before any broadcast
        // arrives.
        postMessage(SignallingState.balance);
        setIconActive(SignallingState.registered);
        refresh();
    }

    /** Reloads the conversation and marks it read. */
    void refresh() {
        if (number != null) {
            DatabaseHelper helper = DatabaseHelper.getInstance(this);
            helper.markRead(number);
            // changeCursor closes the cursor it replaces, so repeated refreshes do not leave
            // cursors open.
            adapter.changeCursor(helper.getMessages(number, getString(R.string.me)));
        }
    }

    void setSmsMode(boolean sms) {
        smsMode = sms;
        messageText.setHint(sms ? R.string.sms_hint : R.string.ims_hint);
    }

    public void onSend(View view) {
        // Trimmed, so whitespace-only input sends nothing.
        String text = messageText.getText().toString().trim();
        if (number == null || text.length() == 0) {
            return;
        }
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        if (smsMode) {
            // SMS puts the recipients as an array under "to1" and the text under "compose"; IMS
            // puts the number as the value of "sendims".
            intent.putExtra("sendsms", "").putExtra("to1", new String[] {number}).putExtra("compose", text);
        } else {
            intent.putExtra("sendims", number).putExtra("message", text);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Cleared as soon as the broadcast is handed off; nothing here waits for delivery.
        messageText.setText("");
    }

    void sendToDialer(String key, String value) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(key, value));
    }

    Animation getOptionsAnimation() {
        return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    }

    public final void postMessage(String message) {
        handler.post(new SetInfoTextTask(this, message));
    }

    public final void setIconActive(boolean active) {
        handler.post(new SetRegistrationIconTask(this, active ? R.drawable.active : R.drawable.inactive));
    }

    @Override
    public void onBackPressed() {
        // The first back closes an open options overlay; only the next back leaves the chat.
        if (optionsOverlay.getVisibility() == View.VISIBLE) {
            optionsOverlay.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Passing null closes the adapter's current cursor.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
