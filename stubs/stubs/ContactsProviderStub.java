/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which a device has
 * and Robolectric has not. It holds raw contacts and their data rows (phone numbers, e-mails,
 * photos) in an in-memory SQLite database and serves, through views, the ContactsContract tables
 * and columns the app queries: Contacts (list, id, filter/<text>, lookup/<key>[/<id>], <id>/photo),
 * Data, CommonDataKinds.Phone and Email (with filter URIs), PhoneLookup (filter by number) and an
 * empty profile. Contact photos are served by query (openContactPhotoInputStream) and as files
 * (openInputStream of photo_uri). One contact per raw contact: contact id = raw contact id.
 * Register it with Robolectric.setupContentProvider(ContactsProviderStub.class,
 * "com.android.contacts"); it starts empty, then add contacts with addContact / setPhoto.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactsProviderStub extends ContentProvider {
    public static final String AUTHORITY = "com.android.contacts";
    static final String PHONE = "vnd.android.cursor.item/phone_v2";
    static final String EMAIL = "vnd.android.cursor.item/email_v2";
    static final String PHOTO = "vnd.android.cursor.item/photo";

    private static SQLiteDatabase db;

    private static final int CONTACTS = 1, CONTACT_ID = 2, CONTACT_PHOTO = 3, CONTACT_FILTER = 4,
            LOOKUP = 5, LOOKUP_ID = 6, DATA = 7, DATA_ID = 8, PHONES = 9, PHONE_ID = 10,
            PHONE_FILTER = 11, EMAILS = 12, EMAIL_ID = 13, EMAIL_FILTER = 14, PHONE_LOOKUP = 15,
            PROFILE = 16;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[][] paths = {{"contacts", "1"}, {"contacts/#", "2"}, {"contacts/#/photo", "3"},
                {"contacts/filter", "4"}, {"contacts/filter/*", "4"}, {"contacts/lookup/*", "5"},
                {"contacts/lookup/*/#", "6"}, {"data", "7"}, {"data/#", "8"}, {"data/phones", "9"},
                {"data/phones/#", "10"}, {"data/phones/filter", "11"}, {"data/phones/filter/*", "11"},
                {"data/emails", "12"}, {"data/emails/#", "13"}, {"data/emails/filter", "14"},
                {"data/emails/filter/*", "14"}, {"phone_lookup/*", "15"}, {"profile", "16"},
                {"profile/data", "16"}};
        for (String[] p : paths)
            MATCHER.addURI(AUTHORITY, p[0], Integer.parseInt(p[1]));
    }

    private static SQLiteDatabase db() {
        if (db == null) {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
                    + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data15 BLOB)");
            String photoId = "(SELECT d._id FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
                    + PHOTO + "')";
            String photoUri = "CASE WHEN " + photoId + " IS NULL THEN NULL ELSE 'content://" + AUTHORITY
                    + "/contacts/' || r._id || '/photo' END";
            // starred is always 0 in this stub, unlike the Contacts provider, where it follows a
            // contact's favourite state.
            String contact = "r.display_name AS display_name, r.lookup AS lookup, " + photoId
                    + " AS photo_id, " + photoUri + " AS photo_uri, " + photoUri + " AS photo_thumb_uri,"
                    + " EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '"
                    + PHONE + "') AS has_phone_number, 0 AS starred";
            db.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id, " + contact + " FROM raw_contacts r");
            // is_primary and is_super_primary are always 0 here, while the real provider keeps
            // them per data row.
            db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                    + " d.raw_contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1,"
                    + " d.data2 AS data2, d.data3 AS data3, d.data4 AS data4, d.data15 AS data15,"
                    + " 0 AS is_primary, 0 AS is_super_primary, " + contact
                    + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id");
            db.execSQL("CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, contact_id,"
                    + " display_name, data1 AS number, data2 AS type, data3 AS label,"
                    + " data4 AS normalized_number, lookup, photo_id, photo_uri, photo_thumb_uri,"
                    + " has_phone_number, starred FROM view_data WHERE mimetype = '" + PHONE + "'");
        }
        return db;
    }

    /** Adds a contact with its phone numbers (type mobile) and an optional e-mail; returns its id. */
    public static long addContact(String name, String[] numbers, String email) {
        ContentValues raw = new ContentValues();
        raw.put("display_name", name);
        long id = db().insert("raw_contacts", null, raw);
        raw.put("lookup", "lookup-" + id);
        db().update("raw_contacts", raw, "_id = ?", new String[] {"" + id});
        for (String number : numbers != null ? numbers : new String[0])
            addData(id, PHONE, number, number.replaceAll("\\D", ""), null);
        if (email != null)
            addData(id, EMAIL, email, null, null);
        return id;
    }

    /** Gives a contact a photo (encoded image bytes, e.g. PNG). */
    public static void setPhoto(long contactId, byte[] image) {
        addData(contactId, PHOTO, null, null, image);
    }

    private static void addData(long rawId, String mimetype, String data1, String data4, byte[] blob) {
        ContentValues v = new ContentValues();
        v.put("raw_contact_id", rawId);
        v.put("mimetype", mimetype);
        v.put("data1", data1);
        v.put("data2", PHONE.equals(mimetype) ? "2" : EMAIL.equals(mimetype) ? "1" : null);
        v.put("data4", data4);
        v.put("data15", blob);
        db().insert("data", null, v);
    }

    @Override
    public boolean onCreate() {
        // Each registration starts from an empty phone book.
        if (db != null)
            db.close();
        db = null;
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String table = "view_data", where = null, arg = null;
        String last = uri.getPathSegments().isEmpty() ? "" : uri.getLastPathSegment();
        String nameMatch = "(display_name LIKE ?1 || '%' OR display_name LIKE '% ' || ?1 || '%')";
        switch (MATCHER.match(uri)) {
            case CONTACTS: table = "view_contacts"; break;
            case CONTACT_ID: table = "view_contacts"; where = "_id = ?1"; arg = last; break;
            case CONTACT_PHOTO:
                where = "contact_id = ?1 AND mimetype = '" + PHOTO + "'";
                arg = uri.getPathSegments().get(1);
                break;
            case CONTACT_FILTER:
                table = "view_contacts";
                if (!"filter".equals(last)) { where = nameMatch; arg = last; }
                break;
            case LOOKUP: table = "view_contacts"; where = "lookup = ?1"; arg = last; break;
            case LOOKUP_ID:
                table = "view_contacts";
                where = "(lookup = ?1 OR _id = " + Long.parseLong(last) + ")";
                arg = uri.getPathSegments().get(2);
                break;
            case DATA: break;
            case DATA_ID: where = "_id = ?1"; arg = last; break;
            case PHONES: where = "mimetype = '" + PHONE + "'"; break;
            case PHONE_ID: where = "mimetype = '" + PHONE + "' AND _id = ?1"; arg = last; break;
            case PHONE_FILTER:
                where = "mimetype = '" + PHONE + "'";
                if (!"filter".equals(last)) {
                    where += " AND (" + nameMatch + " OR (length(?2) > 0 AND data4 LIKE '%' || ?2 || '%'))";
                    arg = last;
                }
                break;
            case EMAILS: where = "mimetype = '" + EMAIL + "'"; break;
            case EMAIL_ID: where = "mimetype = '" + EMAIL + "' AND _id = ?1"; arg = last; break;
            case EMAIL_FILTER:
                where = "mimetype = '" + EMAIL + "'";
                if (!"filter".equals(last)) { where += " AND (" + nameMatch + " OR data1 LIKE ?1 || '%')"; arg = last; }
                break;
            case PHONE_LOOKUP:
                // Numbers match on their digits, or on the last 7 when both have at least that many.
                table = "view_phone_lookup";
                where = "(normalized_number = ?2 OR (length(?2) >= 7 AND length(normalized_number) >= 7"
                        + " AND substr(normalized_number, -7) = substr(?2, -7)))";
                arg = last;
                break;
            case PROFILE: where = "0"; break; // the device owner's profile is empty here
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Own arguments come first as ?1 (text) and ?2 (its digits); the caller's follow.
        int own = arg == null ? 0 : 2;
        String[] args = new String[own + (selectionArgs == null ? 0 : selectionArgs.length)];
        if (arg != null) {
            args[0] = arg;
            args[1] = arg.replaceAll("\\D", "");
        }
        if (selectionArgs != null)
            System.arraycopy(selectionArgs, 0, args, own, selectionArgs.length);
        if (selection != null && selection.length() > 0) {
            if (own > 0)
                selection = renumber(selection, own);
            where = where == null ? selection : where + " AND (" + selection + ")";
        }
        if (arg != null && where != null && !where.contains("?2"))
            where += " AND ?2 = ?2"; // keeps ?2 bound in the statement
        if (sortOrder == null && !"view_data".equals(table))
            sortOrder = "display_name";
        Cursor c = db().query(table, projection, where, args.length == 0 ? null : args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** Shifts the caller's plain ? placeholders past the provider's own ?1 and ?2. */
    private static String renumber(String selection, int own) {
        StringBuilder out = new StringBuilder();
        int n = own;
        boolean quoted = false;
        for (int i = 0; i < selection.length(); i++) {
            char ch = selection.charAt(i);
            if (ch == '\'')
                quoted = !quoted;
            if (ch == '?' && !quoted && (i + 1 == selection.length() || !Character.isDigit(selection.charAt(i + 1))))
                out.append('?').append(++n);
            else
                out.append(ch);
        }
        return out.toString();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != CONTACT_PHOTO)
            throw new FileNotFoundException(uri.toString());
        Cursor c = query(uri, new String[] {"data15"}, null, null, null);
        try {
            if (!c.moveToFirst() || c.getBlob(0) == null)
                throw new FileNotFoundException(uri.toString());
            File file = new File(getContext().getCacheDir(), "contact-photo-" + uri.getPathSegments().get(1));
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(c.getBlob(0));
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            c.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS: case CONTACT_FILTER: return "vnd.android.cursor.dir/contact";
            case CONTACT_ID: case LOOKUP: case LOOKUP_ID: return "vnd.android.cursor.item/contact";
            case PHONES: case PHONE_FILTER: return "vnd.android.cursor.dir/phone_v2";
            case PHONE_ID: return PHONE;
            case EMAILS: case EMAIL_FILTER: return "vnd.android.cursor.dir/email_v2";
            case EMAIL_ID: return EMAIL;
            case CONTACT_PHOTO: return "image/png";
            default: return "vnd.android.cursor.dir/data";
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ignores the values and returns null in this stub; the real provider stores the row and
        // returns its URI.
        return null; // the app never writes contacts itself
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0 rows, unlike the real provider, which applies updates such
        // as starring a contact.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0 rows, while the real provider removes the matching rows.
        return 0;
    }
}
