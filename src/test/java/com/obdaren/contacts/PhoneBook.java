package com.obdaren.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device phone book as the contacts provider serves it to ContactHelper: raw contacts of an
 * account type, and their phone rows filtered by raw contact id and last-updated time.
 */
public class PhoneBook extends ContentProvider {

    private static final List<Object[]> raw = new ArrayList<>();    // _id, contact_id, account_type
    private static final List<Object[]> phones = new ArrayList<>(); // _id, contact_id, data1, photo_uri, ts, data_version, display_name, raw_contact_id

    /** Clears the book and registers the provider for this test's application. */
    public static void install() {
        raw.clear();
        phones.clear();
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** Adds one contact with one number; ids follow the order of adding. */
    public static void add(String name, String number, String accountType, long updated) {
        String id = String.valueOf(raw.size() + 1);
        raw.add(new Object[]{id, id, accountType});
        phones.add(new Object[]{"10" + id, id, number, null, String.valueOf(updated), "1", name, id});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        for (String a : args) {
            if (a == null) throw new IllegalArgumentException("null bind argument");
        }
        MatrixCursor c;
        if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
            c = new MatrixCursor(new String[]{"_id", "contact_id"});
            for (Object[] r : raw) {
                if (r[2].equals(args[0])) c.addRow(new Object[]{r[0], r[1]});
            }
        } else {
            c = new MatrixCursor(new String[]{"_id", "contact_id", "data1", "photo_uri",
                    "contact_last_updated_timestamp", "data_version", "display_name"});
            for (Object[] p : phones) {
                if (p[7].equals(args[0]) && (args.length < 2 || Long.parseLong((String) p[4]) > Long.parseLong(args[1]))) {
                    c.addRow(new Object[]{p[0], p[1], p[2], p[3], p[4], p[5], p[6]});
                }
            }
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
