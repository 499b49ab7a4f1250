// Stand-in for the system contacts provider (authority com.android.contacts), which Robolectric
// lacks: contacts and their phones in SQLite. It answers queries on Contacts.CONTENT_URI, with
// has_phone_number worked out from the phones, and on Phone.CONTENT_URI, and takes inserts there.
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

public class ContactsProvider extends ContentProvider {

    private static final String CONTACTS_WITH_PHONE_FLAG = "(SELECT " + Contacts._ID + ", "
            + Contacts.LOOKUP_KEY + ", " + Contacts.DISPLAY_NAME + ", EXISTS (SELECT 1 FROM phones WHERE "
            + Phone.CONTACT_ID + " = contacts." + Contacts._ID + ") AS " + Contacts.HAS_PHONE_NUMBER
            + " FROM contacts)";

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE contacts (" + Contacts._ID + " INTEGER PRIMARY KEY, "
                + Contacts.LOOKUP_KEY + " TEXT, " + Contacts.DISPLAY_NAME + " TEXT)");
        database.execSQL("CREATE TABLE phones (" + Phone._ID + " INTEGER PRIMARY KEY, "
                + Phone.CONTACT_ID + " INTEGER, " + Phone.NUMBER + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(isPhones(uri) ? "phones" : CONTACTS_WITH_PHONE_FLAG);
        return builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database.insertOrThrow(isPhones(uri) ? "phones" : "contacts", null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    private static boolean isPhones(Uri uri) {
        return uri.getPath().startsWith(Phone.CONTENT_URI.getPath());
    }

    @Override
    public String getType(Uri uri) {
        // Null here; the system provider gives each Uri's MIME type.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and reports 0 rows, where the system provider deletes the matching ones.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0, where the system provider updates the matching rows.
        return 0;
    }
}
