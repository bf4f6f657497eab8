package com.obdaren.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;

import com.obdaren.app.AppLog;
import com.obdaren.database.ContactDatabaseHelper;
import com.obdaren.model.Contacts;

import java.util.ArrayList;

/**
 * Static queries over the Android contacts provider and the local contact table.
 */
public class ContactHelper {

	public final String TAG = getClass().getSimpleName();

	public ContactHelper() {

	}

	/**
	 * Function for get the Google account raw contacts
	 * 
	 * @param contentResolver
	 *            for get contact details
	 * @return cursor for match
	 **/
	public static Cursor getContactByAccountType(
			ContentResolver contentResolver) {

		// Only raw contacts of "com.google" accounts, sorted by display name ascending. The caller
		// owns the returned cursor, which may be null.
		return contentResolver.query(RawContacts.CONTENT_URI, new String[] {
				RawContacts._ID, RawContacts.CONTACT_ID },
				"account_type= ?", new String[] { "com.google" },
				Phone.DISPLAY_NAME + " ASC");

	}

	/**
	 * Function for get the phone details of a raw contact
	 * 
	 * @param contentResolver
	 *            for get contact details
	 * @return cursor for each contact
	 **/
	public static Cursor getContactDetailsCursor(String rawContactId,
			ContentResolver contentResolver) {
		// Returns the phone rows of one raw contact. The id is bound as a selection argument, not
		// concatenated into the query.
		return contentResolver.query(Phone.CONTENT_URI, new String[] {
				Phone._ID, Phone.CONTACT_ID, Phone.DATA, Phone.PHOTO_URI,
				Phone.CONTACT_LAST_UPDATED_TIMESTAMP, Phone.DATA_VERSION,
				Phone.DISPLAY_NAME }, Phone.RAW_CONTACT_ID + " = ?",
				new String[] { rawContactId }, null);
	}

	/**
	 * Function for get the member details from local DB
	 * 
	 **/
	public static ArrayList<Contacts> getContactFromAndroid(Context mContext) {
		// Returns an empty list, never null, when the cursor is null or has no rows.
		ArrayList<Contacts> contactList = new ArrayList<Contacts>();
		// Get all contacts from local database
		ContactDatabaseHelper contactDbHelper = new ContactDatabaseHelper(
				mContext);
		Cursor c = contactDbHelper.getContacts();

		if (c != null) {
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					Contacts objContact = new Contacts();
					// These column names must match the columns of the local contact table.
					objContact.setContactMemberId(c.getString(c
							.getColumnIndex("member_id")));
					objContact
							.setContactName(c.getString(c
									.getColumnIndex("name")));
					objContact
							.setContactNumber(c.getString(c
									.getColumnIndex("number")));
					objContact
							.setContactPhotoUri(c.getString(c
									.getColumnIndex("photo")));
					contactList.add(objContact);

				}
				AppLog.showLogI("TAG", contactList.size() + "");
				c.close();
			}
		}
		return contactList;
	}

	/**
	 * Function for get different latest contact detail
	 * @param contentResolver for get contact details
	 * @param date for get latest contact details
	 * @return cursor for latest contact
	 **/
	public static Cursor getLatestContactDetailsCursor(
			String rawContactId, ContentResolver contentResolver, String date) {

		// Like getContactDetailsCursor, but keeps only rows whose contact last-updated timestamp
		// is greater than date. The date is bound as a string argument.
		return contentResolver.query(Phone.CONTENT_URI, new String[] {
				Phone._ID, Phone.CONTACT_ID, Phone.DATA, Phone.PHOTO_URI,
				Phone.CONTACT_LAST_UPDATED_TIMESTAMP, Phone.DATA_VERSION,
				Phone.DISPLAY_NAME }, Phone.RAW_CONTACT_ID
				+ " = ? AND " + Phone.CONTACT_LAST_UPDATED_TIMESTAMP + " > ? ",
				new String[] { rawContactId, date }, null);
	}
}
