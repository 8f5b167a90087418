package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a picked contact from the contacts provider: entry 0 of the list is the contact's name,
 * the rest are its phone numbers. A contact that is not found gives an empty list.
 */
public final class ContactPicker
{
	private static final ContactPicker instance = new ContactPicker();

	public static ContactPicker getInstance()
	{
		return instance;
	}

	public List getNumbers(Context context, Uri contactUri)
	{
		List<String> result = new ArrayList<String>();
		Cursor contact = context.getContentResolver().query(contactUri,
				new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
		if(contact==null)
			return result;
		try
		{
			if(!contact.moveToFirst())
				return result;
			result.add(contact.getString(1));
			Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"=?", new String[]{contact.getString(0)}, null);
			if(phones!=null)
			{
				while(phones.moveToNext())
					result.add(phones.getString(0));
				phones.close();
			}
		}
		finally
		{
			contact.close();
		}
		return result;
	}
}
