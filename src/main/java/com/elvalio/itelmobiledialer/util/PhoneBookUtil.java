/*
 * Holds the phone book's favourites as rows of contact_id and name in the app's own "favourites"
 * table. Every call reaches that table through DatabaseHelper's writable database. A contact's
 * phone numbers and photo come instead from the system contacts provider, looked up by the same
 * contact id, so the favourites table stores ids and names but no numbers.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.elvalio.itelmobiledialer.data.DatabaseHelper;

import java.util.ArrayList;

/**
 * The phone book's favourites, kept by the app in DatabaseHelper's favourites table by contact
 * id, and a contact's numbers and photo from the phone's contacts.
 */
public final class PhoneBookUtil {
    private PhoneBookUtil() {
    }

    /**
     * No handle is kept in this class; each call asks DatabaseHelper for the database again.
     */
    private static SQLiteDatabase db(Context context) {
        return DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    public static boolean isFavourite(Context context, String id) {
        // Counts the matching rows, so any count above zero, duplicates included, means the
        // contact is a favourite.
        return DatabaseUtils.queryNumEntries(db(context), "favourites", "contact_id = ?", new String[] {id}) > 0;
    }

    public static boolean removeFavourite(Context context, String id) {
        // Deletes every row for the id and returns true when at least one row was removed.
        return db(context).delete("favourites", "contact_id = ?", new String[] {id}) > 0;
    }

    public static boolean addToFavourite(Context context, String id, String name) {
        ContentValues values = new ContentValues();
        values.put("contact_id", id);
        values.put("name", name);
        // insert returns -1 when the row could not be written, so true means the favourite was
        // stored.
        return db(context).insert("favourites", null, values) != -1;
    }

    /** The favourite contacts' ids. */
    public static ArrayList<String> getFavourites(Context context) {
        ArrayList<String> ids = new ArrayList<String>();
        // No ordering is given, so ids come back in whatever order SQLite returns them.
        Cursor cursor = db(context).query("favourites", new String[] {"contact_id"}, null, null, null, null, null);
        while (cursor.moveToNext())
            ids.add(cursor.getString(0));
        cursor.close();
        return ids;
    }

    /** The contact's phone numbers, as stored. */
    public static ArrayList getPhoneNumbers(Context context, String id) {
        ArrayList<String> numbers = new ArrayList<String>();
        // The numbers come back in the form the contacts provider stores them, not normalised, and
        // an empty list means the contact has none.
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.NUMBER},
                Phone.CONTACT_ID + " = ?", new String[] {id}, null);
        if (cursor != null) {
            while (cursor.moveToNext())
                numbers.add(cursor.getString(0));
            cursor.close();
        }
        return numbers;
    }

    /** The contact's photo, or null when it has none. */
    public static Uri getPhotoUri(Context context, Long id) {
        // id is unboxed for withAppendedId, so a null id throws a NullPointerException.
        Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(Contacts.CONTENT_URI, id),
                new String[] {Contacts.PHOTO_URI}, null, null, null);
        String photo = null;
        if (cursor != null) {
            if (cursor.moveToFirst())
                photo = cursor.getString(0);
            cursor.close();
        }
        // PHOTO_URI is null for a contact without a photo, and so is the result when the contact
        // is not found.
        return photo == null ? null : Uri.parse(photo);
    }
}
