/*
 * Keeps the app's SQLite database with a messages table and a favourites table, through one shared
 * helper per application context. Writes go through addMessage and markRead, and each notifies
 * MESSAGES_URI after changing the table so observers reload. getHistory and getMessages return
 * cursors that the caller must close, while getUnreadMessageCount closes its own. Conversations
 * are keyed by the number column.
 */
package com.elvalio.itelmobiledialer.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's own database: the IMS messages (messagetype 1 incoming, 0 outgoing)
 * and the phone book's favourites.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    /** Notified on each change of the messages, so loaders of them reload. */
    public static final Uri MESSAGES_URI = Uri.parse("content://com.elvalio.itelmobiledialer/messages");
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context appContext) {
        super(appContext, "mobiledialer.db", null, 1);
        context = appContext;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A helper built for a different application context is replaced, so the returned helper
        // always holds the context passed in; synchronized stops two threads from building
        // separate helpers at once.
        if (instance == null || instance.context != appContext) {
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The date column holds milliseconds since the epoch, and read is 0 or 1; onCreate runs
        // only when the database file is first created.
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, messagecontent TEXT, messagetype INTEGER, date INTEGER, read INTEGER)");
        // The phone book's favourites (PhoneBookUtil), by contact id.
        db.execSQL("CREATE TABLE favourites (contact_id TEXT PRIMARY KEY, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores a message; an outgoing one counts as read. */
    public long addMessage(String number, String content, int type) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("messagecontent", content);
        values.put("messagetype", type);
        values.put("date", System.currentTimeMillis());
        // Type 1 (incoming) starts unread with read 0; any other type is stored as read 1.
        values.put("read", type == 1 ? 0 : 1);
        // insert returns -1 when the row can't be stored, and the change is still notified after
        // it.
        long id = getWritableDatabase().insert("messages", null, values);
        context.getContentResolver().notifyChange(MESSAGES_URI, null);
        return id;
    }

    /** The last message of each conversation, newest first, at most limit rows. */
    public Cursor getHistory(String query, int limit) {
        // MAX(_id) per number picks the last-inserted message of each conversation: with ids 1 and
        // 2 for one number and 3 for another, rows 2 and 3 remain, then sorted by date.
        String sql = "SELECT _id, number, messagecontent, messagetype, date FROM messages WHERE _id IN (SELECT MAX(_id) FROM messages GROUP BY number)";
        if (query == null) {
            // A null query lists every conversation; the limit is bound as text, such as "20".
            return getReadableDatabase().rawQuery(sql + " ORDER BY date DESC LIMIT ?", new String[] {String.valueOf(limit)});
        }
        // The filter applies only to each conversation's last message, so a conversation whose
        // older messages match is not listed; "55" matches a number like "5551234", and a % or _
        // in the query acts as an SQL wildcard.
        String like = "%" + query + "%";
        return getReadableDatabase().rawQuery(sql + " AND (number LIKE ? OR messagecontent LIKE ?) ORDER BY date DESC LIMIT ?",
                new String[] {like, like, String.valueOf(limit)});
    }

    /** The conversation with a number, oldest first; "info" tells the sender (self as selfLabel) and the time. */
    public Cursor getMessages(String number, String selfLabel) {
        // The first ? is selfLabel inside CASE and the second is the number, matching the argument
        // order; date is divided by 1000 because unixepoch takes seconds, so an incoming message
        // from 5551234 at 14:05 gives "5551234, 14:05" and an outgoing one gives "Me, 14:05" with
        // selfLabel "Me".
        return getReadableDatabase().rawQuery("SELECT _id, messagecontent, (CASE messagetype WHEN 1 THEN number ELSE ? END)"
                + " || ', ' || strftime('%H:%M', date / 1000, 'unixepoch', 'localtime') AS info FROM messages WHERE number = ? ORDER BY _id",
                new String[] {selfLabel, number});
    }

    public int getUnreadMessageCount(String number) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE number = ? AND read = 0", new String[] {number});
        try {
            // COUNT(*) yields one row even when nothing matches, giving 0; the finally block
            // closes the cursor even if reading it throws.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void markRead(String number) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        // Every message of the number is marked read, outgoing ones included, before observers are
        // notified.
        getWritableDatabase().update("messages", values, "number = ?", new String[] {number});
        context.getContentResolver().notifyChange(MESSAGES_URI, null);
    }
}
