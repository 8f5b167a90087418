/*
 * Hosts a ViewPager of invite pages and sends invitations to selected contacts, or to a number or
 * address the user types. SMS invites gather the first phone number of each selected contact id
 * and send them on as a local broadcast. Email invites look up addresses through ContactUtils and
 * pass them to another app through ACTION_SEND. Menu entries open fresh number or email entry
 * dialogs, while confirmation dialogs 101 and 102 work from the ids kept in selectedIds. Status
 * text and the registration icon are posted through a Handler created in onCreate.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SignallingState;
import com.elvalio.itelmobiledialer.util.ContactHolder;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.ContactsScrollListener;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

import java.util.ArrayList;

public class InviteFriendsActivity extends FragmentActivity implements InfoBarScreen
{
    private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
    private ViewPager pager;

    private Handler handler;

    /**
     * Contact ids stored as Long values; dialog 102 reads them to check that at least one selected
     * contact has an email.
     */
    ArrayList selectedIds;

    static Context appContext;
    static ContactHolder contactHolder;
    static ContactsScrollListener scrollListener;

    /**
     * Listens on the same dialpad filter as the dialer screen, from onCreate until onDestroy.
     */
    private BroadcastReceiver dialpadReceiver = new InviteReceiver(this);

    // Collects the first phone number of each selected contact and asks the dialer to send the invite SMS
    void sendSmsInvites(ArrayList ids)
    {
        ArrayList numbers = new ArrayList();

        for(int i=0; i<ids.size(); i++)
        {
            // Each id is cast to Long, so the list must hold only Long values.
            long contactId = (Long)ids.get(i);
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String[] projection = {"_id", "contact_id", "data1", "data2"};
            String selection = "contact_id = '" + contactId + "'";
            // Queries the phone rows of one contact sorted by number, and only the first row is
            // kept. A contact with several numbers is therefore invited at the lowest-sorting one.
            Cursor cursor = getContentResolver().query(uri, projection, selection, null, "data1 COLLATE LOCALIZED ASC");
            Log.d("result found", "" + cursor.getCount());
            int columnIndex = cursor.getColumnIndex("data1");

            String number;
            // A contact with no phone row is skipped.
            if(cursor.moveToNext())
                number = cursor.getString(columnIndex);
            else
                number = null;
            cursor.close();

            if(number!=null)
                numbers.add(number);
        }

        // Nothing is broadcast when no selected contact has a number.
        if(numbers.size()!=0)
        {
            String[] recipients = (String[])numbers.toArray(new String[numbers.size()]);
            Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
            intent.putExtra("sendsms", "");
            intent.putExtra("to1", recipients);
            // replaceAll swaps every "name" in the message text for the app name. The broadcast
            // carries a sendsms marker, the recipient array under to1 and the text under compose.
            intent.putExtra("compose", getString(R.string.sms_content).replaceAll("name", getString(R.string.app_name)));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Collects one address per selected contact, skipping contacts with none, and hands the
     * subject, body and recipients to an app that handles ACTION_SEND. No intent starts when no
     * address is found.
     */
    void sendEmailInvites(ArrayList ids)
    {
        ArrayList emails = new ArrayList();

        for(int i=0; i<ids.size(); i++)
        {
            String email = ContactUtils.getEmail(this, ((Long)ids.get(i)).longValue());
            if(email!=null)
                emails.add(email);
        }

        if(emails.size()!=0)
        {
            String[] recipients = (String[])emails.toArray(new String[emails.size()]);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sms_content).replaceAll("name", getString(R.string.app_name)));
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
            startActivity(intent);
        }
    }

    public final void postMessage(String message)
    {
        // Both UI updates go through handler, which onCreate creates on the main thread, so
        // callers on other threads can use them.
        handler.post(new InviteInfoUpdater(this, message));
    }

    public final void setIconActive(boolean active)
    {
        // true picks the active drawable and false the inactive one.
        int id = active ? R.drawable.active : R.drawable.inactive;
        handler.post(new RegistrationStatusUpdater(this, id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invite_friends_main_layout);

        pager = (ViewPager)findViewById( R.id.viewPager );
        pagerAdapter = new InvitePagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Starts on the first page.
        pager.setCurrentItem(0);

        handler = new Handler();

        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        // Shows the last number recorded by the dialer screen and the current registration state
        // as soon as the screen opens; the handler must exist before these calls.
        postMessage(ITelMobileDialerGUI.dialedNumber);
        setIconActive(SignallingState.registered);
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters the receiver added in onCreate before the base teardown.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch(id)
        {
            case 101:

                return new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setMessage(getString(R.string.send_sms_confirmation))
                        .setTitle(getString(R.string.send_sms_title))
                        .setPositiveButton(getString(R.string.yes_button), new SmsConfirmListener(this))
                        .setNegativeButton(getString(R.string.no_button), null)
                        .create();

            case 102:

                // The addresses are gathered here only to decide whether to show the dialog;
                // EmailConfirmListener receives just the activity.
                ArrayList emails = new ArrayList();

                for(int i=0; i<selectedIds.size(); i++)
                {
                    String email = ContactUtils.getEmail(this, ((Long)selectedIds.get(i)).longValue());
                    if(email!=null)
                        emails.add(email);
                }
                
                // With no address found, a toast is shown and the switch is left, so null is
                // returned and no dialog appears.
                if(emails.size()==0)
                {
                    Toast.makeText(this, getString(R.string.no_email_alert), 2000).show();
                    break;
                }

                return new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setMessage(getString(R.string.send_email_confirmation))
                        .setTitle(getString(R.string.send_email_title))
                        .setPositiveButton(getString(R.string.yes_button), new EmailConfirmListener(this))
                        .setNegativeButton(getString(R.string.no_button), null)
                        .create();

            case 103:
            {
                String title = getString(R.string.enter_number_title);
                String message = getString(R.string.enter_number_content);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.icon).setTitle(title);
                final EditText input = new EditText(this);

                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setHint(message);
                builder.setPositiveButton(android.R.string.ok, new InviteBySmsListener(this, input));

                builder.setOnCancelListener(new NumberEntryCancelListener(this));

                AlertDialog dialog = builder.create();
                // The EditText is set as the dialog view after create with 10-pixel spacing, and
                // InviteBySmsListener holds the same field to read the typed number.
                dialog.setView(input, 10, 10, 10, 10);

                return dialog;
            }

            case 104:
            {
                String title = getString(R.string.enter_email_title);
                String message = getString(R.string.enter_number_content);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(R.drawable.icon).setTitle(title);
                final EditText input = new EditText(this);

                // Text input with the email variation brings up an email keyboard. The cancel
                // button and a back dismissal have separate listeners.
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                input.setHint(message);
                builder.setPositiveButton(android.R.string.ok, new InviteByEmailListener(this, input));
                builder.setNegativeButton(R.string.cancel, new EmailEntryCancelListener(this));

                builder.setOnCancelListener(new EmailEntryDismissListener(this));

                AlertDialog dialog = builder.create();
                dialog.setView(input, 10, 10, 10, 10);

                return dialog;
            }
        }

        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
         switch (item.getItemId())
         {
            case R.id.send_sms:
                // removeDialog discards the cached dialog, so each menu choice builds a new, empty
                // entry field.
                removeDialog(103);
                showDialog(103);
                break;

            case R.id.send_email:
                removeDialog(104);
               showDialog(104);
               break;
         }

         // Always returns the base result, even for items handled above.
         return super.onOptionsItemSelected(item);
    }
}
