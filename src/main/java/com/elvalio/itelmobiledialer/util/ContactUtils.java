package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;

/**
 * Contact look-ups of the invite screen.
 */
public final class ContactUtils
{
  /** The contact's first e-mail address, or null when it has none. */
  public static String getEmail(Context context, long contactId)
  {
    Cursor cursor = context.getContentResolver().query(Email.CONTENT_URI, new String[] {Email.DATA},
        Email.CONTACT_ID + " = ?", new String[] {String.valueOf(contactId)}, null);
    if (cursor == null)
      return null;
    try
    {
      return cursor.moveToFirst() ? cursor.getString(0) : null;
    }
    finally
    {
      cursor.close();
    }
  }
}
