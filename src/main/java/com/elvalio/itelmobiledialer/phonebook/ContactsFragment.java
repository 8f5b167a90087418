package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.elvalio.mobiledialer.bonus_telecom.t_call_17355.R;

/**
 * The phone book's contacts page: the phone's contacts that have a number, by name, with their
 * photos. A tap shows the contact in the details pane where the layout has one, else in
 * ShowDetailsActivity.
 */
public class ContactsFragment extends Fragment implements AdapterView.OnItemClickListener, SimpleCursorAdapter.ViewBinder
{
	static final String[] COLUMNS = {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY, Contacts.PHOTO_THUMBNAIL_URI};
	private SimpleCursorAdapter adapter;

	public ContactsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ListView list = new ListView(getActivity());
		adapter = new SimpleCursorAdapter(getActivity(), R.layout.phonebook_contact_row, null,
				new String[] {Contacts.DISPLAY_NAME, Contacts.PHOTO_THUMBNAIL_URI},
				new int[] {R.id.display_name, R.id.contact_image}, 0);
		adapter.setViewBinder(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		return list;
	}

	/** The contacts this page lists. */
	Cursor query()
	{
		return getActivity().getContentResolver().query(Contacts.CONTENT_URI, COLUMNS,
				Contacts.HAS_PHONE_NUMBER + "=1", null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
	}

	public void refreshList()
	{
		adapter.changeCursor(query());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Also brings in what the details screen changed meanwhile.
		refreshList();
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int column)
	{
		if (!(view instanceof ImageView))
			return false;
		// The photo comes from the contact's thumbnail row; without one the placeholder shows.
		Bitmap photo = cursor.isNull(column) ? null : BitmapFactory.decodeStream(Contacts.openContactPhotoInputStream(
				getActivity().getContentResolver(), ContentUris.withAppendedId(Contacts.CONTENT_URI, cursor.getLong(0))));
		if (photo != null)
			((ImageView) view).setImageBitmap(photo);
		else
			((ImageView) view).setImageResource(R.drawable.pic_phonebook_no_image);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(position);
		Bundle args = new Bundle();
		args.putString("name", cursor.getString(1));
		args.putLong("_id", id);
		args.putString("lookup", cursor.getString(2));
		FragmentActivity activity = getActivity();
		if (activity.getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null)
			((ContactViewer) activity).showContact(args);
		else
			startActivity(new Intent(activity, ShowDetailsActivity.class).putExtras(args));
	}
}
