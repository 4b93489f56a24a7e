// Stand-in for the host's contacts provider, which Robolectric lacks: a small working provider
// over SQLite with just what the app reads, contacts and their phone numbers.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int PHONES = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(Contacts.CONTENT_URI.getAuthority(), Contacts.CONTENT_URI.getPath().substring(1), CONTACTS);
        MATCHER.addURI(Phone.CONTENT_URI.getAuthority(), Phone.CONTENT_URI.getPath().substring(1), PHONES);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // No file name: the database lives in memory as long as the provider.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contact_rows (" + Contacts._ID + " INTEGER PRIMARY KEY, "
                        + Contacts.DISPLAY_NAME + " TEXT)");
                db.execSQL("CREATE TABLE phones (" + Phone._ID + " INTEGER PRIMARY KEY, "
                        + Phone.CONTACT_ID + " INTEGER, " + Phone.NUMBER + " TEXT, " + Phone.TYPE + " INTEGER)");
                // has_phone_number is derived from the phones, as the host derives it.
                db.execSQL("CREATE VIEW contacts AS SELECT " + Contacts._ID + ", " + Contacts.DISPLAY_NAME
                        + ", EXISTS (SELECT 1 FROM phones WHERE phones." + Phone.CONTACT_ID + " = contact_rows."
                        + Contacts._ID + ") AS " + Contacts.HAS_PHONE_NUMBER + " FROM contact_rows");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri, "contacts"), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insertOrThrow(table(uri, "contact_rows"), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    private static String table(Uri uri, String contactsTable) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return contactsTable;
            case PHONES:
                return "phones";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Gives null here, where the host's provider returns the MIME type of contact and phone URIs.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Deletes nothing and reports 0 rows, where the host's provider deletes the matching rows and
     * returns their count.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Changes nothing and reports 0 rows, where the host's provider updates the matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
