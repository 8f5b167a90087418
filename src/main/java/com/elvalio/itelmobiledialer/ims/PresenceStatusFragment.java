/*
 * Lets the user choose a presence state from four check items and edit a free-text note. Both are
 * stored in the MobileDialer shared preferences and in static fields readable across the process.
 * onCreateView restores the saved state, defaulting to available, checks the matching item and
 * shows the owner's profile photo where the platform offers one. Tapping an item selects it and
 * posts at once; tapping the note area opens a dialog whose OK and Cancel listeners receive this
 * fragment. Posting saves the values, sends a local broadcast and confirms with a toast.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.MessageTextFormatter;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

public final class PresenceStatusFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so the last chosen state and note outlive this fragment; closed is the value stored
     * for the offline item.
     */
    public static String presenceStatus = "", presenceNote = "";
    private SharedPreferences prefs;
    private ViewGroup rootView = null;
    TextView statusText;
    /**
     * selectedCheck tracks the item that selectStatus last checked, and starts as none.
     */
    private CheckedTextView availableCheck, busyCheck, awayCheck, offlineCheck,
            selectedCheck = null;

    private ImageView ownerImage;
    private TextView currentState;
    private LinearLayout statusLayout;

    public static Fragment newInstance() {
        return new PresenceStatusFragment();
    }

    /**
     * Maps a view id to its check item, status string and platform presence icon; an id outside
     * the four items changes nothing.
     */
    private void selectStatus(int id) {
        CheckedTextView targetCheck = null;
        int drawable = 0;
        boolean found = false;
        CheckedTextView[] checks = {availableCheck, busyCheck, awayCheck,
                offlineCheck };

        switch (id) {
        case R.id.ims_status_available_chek:
            targetCheck = availableCheck;
            presenceStatus = "available";
            drawable = android.R.drawable.presence_online;
            found = true;
            break;
        case R.id.ims_status_busy_chek:
            targetCheck = busyCheck;
            presenceStatus = "busy";
            drawable = android.R.drawable.presence_busy;
            found = true;
            break;
        case R.id.ims_status_away_chek:
            targetCheck = awayCheck;
            presenceStatus = "away";
            drawable = android.R.drawable.presence_away;
            found = true;
            break;
        case R.id.ims_status_offline_chek:
            targetCheck = offlineCheck;
            presenceStatus = "closed";
            drawable = android.R.drawable.presence_offline;
            found = true;
            break;
        }

        if (found) {
            // Unchecks every other box that is checked.
            for (int i = 0; i < checks.length; ++i) {
                if (checks[i] != targetCheck) {
                    if (targetCheck.getId() != checks[i].getId()
                            && checks[i].isChecked())
                        checks[i].toggle();
                }
            }
            // Toggles the target only when it is not already selected, so tapping the checked item
            // again keeps it checked. Example: with busy selected, tapping away toggles busy off,
            // toggles away on and makes away selectedCheck.
            if (selectedCheck != targetCheck) {
                targetCheck.toggle();
                selectedCheck = targetCheck;
            }

            // The header repeats the item's label with its presence icon drawn on the right.
            currentState.setText(targetCheck.getText().toString());
            currentState.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    drawable, 0);
        }
    }

    public final void postStatus() {
        // The note is taken from the displayed text, so whatever is shown there is what gets
        // saved.
        presenceNote = statusText.getText().toString();
        // commit writes synchronously, so the values are stored before the broadcast below goes
        // out.
        prefs.edit().putString("presence_note", presenceNote)
                .putString("presence_status", presenceStatus).commit();

        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // The extra's value is an empty array; the new values travel through the preferences and
        // static fields, not through the intent.
        intent.putExtra("changestatus", new String[0]);
        android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        // Redisplays the note through the formatter while keeping the text view's current
        // selection state.
        statusText.setTextKeepState(MessageTextFormatter.format(getActivity(), presenceNote));

        Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.ims_status_change_new_layout, null);
        prefs = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        statusText = (TextView) rootView
                .findViewById(R.id.ims_status_textview);
        currentState = (TextView) rootView
                .findViewById(R.id.ims_status_current_state);

        availableCheck = (CheckedTextView) rootView
                .findViewById(R.id.ims_status_available_chek);
        availableCheck.setOnClickListener(this);

        busyCheck = (CheckedTextView) rootView
                .findViewById(R.id.ims_status_busy_chek);
        busyCheck.setOnClickListener(this);

        awayCheck = (CheckedTextView) rootView
                .findViewById(R.id.ims_status_away_chek);
        awayCheck.setOnClickListener(this);

        offlineCheck = (CheckedTextView) rootView
                .findViewById(R.id.ims_status_offline_chek);
        offlineCheck.setOnClickListener(this);

        // With nothing stored, the state defaults to available and the note to empty.
        presenceStatus = prefs.getString("presence_status", "available");
        presenceNote = prefs.getString("presence_note", "");

        // A stored value other than the four known strings leaves every item unchecked and the
        // header untouched.
        if (presenceStatus.equals("available")) {
            selectStatus(R.id.ims_status_available_chek);
        } else if (presenceStatus.equals("busy")) {
            selectStatus(R.id.ims_status_busy_chek);
        } else if (presenceStatus.equals("away")) {
            selectStatus(R.id.ims_status_away_chek);
        } else if (presenceStatus.equals("closed")) {
            selectStatus(R.id.ims_status_offline_chek);
        }

        statusLayout = (LinearLayout) rootView
                .findViewById(R.id.ims_status_layout);
        statusLayout.setOnClickListener(this);

        // Reads the note from preferences again rather than from presenceNote; both hold the same
        // value at this point.
        statusText.setText(MessageTextFormatter.format(
                getActivity(), prefs.getString("presence_note", "")));

        ownerImage = (ImageView) rootView.findViewById(R.id.ownerImage);
        Uri image = null;
        Context context = getActivity();
        // The device owner's profile photo is only available from API 14 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            String[] projection = {"photo_uri"};
            // Queries the device owner's profile data rows for photo_uri and uses the first row;
            // the cursor is closed whenever the query returned one.
            Cursor cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data"),
                    projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                if (photoUri != null)
                    image = Uri.parse(photoUri);
            }
            if (cursor != null)
                cursor.close();
        }

        // No profile photo, or a platform below API 14, falls back to the placeholder.
        if (image != null)
            ownerImage.setImageURI(image);
        else
            ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);

        return rootView;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.ims_status_layout:
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.set_status);
            EditText editText = new EditText(getActivity());
            editText.setText(statusText.getText().toString());
            InputFilter[] filterArray = new InputFilter[1];
            // Caps the note at 500 characters as it is typed.
            filterArray[0] = new InputFilter.LengthFilter(500);
            editText.setFilters(filterArray);
            // Puts the cursor after the existing note.
            editText.setSelection(editText.getText().toString().length());
            builder.setView(editText);
            builder.setPositiveButton(R.string.ok_button, new StatusOkClickListener(this, editText));
            builder.setNegativeButton(R.string.cancel, new StatusCancelClickListener(this));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            break;
        default:
            // Any other click comes from one of the four items, the only other views given this
            // listener, and posts the new state at once.
            selectStatus(v.getId());
            this.postStatus();
            break;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any open soft keyboard, using the status text's window token.
        inputMethodManager.hideSoftInputFromWindow(statusText.getWindowToken(),
                0);
    }
}
