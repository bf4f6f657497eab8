/*
 * SQLiteOpenHelper for one table whose primary key is the text id column. onCreate builds the
 * table and onUpgrade drops and rebuilds it, so raising DATABASE_VERSION discards every stored
 * row. Rows arrive through insertContact, bulkInsertContact or updateContact, all matched on that
 * id. getContacts, isExist and getMaxUtp read them back.
 */
package com.obdaren.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdaren.model.Contacts;
import com.obdaren.variable.Fields;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Local table of the phone book rows, one row per phone number, keyed by the phone data row _id.
 * Rows the server recognised carry the member id, name and photo it sent back.
 */
public class ContactDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "contact_demo.sqlite";
    private static final int DATABASE_VERSION = 1;

    /**
     * The JSON keys that bulkInsertContact copies from each element; a column left out here is
     * never filled by a bulk insert, so this list must follow the table built in onCreate.
     */
    private static final String[] COLUMNS = {Fields.CONTACT_DEMO_COL_ID, Fields.CONTACT_DEMO_COL_CONTACT_ID,
            Fields.CONTACT_DEMO_COL_MEMBER_ID, Fields.CONTACT_DEMO_COL_NAME, Fields.CONTACT_DEMO_COL_CONTACT_DATA_VERSION,
            Fields.CONTACT_DEMO_COL_CONTACT_TYPE, Fields.CONTACT_DEMO_COL_UPDATE_TIME, Fields.CONTACT_DEMO_COL_STATUS,
            Fields.CONTACT_DEMO_COL_IS_CHECKED, Fields.CONTACT_DEMO_COL_PHOTO, Fields.CONTACT_DEMO_COL_NUMBER};

    public ContactDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because the id is the primary key, insert fails for a repeated id, while
        // bulkInsertContact replaces the existing row.
        db.execSQL("CREATE TABLE " + Fields.TABLE_CONTACT_DEMO_TABLE_NAME + " ("
                + Fields.CONTACT_DEMO_COL_ID + " TEXT PRIMARY KEY, "
                + Fields.CONTACT_DEMO_COL_CONTACT_ID + " TEXT, "
                + Fields.CONTACT_DEMO_COL_MEMBER_ID + " TEXT, "
                + Fields.CONTACT_DEMO_COL_NAME + " TEXT, "
                + Fields.CONTACT_DEMO_COL_CONTACT_DATA_VERSION + " TEXT, "
                + Fields.CONTACT_DEMO_COL_CONTACT_TYPE + " INTEGER, "
                + Fields.CONTACT_DEMO_COL_UPDATE_TIME + " INTEGER, "
                + Fields.CONTACT_DEMO_COL_STATUS + " INTEGER, "
                + Fields.CONTACT_DEMO_COL_IS_CHECKED + " INTEGER, "
                + Fields.CONTACT_DEMO_COL_PHOTO + " TEXT, "
                + Fields.CONTACT_DEMO_COL_NUMBER + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table with all its data before rebuilding it at the new version.
        db.execSQL("DROP TABLE IF EXISTS " + Fields.TABLE_CONTACT_DEMO_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Registered contacts only: rows the server matched to a member.
     */
    public Cursor getContacts() {
        // Rows whose member id is null or empty are excluded, and the rest are sorted by name. The
        // caller owns the returned cursor and must close it.
        return getReadableDatabase().query(Fields.TABLE_CONTACT_DEMO_TABLE_NAME, null,
                Fields.CONTACT_DEMO_COL_MEMBER_ID + " IS NOT NULL AND " + Fields.CONTACT_DEMO_COL_MEMBER_ID + " <> ''",
                null, null, null, Fields.CONTACT_DEMO_COL_NAME);
    }

    /**
     * The newest phone book update time stored, "0" when there is none.
     */
    public String getMaxUtp() {
        // MAX on an empty table returns one row holding NULL, so the isNull check keeps the "0"
        // default; with update times 100 and 250 stored the result is "250".
        String max = "0";
        Cursor c = getReadableDatabase().rawQuery("SELECT MAX(" + Fields.CONTACT_DEMO_COL_UPDATE_TIME + ") FROM "
                + Fields.TABLE_CONTACT_DEMO_TABLE_NAME, null);
        if (c.moveToFirst() && !c.isNull(0)) {
            max = c.getString(0);
        }
        // Closed here, unlike the cursors from getContacts and isExist, which their callers must
        // close.
        c.close();
        return max;
    }

    /**
     * Returns the matching rows, not a boolean; a count of 0 means the id is not stored, and the
     * caller closes the cursor.
     */
    public Cursor isExist(String id) {
        return getReadableDatabase().query(Fields.TABLE_CONTACT_DEMO_TABLE_NAME, null,
                Fields.CONTACT_DEMO_COL_ID + " = ?", new String[]{id}, null, null, null);
    }

    public long insertContact(Contacts contacts) {
        ContentValues values = new ContentValues();
        values.put(Fields.CONTACT_DEMO_COL_ID, contacts.getId());
        values.put(Fields.CONTACT_DEMO_COL_CONTACT_ID, contacts.getContactId());
        values.put(Fields.CONTACT_DEMO_COL_MEMBER_ID, contacts.getContactMemberId());
        values.put(Fields.CONTACT_DEMO_COL_NAME, contacts.getContactName());
        values.put(Fields.CONTACT_DEMO_COL_CONTACT_DATA_VERSION, contacts.getContactDataVersion());
        values.put(Fields.CONTACT_DEMO_COL_CONTACT_TYPE, contacts.getContactType());
        values.put(Fields.CONTACT_DEMO_COL_UPDATE_TIME, contacts.getContactUpdateTime());
        values.put(Fields.CONTACT_DEMO_COL_STATUS, contacts.getContactStatus());
        // Stored as 1 or 0 in the INTEGER column, the same encoding bulkInsertContact uses for
        // JSON booleans.
        values.put(Fields.CONTACT_DEMO_COL_IS_CHECKED, contacts.getContactIsChecked() ? 1 : 0);
        values.put(Fields.CONTACT_DEMO_COL_PHOTO, contacts.getContactPhotoUri());
        values.put(Fields.CONTACT_DEMO_COL_NUMBER, contacts.getContactNumber());
        // Returns the new row id, or -1 when the insert fails, for example when the id is already
        // stored.
        return getWritableDatabase().insert(Fields.TABLE_CONTACT_DEMO_TABLE_NAME, null, values);
    }

    /**
     * Writes only the fields that are set, so a partial Contacts keeps the stored number and ids.
     */
    public int updateContact(Contacts contacts) {
        // Type, status and the checked flag are never written here, so an update keeps their
        // stored values.
        ContentValues values = new ContentValues();
        putIfSet(values, Fields.CONTACT_DEMO_COL_CONTACT_ID, contacts.getContactId());
        putIfSet(values, Fields.CONTACT_DEMO_COL_MEMBER_ID, contacts.getContactMemberId());
        putIfSet(values, Fields.CONTACT_DEMO_COL_NAME, contacts.getContactName());
        putIfSet(values, Fields.CONTACT_DEMO_COL_CONTACT_DATA_VERSION, contacts.getContactDataVersion());
        putIfSet(values, Fields.CONTACT_DEMO_COL_UPDATE_TIME, contacts.getContactUpdateTime());
        putIfSet(values, Fields.CONTACT_DEMO_COL_PHOTO, contacts.getContactPhotoUri());
        putIfSet(values, Fields.CONTACT_DEMO_COL_NUMBER, contacts.getContactNumber());
        // Nothing is set, so the write is skipped and 0 rows changed is reported.
        if (values.size() == 0) {
            return 0;
        }
        // Matches on the primary key, so the count is 0 when the id is unknown and 1 otherwise.
        return getWritableDatabase().update(Fields.TABLE_CONTACT_DEMO_TABLE_NAME, values,
                Fields.CONTACT_DEMO_COL_ID + " = ?", new String[]{contacts.getId()});
    }

    /**
     * Inserts Gson-serialised Contacts in one transaction; the element keys are the column names.
     */
    public void bulkInsertContact(JsonArray contactArray) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Each element must be an object whose values are JSON primitives. An array or object
            // value makes getAsJsonPrimitive throw, and the transaction then ends without success,
            // so no row of the batch stays.
            for (JsonElement element : contactArray) {
                JsonObject contactJson = element.getAsJsonObject();
                ContentValues values = new ContentValues();
                for (String column : COLUMNS) {
                    JsonElement value = contactJson.get(column);
                    if (value == null || value.isJsonNull()) {
                        continue;
                    }
                    if (value.getAsJsonPrimitive().isBoolean()) {
                        values.put(column, value.getAsBoolean() ? 1 : 0);
                    } else {
                        // Numbers are passed as text, for example 3 as "3", and the INTEGER
                        // columns store them as numbers by SQLite's type affinity.
                        values.put(column, value.getAsString());
                    }
                }
                // CONFLICT_REPLACE overwrites a row with the same id, so importing the same
                // contacts again refreshes them instead of failing.
                db.insertWithOnConflict(Fields.TABLE_CONTACT_DEMO_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Reached only when every element was inserted; otherwise endTransaction rolls the
            // whole batch back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only null counts as unset; an empty string is still written and clears the stored value.
     */
    private void putIfSet(ContentValues values, String column, String value) {
        if (value != null) {
            values.put(column, value);
        }
    }
}
