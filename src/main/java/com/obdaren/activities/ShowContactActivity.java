/*
 * Shows the phone-book contacts returned by ContactHelper.getContactFromAndroid in a list, and can
 * sync them with the server from the refresh menu item. A sync reads the newest timestamp stored
 * in the local contact database. It then reads phone-number rows from the contacts provider for
 * each device contact, passing that timestamp to each detail query, and posts only each row's id
 * and number as JSON with the member id. Contacts handed back to the send callback are matched to
 * the phone rows by _ID, merged and upserted into the local database. After that the list is
 * rebuilt from getContacts. onCreate must run first, because it sets the context, resolver,
 * database helper and views that the sync uses.
 */
package com.obdaren.activities;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.adapter.ContactListAdapter;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.database.ContactDatabaseHelper;
import com.obdaren.helper.ContactHelper;
import com.obdaren.helper.SendContactApiResponse;
import com.obdaren.helper.SendContactAsyncTask;
import com.obdaren.model.Contacts;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.InternetConnection;
import com.obdaren.variable.Fields;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ShowContactActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();
    private RecyclerView mRecyclerView;
    private ContactListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * List bound to the adapter; it is replaced by a fresh getContacts result after each finished
     * sync.
     */
    private ArrayList<Contacts> obdaRenContact;
    /**
     * Phone rows read in the current sync, one entry per detail-cursor row, so a contact with two
     * numbers gives two entries with the same contact ID and different _ID values.
     */
    private ArrayList<Contacts> allContacts;
    /**
     * Contacts delivered to the send callback; each sync starts it empty, and it is matched
     * against allContacts by _ID.
     */
    private ArrayList<Contacts> availableArrayList;
    /**
     * Trimmed copies of allContacts that carry only the id and number.
     */
    private ArrayList<Contacts> sendContactArray;
    /**
     * Request body of the form {"contacts": [...]}, built in doInBackground.
     */
    private JsonObject contactObj;
    private JsonArray limitedFieldJsonArray;
    private boolean isChecked;
    private Context context;
    private ContactDatabaseHelper dbHelper;
    ContentResolver cr;
    private View mEmptyView, mNoInternetConnection;
    /**
     * Kept so onDestroy can cancel the running sync.
     */
    private AsyncTask asyncTask;
    private ProgressDialog mProgressDialog;

    /**
     * Resets the per-sync lists on the calling thread before the task starts, so each refresh
     * begins with empty results.
     */
    private void getContactDataInBackground() {
        allContacts = new ArrayList<>();
        contactObj=new JsonObject();
        availableArrayList=new ArrayList<>();
        // Read once, before the task runs, and made final so the anonymous task can capture it.
        final String maxTimestamp = dbHelper.getMaxUtp();

        asyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Kept by the activity, so onDestroy can close it if the screen goes first.
                mProgressDialog = new ProgressDialog(ShowContactActivity.this);
                mProgressDialog.setMessage("Contacts sync");
                // The dialog cannot be dismissed with Back while the sync runs. It is closed in
                // onPostExecute, or in onDestroy.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }


            @Override
            protected Boolean doInBackground(Void... params) {
                String id;
                String cp_id;
                String cp_name;
                String cp_number;
                String cp_data_version;
                String cp_photo_uri;
                String cp_contact_last_update_timestamp;
                // Outer cursor of device contacts; each row's _ID drives one detail query below.
                Cursor mainContactCursor = ContactHelper.getContactByAccountType(cr);
                // A null or empty cursor skips reading, but the rest still runs and sends an empty
                // contacts array.
                if (mainContactCursor != null && mainContactCursor.getCount() > 0) {

                    AppLog.showLogI(TAG, "phoneBookContactCursor Size : " + mainContactCursor.getCount());

                    if (mainContactCursor.moveToFirst()) {
                        do {
                            String phoneContactID = mainContactCursor.getString(mainContactCursor.getColumnIndex(ContactsContract.Contacts._ID));

                            if (phoneContactID != null) {

                                Cursor contactDetailsCursor = ContactHelper.getLatestContactDetailsCursor(phoneContactID, cr, maxTimestamp);
                                if (contactDetailsCursor != null && contactDetailsCursor.getCount() > 0) {
                                    while (contactDetailsCursor.moveToNext()) {
                                        id = contactDetailsCursor.getString(contactDetailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                                        cp_id = contactDetailsCursor.getString(contactDetailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                        cp_name = contactDetailsCursor.getString(contactDetailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                        // Whitespace is removed from the number, so "+1 555 0100"
                                        // is sent as "+15550100".
                                        cp_number = contactDetailsCursor.getString(contactDetailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("\\s", "");
                                        cp_data_version = contactDetailsCursor.getString(contactDetailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA_VERSION));
                                        cp_photo_uri = contactDetailsCursor.getString(contactDetailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                        cp_contact_last_update_timestamp = contactDetailsCursor.getString(contactDetailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP));

                                        Contacts contacts = new Contacts();
                                        contacts.setId(id);
                                        contacts.setContactId(cp_id);
                                        contacts.setContactName(cp_name);
                                        contacts.setContactNumber(cp_number);
                                        contacts.setContactDataVersion(cp_data_version);
                                        contacts.setContactPhotoUri(cp_photo_uri);
                                        contacts.setContactUpdateTime(cp_contact_last_update_timestamp);
                                        contacts.setContactIsChecked(false);

                                        allContacts.add(contacts);
                                        AppLog.showLogI(TAG, " Contact _ID  :  " + id);
                                        AppLog.showLogI(TAG, " Contact ID  :  " + cp_id);
                                        AppLog.showLogI(TAG, " Contact NAME :  " + cp_name);
                                        AppLog.showLogI(TAG, " Contact :  " + cp_number);
                                        AppLog.showLogI(TAG, " Contact last update :  " + cp_contact_last_update_timestamp);
                                        AppLog.showLogI(TAG, " Contact GetWayResult Version  :  " + cp_data_version);
                                        AppLog.showLogI(TAG, " Contact last update :  " + cp_contact_last_update_timestamp);
                                        AppLog.showLogI(TAG, " -------------------------------------");

                                    }
                                    // Closed here after the rows are read; the check below also
                                    // closes a cursor that had no rows, and skips one that is
                                    // already closed.
                                    contactDetailsCursor.close();
                                }

                                if (contactDetailsCursor != null && !contactDetailsCursor.isClosed()) {
                                    contactDetailsCursor.close();
                                }

                            }

                        } while (mainContactCursor.moveToNext());

                        mainContactCursor.close();

                    }
                }


                int sizeOfFinalContacts = allContacts.size();
                AppLog.showLogI(TAG, " All Phone Contacts " + sizeOfFinalContacts);
                Gson gson = new GsonBuilder().create();
                sendContactArray = new ArrayList<>();

                // Only the id and number are sent to the server
                for (int i = 0; i < sizeOfFinalContacts; i++) {
                    Contacts contacts = allContacts.get(i);

                    Contacts contactView = new Contacts();
                    contactView.setId(contacts.getId());
                    contactView.setContactNumber(contacts.getContactNumber());
                    sendContactArray.add(contactView);

                }

                limitedFieldJsonArray = new JsonArray();
                // Gson turns the list into a JSON array with one object per phone row.
                limitedFieldJsonArray = gson.toJsonTree(sendContactArray).getAsJsonArray();

                contactObj=new JsonObject();
                contactObj.add("contacts", limitedFieldJsonArray);
                AppLog.showLogI(TAG, "Contacts JSON: " + contactObj.toString());

                // Posts the payload for the current member id; the callback logs any code other
                // than FLAG_SUCCESS, yet still adds whatever contacts it is given.
                new SendContactAsyncTask(ShowContactActivity.this
                         , new SendContactApiResponse() {
                    @Override public void sendContactApiResponseProcessing(ArrayList<Contacts> availableContacts, int responseCode) {
                        if (responseCode != Fields.FLAG_SUCCESS) {
                            AppLog.showLogI(TAG, "Something wrong to get contact update...");
                        }
                        availableArrayList.addAll(availableContacts);


                    }
                },MemberPreference.getMemberId(context),contactObj);


                // Store the registered contacts returned by the server in the local database
                int updateListSize = availableArrayList.size();
                // Each returned contact is compared with every phone row, so the work is returned
                // count × row count. The merged record takes its name, member id and photo from
                // the server, and its update time, data version, number, contact ID and _ID from
                // the phone row.
                for (int i = 0; i < updateListSize; i++) {
                    for (int j = 0; j < sizeOfFinalContacts; j++) {

                        if (allContacts.get(j).getId().equals(availableArrayList.get(i).getId())) {
                            Contacts contacts = allContacts.get(j);
                            Contacts availContacts = new Contacts();
                            availContacts.setContactName(availableArrayList.get(i).getContactName());
                            availContacts.setContactMemberId(availableArrayList.get(i).getContactMemberId());
                            availContacts.setContactPhotoUri(availableArrayList.get(i).getContactPhotoUri());
                            availContacts.setContactUpdateTime(contacts.getContactUpdateTime());
                            availContacts.setContactDataVersion(contacts.getContactDataVersion());
                            availContacts.setContactNumber(contacts.getContactNumber());
                            availContacts.setContactId(contacts.getContactId());
                            availContacts.setId(contacts.getId());

                            // isExist is keyed by the phone row _ID. A row it finds is updated in
                            // place; any other row is inserted, so a repeated sync refreshes
                            // stored rows instead of adding them again.
                            Cursor existCursor = dbHelper.isExist(contacts.getId());
                            if (existCursor.getCount() > 0) {
                                dbHelper.updateContact(availContacts);
                                AppLog.showLogI(TAG, "Next Updated...");
                            } else {
                                dbHelper.insertContact(availContacts);
                                AppLog.showLogI(TAG, "Next Insert...");
                            }
                            existCursor.close();
                        }
                    }
                }

                // The result is only passed on to super in onPostExecute.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean b) {
                super.onPostExecute(b);

                // Null only if onPreExecute never ran; dismissing here ends the sync's modal
                // state.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                // Empties the list the old adapter held, then binds a new adapter to the reloaded
                // list and shows the empty view only when it has no entries.
                obdaRenContact.clear();
                obdaRenContact = getContacts();
                mAdapter = new ContactListAdapter(ShowContactActivity.this, obdaRenContact);
                mRecyclerView.setAdapter(mAdapter);
                mEmptyView.setVisibility(obdaRenContact.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }

    /**
     * A sync still running when the screen is destroyed (as on rotation) goes on storing, but its
     * list update is skipped, and its dialog is closed with the window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when refresh was never tapped. cancel(false) lets doInBackground finish its
        // database writes, but AsyncTask then skips onPostExecute.
        if (asyncTask != null) {
            asyncTask.cancel(false);
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Used both at start-up and after a sync, so the list always comes from ContactHelper and
     * never from the sync's in-memory lists.
     */
    private ArrayList<Contacts> getContacts() {
        return ContactHelper.getContactFromAndroid(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_contact);

        // The application context outlives this activity; it serves the resolver, the database
        // helper, the preferences and the connection check.
        context = getApplicationContext();
        cr = context.getContentResolver();

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView) myToolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText(R.string.string_contacts);
        toolbar_title.setTypeface(ObdaRen.getTitleFont(this));
        setSupportActionBar(myToolbar);
        // Safe to dereference here because setSupportActionBar has just installed the toolbar; the
        // up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mNoInternetConnection = findViewById(R.id.no_internet);
        mNoInternetConnection.setVisibility(View.GONE);

        mEmptyView = findViewById(R.id.no_data_found_layout);

        TextView text = (TextView) findViewById(R.id.no_data_found_second_text);
        text.setText("There is no ObdaRen registered contact in your PhoneBook");
        text.setTextSize(22);
        mEmptyView.setVisibility(View.GONE);

        dbHelper = new ContactDatabaseHelper(context);

        cr = context.getContentResolver();
        mRecyclerView = (RecyclerView) findViewById(R.id.contact_list);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The select-all row of the shared layout is hidden on this screen.
        View layout = findViewById(R.id.contact_select_all_layouy);
        layout.setVisibility(View.GONE);

        // Loaded synchronously on the main thread when the screen is created.
        obdaRenContact = getContacts();
        // The empty view is shown when the loaded list has no entries.
        if (obdaRenContact.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        mAdapter = new ContactListAdapter(this, obdaRenContact);
        mRecyclerView.setAdapter(mAdapter);
        AppLog.showLogI(TAG, "contact : " + obdaRenContact.size());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contact, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            // A sync runs only when a connection is reported; both status views are hidden first,
            // and the list keeps its old content until onPostExecute replaces it.
            case R.id.menu_refresh:
                if (InternetConnection.checkConnection(context)) {
                    mNoInternetConnection.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.GONE);
                    getContactDataInBackground();

                } else {
                    // Without a connection no sync starts; the no-internet view replaces the empty
                    // view, and the current list stays as it is.
                    mEmptyView.setVisibility(View.GONE);
                    mNoInternetConnection.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Both handled cases break here, so the superclass result is returned for every item.
        return super.onOptionsItemSelected(item);
    }
}
