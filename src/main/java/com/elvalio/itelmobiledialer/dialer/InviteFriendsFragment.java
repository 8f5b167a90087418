/*
 * Shows the device's contacts that have a phone number in a searchable list with tick boxes, and
 * opens the invite dialogs. onActivityCreated wires up the search box, list, adapter, scroll
 * listener and the two buttons. The loader callbacks then pass CursorLoader results into
 * ContactsCursorAdapter through swapCursor. filterContacts restarts loader 0 when the query
 * changes, and onCreateLoader rebuilds the query from the search box. onClick chooses a dialog
 * from the pressed button and from whether any contact is ticked.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.ContactsScrollListener;
import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

import java.util.Objects;

public final class InviteFriendsFragment extends android.support.v4.app.Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener
{
  ContactsCursorAdapter adapter;
  private ListView listView = null;
  EditText searchText = null;
  String query;
  private Handler handler = null;
  private ViewGroup rootView = null;
  /**
   * The columns that ContactsCursorAdapter reads: id, display name and photo id.
   */
  private String[] projection = {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID};

  private Bundle savedState;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    rootView = (ViewGroup) inflater.inflate(R.layout.invite_friends_layout, null);
    // Sets the static context that ContactsCursorAdapter uses to open contact photos, before any
    // row can be bound.
    InviteFriendsActivity.appContext = inflater.getContext().getApplicationContext();
    return rootView;
  }

  @Override
  public final void onLoaderReset(android.support.v4.content.Loader loader)
  {
    // Drops the adapter's cursor, so the list shows no rows.
    adapter.swapCursor(null);
  }

  @Override
  public final void onLoadFinished(android.support.v4.content.Loader loader, Object data)
  {
    // swapCursor leaves the old cursor open, and the loader manages it.
    adapter.swapCursor((Cursor) data);
  }

  public final boolean filterContacts(String newQuery)
  {
    // Null and empty text both become null, so both mean no filter.
    if (TextUtils.isEmpty(newQuery))
    {
      newQuery = null;
    }
    // restartLoader runs only when the normalised text differs from the stored query. For
    // example, stored "ab" with new "ab" does nothing, and so does null with "".
    if (query != null || newQuery != null)
    {
      if (query == null || !query.equals(newQuery))
      {
        query = newQuery;
        getLoaderManager().restartLoader(0, null, this);
      }
    }
    return true;
  }

  @Override
  public final android.support.v4.content.Loader onCreateLoader(int arg0, Bundle args)
  {
    if (searchText != null)
    {
      // The search box text overwrites whatever filterContacts stored in query.
      query = searchText.getText().toString();
    }
    Uri baseUri;
    // A non-empty query uses the filter URI with the text encoded, so "a b" is appended as
    // "a%20b"; otherwise every contact is listed.
    if (query != null && !query.equals(""))
    {
      baseUri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(query));
    }
    else
    {
      baseUri = Contacts.CONTENT_URI;
    }

    // Keeps only contacts with a non-null, non-empty display name and a phone number, so
    // ContactsCursorAdapter always finds a first letter to compare.
    String select = "((" +
        Contacts.DISPLAY_NAME + " NOTNULL) AND (" +
        Contacts.HAS_PHONE_NUMBER + "=1) AND (" +
        Contacts.DISPLAY_NAME + " != '' ))";
    // Sorting by name in the device's collation keeps rows with the same initial together for the
    // section check.
    String order = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

    return new android.support.v4.content.CursorLoader(getActivity(), baseUri, projection, select, null, order);
  }

  @Override
  public final void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);
  }

  @Override
  public final void onActivityCreated(Bundle savedState)
  {
    super.onActivityCreated(savedState);
    this.savedState = savedState;
    handler = new Handler();
    // rootView must already be inflated by onCreateView.
    searchText = (EditText) rootView.findViewById(R.id.searchText);
    searchText.addTextChangedListener(new SearchTextWatcher(this));
    listView = (ListView) rootView.findViewById(android.R.id.list);
    // Fails at once if getActivity() returns null.
    adapter = new ContactsCursorAdapter(Objects.requireNonNull((InviteFriendsActivity) getActivity()));
    listView.setAdapter(adapter);
    // Stored statically because ContactsCursorAdapter.bindView reads its scroll state to skip
    // photos during a fling.
    InviteFriendsActivity.scrollListener = new ContactsScrollListener(this.adapter);
    listView.setOnScrollListener(InviteFriendsActivity.scrollListener);
    rootView.findViewById(R.id.invite_by_sms).setOnClickListener(this);
    rootView.findViewById(R.id.invite_by_email).setOnClickListener(this);
    // Posting runs InviteListStarter after this lifecycle callback has returned.
    handler.post(new InviteListStarter(this));
  }

  @Override
  public final void onClick(View v)
  {
    // The activity's selectedIds becomes the adapter's live checked list: the list is shared, not
    // copied.
    Log.i("Button Pressed", "Button id: " + v.getId());
    ((InviteFriendsActivity) getActivity()).selectedIds = ((ContactsCursorAdapter)(listView.getAdapter())).getCheckedIds();

    // With no ticked contacts, dialogs 103 (SMS) and 104 (email) are shown; otherwise 101 and 102
    // are. Calling removeDialog first discards any cached instance, so onCreateDialog builds the
    // dialog anew.
    if (((InviteFriendsActivity) getActivity()).selectedIds.size() == 0)
    {
      switch (v.getId())
      {
      case R.id.invite_by_sms:
      {
        ((InviteFriendsActivity) getActivity()).removeDialog(103);
        ((InviteFriendsActivity) getActivity()).showDialog(103);
        break;
      }
      case R.id.invite_by_email:
      {
        ((InviteFriendsActivity) getActivity()).removeDialog(104);
        ((InviteFriendsActivity) getActivity()).showDialog(104);
        break;
      }
      }
    }
    else
    {
      switch (v.getId())
      {
      case R.id.invite_by_sms:
      {
        ((InviteFriendsActivity) getActivity()).removeDialog(101);
        ((InviteFriendsActivity) getActivity()).showDialog(101);
        break;
      }
      case R.id.invite_by_email:
      {
        ((InviteFriendsActivity) getActivity()).removeDialog(102);
        ((InviteFriendsActivity) getActivity()).showDialog(102);
        break;
      }
      }
    }
  }
}
