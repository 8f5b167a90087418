/*
 * Binds contact rows from a cursor to invite_friends_row views and keeps the ids of the contacts
 * the user has ticked. newView builds a ContactViewHolder and stores it as the view's tag.
 * bindView reads that holder back and fills in the name, checkbox state and photo, and marks
 * whether the row starts a new initial letter. The checked list is handed out live through
 * getCheckedIds. Photo loading reads InviteFriendsActivity's static scroll listener and
 * application context, which InviteFriendsFragment sets before the list is shown.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

final class ContactsCursorAdapter extends android.support.v4.widget.CursorAdapter
{
  /**
   * Ids of ticked contacts. bindView tests membership with the row's long id boxed to Long, so a
   * tick reappears on rebinding only if the entries are Long values.
   */
  ArrayList checkedIds = null;
  final InviteFriendsActivity activity;

  public ContactsCursorAdapter(InviteFriendsActivity a)
  {
    super(a, null, false);
    activity = a;
    checkedIds = new ArrayList<>();
  }

  /**
   * Whether the row at the cursor's position starts a new initial letter.
   */
  private static boolean isFirstInSection(Cursor c)
  {
    // Compares the first letter of this row's name with the previous row's. At position 0 the move
    // to -1 fails, previousName stays empty and the row counts as first. For example, "Bob" after
    // "Alice" compares B with A and gives true, while "Adam" after "Alice" gives false.
    int position = c.getPosition();
    int nameColumn = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
    String currentName = c.getString(nameColumn);
    String previousName = "";
    if (c.moveToPosition(position - 1))
      previousName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
    // Restores the original position, because callers go on reading this row's columns after this
    // returns.
    c.moveToPosition(position);

    return previousName.equalsIgnoreCase("")
        || !currentName.toUpperCase(Locale.ENGLISH).substring(0, 1).equalsIgnoreCase(previousName.toUpperCase().substring(0, 1));
  }

  @Override
  public final View newView(Context context, Cursor cursor, ViewGroup parent)
  {
    LayoutInflater inflater = activity.getLayoutInflater();
    View view = inflater.inflate(R.layout.invite_friends_row, null);

    ContactViewHolder holder = new ContactViewHolder();
    holder.nameText = (TextView) view.findViewById(R.id.tvName);
    holder.inviteCheckBox = (CheckBox) view.findViewById(R.id.invite);
    holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
    holder.rowView = view;
    // bindView recomputes this on every bind, since recycled views move between positions.
    holder.firstInSection = isFirstInSection(cursor);

    view.setTag(holder);

    return view;
  }

  @Override
  public final void bindView(View view, Context context, Cursor c)
  {
    // A null cursor leaves the view as it was.
    if (c == null)
    {
      return;
    }

    boolean showSection = isFirstInSection(c);
    ContactViewHolder holder = (ContactViewHolder) view.getTag();
    holder.firstInSection = showSection;

    int idColumn = c.getColumnIndex(ContactsContract.Contacts._ID);
    String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
    long id = c.getLong(idColumn);
    String photoId = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));

    holder.contactId = id;
    holder.nameText.setText(name);
    // The tick is restored from checkedIds, so a recycled view never keeps another contact's
    // state.
    if (checkedIds.contains(id))
    {
      holder.inviteCheckBox.setChecked(true);
    }
    else
    {
      holder.inviteCheckBox.setChecked(false);
    }
    // The listener is installed only after setChecked, so restoring the saved state does not reach
    // this new listener.
    holder.inviteCheckBox.setOnCheckedChangeListener(new ContactCheckedListener(this));

    // Photos are not loaded while the list is flinging
    if (InviteFriendsActivity.scrollListener.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
    {
      if (photoId != null)
      {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        // The photo is opened through the application context that
        // InviteFriendsFragment.onCreateView stores.
        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(InviteFriendsActivity.appContext.getContentResolver(), contactUri);
        holder.contactImage.setImageBitmap(BitmapFactory.decodeStream(input));
        // The bitmap has already been decoded, so errors while closing the stream are ignored.
        if (input != null) try { input.close(); } catch (java.io.IOException e) { }
      }
      else
      {
        holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
      }
    }
    else
    {
      holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
    }
  }

  /**
   * Tells the ListView that not every row is enabled, so it asks each row instead of assuming all
   * are.
   */
  @Override
  public final boolean areAllItemsEnabled()
  {
    return false;
  }

  /**
   * Returns the live list, not a copy; InviteFriendsFragment.onClick stores it as the activity's
   * selectedIds.
   */
  public final ArrayList getCheckedIds()
  {
    return checkedIds;
  }
}
