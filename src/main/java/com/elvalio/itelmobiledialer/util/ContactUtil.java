/*
 * Finds the contact holding a phone number through PhoneLookup's filter URI and returns that
 * contact's display name or its decoded photo. Both public methods go through lookup, which gives
 * null for a null or empty number, so a blank number means no contact. Each method closes its
 * cursor before it returns.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;

import java.io.InputStream;

/**
 * Name and photo of the contact that holds a phone number (contacts provider, PhoneLookup).
 */
public final class ContactUtil {
    private ContactUtil() {
    }

    /** The contact's display name, or null when no contact holds the number. */
    public static String getContactName(Context context, String number) {
        Cursor cursor = lookup(context, number);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first matching row is read, so when several contacts share the number, the
            // one the provider lists first wins.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME)) : null;
        } finally {
            cursor.close();
        }
    }

    /** The contact's photo, or null when there is no contact or photo. */
    public static Bitmap getContactPhoto(Context context, String number) {
        Cursor cursor = lookup(context, number);
        if (cursor == null) {
            return null;
        }
        long id;
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The id is read and the cursor closed before the photo stream is opened, so the
            // cursor is not held while the photo is decoded.
            id = cursor.getLong(cursor.getColumnIndex(PhoneLookup._ID));
        } finally {
            cursor.close();
        }
        // The PhoneLookup _ID is a contact id, which is why it is appended to
        // Contacts.CONTENT_URI.
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
        // decodeStream also gives null when the bytes are not an image.
        return stream == null ? null : BitmapFactory.decodeStream(stream);
    }

    private static Cursor lookup(Context context, String number) {
        if (number == null || number.length() == 0) {
            return null;
        }
        // Uri.encode keeps characters such as '+', '#' or '/' inside a single path segment of the
        // filter URI.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        return context.getContentResolver().query(uri, new String[] {PhoneLookup._ID, PhoneLookup.DISPLAY_NAME}, null, null, null);
    }
}
