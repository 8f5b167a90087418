/*
 * Lists only the starred contacts, reusing ContactsFragment's list, photo binding and click
 * handling and replacing just its query.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.util.PhoneBookUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The phone book's favourites page: the contacts starred on the details screen.
 */
public class FavouritesFragment extends ContactsFragment
{
	public FavouritesFragment() {
	}

	@Override
	Cursor query()
	{
		// Each saved favourite id becomes one "?" placeholder, so three ids give "_id IN (?,?,?)"
		// with the ids bound as arguments.
		ArrayList<String> ids = PhoneBookUtil.getFavourites(getActivity());
		return getActivity().getContentResolver().query(Contacts.CONTENT_URI, COLUMNS,
				Contacts._ID + " IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ")",
				ids.toArray(new String[ids.size()]), Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
	}
}
