/*
 * Drives the dial pad screen shown inside a parent RootActivity. Key presses and button clicks
 * play a DTMF tone and append to the NumberView, and the call key checks the entry and hands it to
 * the parent to start a call. Most account, status and call actions are forwarded through
 * getParent(). Updates to title, status, balance, rate and loading state are posted to a
 * main-looper Handler as reusable runnables created in onCreate. Numbered dialogs are built in
 * onCreateDialog and opened from the call, key, contact-pick and activity-result paths.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.DynamicTextView;
import com.elvalio.itelmobiledialer.customview.NumberView;
import com.elvalio.itelmobiledialer.customview.ThemeHelper;
import com.elvalio.itelmobiledialer.customview.TwoTextButton;
import com.elvalio.itelmobiledialer.settings.SettingsStore;
import com.elvalio.itelmobiledialer.signalling.SignallingState;
import com.elvalio.itelmobiledialer.util.AppUtils;
import com.elvalio.itelmobiledialer.util.ContactPicker;
import com.elvalio.itelmobiledialer.util.DtmfTone;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

import java.util.List;

public class ITelMobileDialerGUI extends FragmentActivity implements
        View.OnLongClickListener{

	public NumberView numberView;

    public SharedPreferences preferences;

    private ReloadRunnable reloadTask;
    private HoldRunnable holdTask;
    private TitleRunnable titleTask;
    private StatusRunnable statusTask;
    private BalanceRunnable balanceTask;
    private LoadingRunnable loadingTask;
    private RefreshRunnable refreshTask;
    private MainViewInitializer initTask;

    /**
     * Static, so other classes can read it without an instance; it starts true and nothing in this
     * class assigns it.
     */
    public static boolean active = true;
    public Handler handler;

    TextView rateView;
    TextView durationView;

    DtmfTone dtmfTone;

    DynamicTextView operatorView;
    DynamicTextView statusView;
    DynamicTextView balanceView;

    View contactView;

    AudioManager audioManager;

	/**
	 * Static holder of the last number passed to setLastNumber; InviteFriendsActivity reads it in
	 * onCreate and posts it as its first message.
	 */
	public static String dialedNumber;

    boolean closing;
    /**
     * Set by scheduleResumeRefresh and consumed once in onResume, which refreshes the parent
     * account and then clears it.
     */
    boolean resumeRefresh = false;

    /**
     * Filled by ContactPicker in onActivityResult. Element 0 becomes the title of dialog 4 and the
     * rest become its choices, so onCreateDialog removes the first element from this same list.
     */
    List contactNumbers;

    String lastInput;
    String pendingTitle;
    String pendingStatus;
    String statusText;

    /**
     * Listens for local broadcasts on the dialpad filter; it is registered in onCreate and
     * unregistered in onDestroy, so it only receives while this activity exists.
     */
    private BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);

    StringBuilder textBuilder;

    Runnable hideTask = new HideRunnable(this);

    /**
     * Asks the parent RootActivity to refresh the account; onResume calls it when a refresh was
     * scheduled.
     */
    final synchronized void refreshRoot()
    {
        ((RootActivity)getParent()).refreshAccount();
    }

    private void sendDtmf(int dtmfId)
    {
        dtmfTone.play(dtmfId);
    }

    private synchronized void appendText(String number)
    {
        numberView.insertText(number);
    }

    private synchronized void deleteDigit()
    {
        numberView.deleteCharacter();
    }

    private void forwardMessage(String number)
    {
        ((RootActivity)getParent()).showStatus(number);
    }

    /**
     * Sets closing before asking the parent to exit the application, then finishes this activity
     * as well.
     */
    final void closeDialer()
    {
        closing = true;
        ((RootActivity)getParent()).exitApplication();
        finish();
    }

    void scheduleResumeRefresh()
    {
        resumeRefresh = true;
    }

    /**
     * Checks the entry in this order. Over 22 characters shows an error, so a 23-digit string is
     * rejected. An empty entry is filled with the stored operator code if there is one. When
     * signalling is registered and the always-ask preference holds the yes choice, routing dialog
     * 14 lets the user pick. Otherwise the number is dialed with action 1.
     */
    final void placeCall(String number)
    {
        if(number.length()>22)
            showError(getString(R.string.dialed_number_too_long));
        else if(number.length()==0)
        {
            String operatorCode = SettingsStore.getInstance(this).getOperatorCode();
            // An empty operator code leaves the field empty, so pressing call again does nothing.
            if(operatorCode.length()!=0)
                setDialedText(operatorCode);
        }
        else if(SignallingState.registered && preferences.getInt("alwaysask", R.id.always_ask_no)==R.id.always_ask_yes)
            showDialog(14);
        else
            dial(number, 1);
    }

    /**
     * Hands the number and action to the parent, then clears the entry so the next call starts
     * from an empty field.
     */
    final void dial(String number, int action)
    {
        ((RootActivity)getParent()).startCall(number, action);
        setDialedText("");
    }

    void passInput(String text)
    {
        ((RootActivity)getParent()).handleInput(text);
    }

    /**
     * Posts the parent's title text and then a balance refresh; both run later on the main thread.
     */
    void updateTitleFromRoot()
    {
        postTitle(((RootActivity)getParent()).getTitleText());
        refreshBalance();
    }

    public final void refreshBalance()
    {
        handler.post(balanceTask);
    }

	/**
	 * The rate is the balance divided by the given duration text, rounded to two decimals. Balance
	 * "10" and duration "4" give 2.5; Math.round(250) is 250, and 250/100f gives the text "2.5".
	 * If either value does not parse, the exception is swallowed and amount stays 0, giving "0.0".
	 * The undefined string clears both views, and a rate is only posted while the dial field has
	 * text.
	 */
	public final void updateRate(String durationText)
	{    
            if(durationText.equalsIgnoreCase(getString(R.string.undefined)))
            {
                rateView.setText("");
                durationView.setText("");
            }
	    else
	    {
                float amount = 0;
                try
                {
                    amount = Float.parseFloat(SignallingState.balance)/Float.parseFloat(durationText);
                }
                catch(NumberFormatException nfe){}

                // rounded to two decimal places
                String rate = Float.toString(Math.round(amount*100)/100f);
                if(numberView.getText().length()!=0)
		    handler.post(new RateDurationUpdater(this, rate, durationText));
	    }
	}

    /**
     * Stores the text in a field before posting the shared titleTask, so the value is in place
     * when the task runs on the main thread; postStatus follows the same pattern with
     * pendingStatus.
     */
    public final void postTitle(String text)
    {
        pendingTitle = text;
        handler.post(titleTask);
    }

    public final void postStatus(String status)
    {
        pendingStatus = status;
        handler.post(statusTask);
    }

    public final void requestRefresh()
    {
        handler.post(holdTask);
    }

    public final void showError(String message)
    {
        // Keeps the message in statusText and passes it on to the parent's status display.
        statusText = message;
        forwardMessage(message);
    }

    public final void setLoading(boolean active)
    {
        // The flag is written into the shared loadingTask before posting, so the task runs with
        // the latest value.
        loadingTask.show = active;
        handler.post(loadingTask);
    }

    public final void setNetworkFlag(boolean state)
    {
        ((RootActivity)getParent()).setNetworkFlag(state);
    }

    public final synchronized String getDialedNumber()
    {
        return numberView.getText().toString();
    }

    public final synchronized void setDialedText(String text)
    {
        numberView.setText(text);
        // Moves the cursor to the end of the new text, so later key presses append rather than
        // insert in the middle of the number.
        numberView.setSelection(text.length());
    }

    public final void clearNumber()
    {
        setDialedText("");
    }

    public final void setLastNumber(String number)
    {
        // Stores the number in the static dialedNumber for other screens and shows it through the
        // parent's status display.
        dialedNumber = number;
        forwardMessage(number);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK and RESULT_CANCELED are handled; other result codes are ignored.
        if(resultCode==RESULT_OK)
        {
            switch(requestCode)
            {
                case 15:
                    // Request 15 returning OK closes the whole application through closeDialer.
                    closeDialer();
                    break;

                case 2:

                    // A missing number extra leaves the field unchanged.
                    Object res = data.getExtras().get("number");
                    if(res!=null)
                        setDialedText(res.toString());

                    break;

                case 0:

                    Uri uri = data.getData();
                    contactNumbers = ContactPicker.getInstance().getNumbers(this, uri);

                    // The picker result is treated as one leading entry followed by the contact's
                    // numbers, so size 2 means exactly one number.
                    int size = contactNumbers.size();

                    // With exactly one number, its non-digits are stripped, so "(12) 345-6"
                    // becomes "123456". With more than one, dialog 4 offers a choice.
                    if(size<2)
                        Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
                    else if(size==2)
                        setDialedText(((String)contactNumbers.get(1)).replaceAll("\\D",""));
                    else
                    {
                        // removeDialog drops the dialog cached from an earlier pick, so
                        // onCreateDialog builds a new one from the current list.
                        removeDialog(4);
                        showDialog(4);
                    }

                    break;
            }
        }
        else if(resultCode==RESULT_CANCELED)
        {
            switch(requestCode)
            {
                case 1:
                    // A cancelled request 1 with an empty saved username or password opens the
                    // credential prompt, dialog 13.
                    if(preferences.getString("username", "").length()==0 || preferences.getString("password", "").length()==0)
                        showDialog(13);
            }
        }
    }

    public void onClick(View view)
    {
        // Digits map to tone ids 0 to 9, star to 10 and hash to 11. The appended text is the
        // button's primary label, not a fixed character.
        switch(view.getId())
        {
            case R.id.button_1:
                sendDtmf(1);
                appendText(((TwoTextButton)view).getPrimaryText());
                break;

            case R.id.button_2:
                sendDtmf(2);
                appendText(((TwoTextButton)view).getPrimaryText());
                break;

            case R.id.button_3:
                sendDtmf(3);
                appendText(((TwoTextButton)view).getPrimaryText());
                break;

            case R.id.button_4:
                sendDtmf(4);
                appendText(((TwoTextButton)view).getPrimaryText());
                break;

            case R.id.button_5:
                sendDtmf(5);
                appendText(((TwoTextButton)view).getPrimaryText());
                break;

            case R.id.button_6:
                sendDtmf(6);
                appendText(((TwoTextButton)view).getPrimaryText());
                break;

            case R.id.button_7:
                sendDtmf(7);
                appendText(((TwoTextButton)view).getPrimaryText());
                break;

            case R.id.button_8:
                sendDtmf(8);
                appendText(((TwoTextButton)view).getPrimaryText());
                break;

            case R.id.button_9:
                sendDtmf(9);
                appendText(((TwoTextButton)view).getPrimaryText());
                break;

            case R.id.button_star:
                sendDtmf(10);
                appendText(((TwoTextButton)view).getPrimaryText());
                break;

            case R.id.button_0:
                sendDtmf(0);
                appendText(((TwoTextButton)view).getPrimaryText());
                break;

            case R.id.button_hash:
                sendDtmf(11);
                appendText(((TwoTextButton)view).getPrimaryText());
                break;

            case R.id.call:
                placeCall(getDialedNumber());
                break;

            case R.id.delete:
                deleteDigit();
                break;

            case R.id.contact:

                // API level 8 and above uses the ContactsContract insert-or-edit screen, so the
                // number can also go to an existing contact. Older levels fall back to the legacy
                // People insert.
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR_MR1)
                {
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, getDialedNumber());
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setData(android.provider.Contacts.People.CONTENT_URI);
                    intent.putExtra(android.provider.Contacts.People.Phones.NUMBER, getDialedNumber());
                    startActivity(intent);
                }

                break;
        }

        // Focus goes back to the number field after every click, including clicks that match no
        // case.
        numberView.requestFocus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Bound to the main looper, so every posted runnable runs on the UI thread whichever
        // thread posts it.
        handler = new Handler(getMainLooper());
        dtmfTone = new DtmfTone();

        ThemeHelper.apply(this, getWindow());

        Thread.currentThread().setName("GUI Thread");

        preferences = getApplicationContext().getSharedPreferences("MobileDialer", MODE_PRIVATE);

        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Hardware volume keys adjust the ring stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_RING);

        // Register broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        // Each runnable is created once and reused by the post methods, so they must exist before
        // any of those methods are called. initTask is posted after all are built, so it runs once
        // onCreate has returned.
        refreshTask = new RefreshRunnable(this);
        statusTask = new StatusRunnable(this);
        titleTask = new TitleRunnable(this);
        balanceTask = new BalanceRunnable(this);
        reloadTask = new ReloadRunnable(this);
        loadingTask = new LoadingRunnable(this);
        holdTask = new HoldRunnable(this);
        initTask = new MainViewInitializer(this);

        handler.post(initTask);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch(id)
        {
            case 7:
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setMessage(R.string.exit_confirmation)
                        .setTitle(R.string.exit_title)
                        .setPositiveButton(R.string.yes_button, new ExitConfirmListener(this))
                        .setNegativeButton(R.string.no_button, null)
                        .create();
                break;

            case 12:
                // Not cancelable, so the user must choose connect or exit.
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setMessage(R.string.no_network_alert)
                        .setTitle(R.string.no_network_title)
                        .setCancelable(false)
                        .setPositiveButton(R.string.connect_button, new ConnectListener(this))
                        .setNegativeButton(R.string.exit_button, new ExitButtonListener(this))
                        .create();
                break;

            case 3:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.icon).setTitle(R.string.operator_code);
                final EditText input = new EditText(this);

                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setHint(R.string.operator_code_hint);
                builder.setPositiveButton(android.R.string.ok, new OperatorCodeListener(this, input));

                builder.setOnCancelListener(new OperatorCodeCancelListener(this));

                dialog = builder.create();
                ((AlertDialog)dialog).setView(input, 10, 10, 10, 10);
                break;

            case 4:

                // Takes the first list element as the title, which removes it from contactNumbers.
                // Because onActivityResult calls removeDialog first, this runs again on each
                // multi-number pick.
                String contactName = (String)contactNumbers.remove(0);

                dialog = new AlertDialog.Builder(this)
                    .setTitle(contactName)
                    .setIcon(R.drawable.icon)
                    .setItems((String[])contactNumbers.toArray(new String[0]), new CallOptionListener(this))
                    .create();

                break;

            case 13:
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.empty_credential_title)
                    .setIcon(R.drawable.icon)
                    .setMessage(R.string.empty_credential_alert)
                    .setPositiveButton(R.string.yes_button, new CredentialListener(this))
                    .setNegativeButton(R.string.no_button, new CredentialCancelListener(this))
                    .setOnCancelListener(new CredentialDismissListener(this))
                    .create();
                
                break;
                
            case 14:
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.call_routing_title)
                    .setIcon(R.drawable.icon)
                    .setMessage(R.string.call_routing_message)
                    .setPositiveButton(R.string.call_routing_voip, new VoipRouteListener(this))
                    .setNegativeButton(R.string.call_routing_callthrough, new CallThroughRouteListener(this))
                    .setOnCancelListener(new RouteDismissListener(this))
                    .create();

                break;

        }

        return dialog;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes a still-pending initTask so it does not run after destruction, then unregisters
        // the receiver added in onCreate.
        handler.removeCallbacks(initTask);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The key map of the device that sent the event turns the key code into its number
        // character. Any key whose number is a digit, star or hash is therefore treated as a dial
        // key; '7' gives tone 7 through c - '0'.
        KeyCharacterMap kmap = KeyCharacterMap.load(event.getDeviceId());
        char c = kmap.getNumber(keyCode);

        if(c>='0' && c<='9')
        {
            sendDtmf(c - '0');
            appendText(Character.toString(c));
        }
        else if(c=='*')
        {
            sendDtmf(10);
            appendText(Character.toString(c));
        }
        else if(c=='#')
        {
            sendDtmf(11);
            appendText(Character.toString(c));
        }
        else if(keyCode==KeyEvent.KEYCODE_DEL)
        {
            deleteDigit();
        }
        else if(keyCode==KeyEvent.KEYCODE_CALL)
        {
            placeCall(getDialedNumber());
        }
        else if(keyCode==KeyEvent.KEYCODE_ENDCALL)
        {
            ((RootActivity)getParent()).endCall();
        }
        else if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            // Back opens exit confirmation dialog 7 instead of leaving the activity.
            showDialog(7);
        }
        else
        {
            // Unhandled keys return false, so the default key handling still applies.
            return false;
        }

        return true;
    }

    public boolean onLongClick(View v)
    {
        // A long press clears the whole entry and consumes the event.
        setDialedText("");
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // AppUtils.update runs on every resume. A refresh scheduled earlier runs once, and the
        // flag is cleared afterwards.
        AppUtils.update();

        if(resumeRefresh)
        {
            refreshRoot();
            resumeRefresh = false;
        }
    }

    protected void onStop()
    {
        super.onStop();
    }
}
