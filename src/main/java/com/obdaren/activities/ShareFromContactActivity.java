/*
 * Lets the user pick device contacts and share an album with them. Contacts come from
 * ContactHelper and are shown by ContactShareListAdapter, whose static selectedContacts list holds
 * one ShareAlbum per chosen contact; the select-all checkbox rewrites that list and each contact's
 * checked flag. The static count and total feed updateActionShareCount, which shows the selection
 * in the toolbar. The Done item serialises the selection into {"contacts": [...]} and starts
 * ShareWithContactsAsyncTask with the member id and the album id from the launching intent,
 * closing the screen on a "success" reply.
 */
package com.obdaren.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obdaren.R;
import com.obdaren.adapter.ContactShareListAdapter;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.helper.ApiResponse;
import com.obdaren.helper.ContactHelper;
import com.obdaren.helper.ShareWithContactsAsyncTask;
import com.obdaren.model.Contacts;
import com.obdaren.model.ShareAlbum;
import com.obdaren.preference.MemberPreference;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ShareFromContactActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();

    private Context context;

    /**
     * UI Component
     **/
    private static TextView toolbar_title;

    private TextView selectAllLabel;

    private RecyclerView mRecyclerView;
    private ContactShareListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ItemTouchHelper mItemTouchHelper;

    private ArrayList<Contacts> obdaRenContact;

    private AppCompatCheckBox selectAllCheckBox;

    public int c;
    /**
     * Static counters: count is the number of selected contacts and total the number loaded in
     * onCreate. Static values outlive an instance, so onCreate resets count.
     */
    public static int count = 0;
    public static int total = 0;

    /**
     * Shows the selection as a fraction, so 3 of 12 contacts gives "3/12"; with nothing selected
     * the title is blank rather than "0/12".
     */
    public static void updateActionShareCount() {
        if (count > 0) {
            toolbar_title.setText(count + "/" + total);
        } else {
            toolbar_title.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_contact);

        context = getApplicationContext();

        // The static selection survives between openings of this screen, so it and count are
        // emptied before the new contact list is shown.
        ContactShareListAdapter.selectedContacts.clear();

        count = 0;
        AppLog.showLogI(TAG, "coun : " + count);
        AppLog.showLogI(TAG, "cont size : " + ContactShareListAdapter.selectedContacts.size());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(ObdaRen.getTitleFont(this));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mRecyclerView = (RecyclerView) findViewById(R.id.contact_list);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        findViewById(R.id.contact_select_all_layouy).setVisibility(View.VISIBLE);
        selectAllCheckBox = (AppCompatCheckBox) findViewById(R.id.contact_select_all_checkbox);
        selectAllLabel = (TextView) findViewById(R.id.contact_select_all_lable);

        obdaRenContact = ContactHelper.getContactFromAndroid(context);

        // Fixed from this load; the select-all loops run over exactly this many contacts.
        total = obdaRenContact.size();

        mAdapter = new ContactShareListAdapter(this, obdaRenContact);

        mRecyclerView.setAdapter(mAdapter);

        AppLog.showLogI(TAG, "contact : " + total);

        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (obdaRenContact != null) {
                    // The shared selection is emptied in both branches, then refilled with every
                    // contact when all are selected.
                    ContactShareListAdapter.selectedContacts.clear();

                    if (b) {
                        //checked
                        selectAllCheckBox.setButtonDrawable(R.drawable.ic_action_toggle_check_box);
                        selectAllLabel.setText("Unselect all");

                        count = total;
                        updateActionShareCount();

                        // Each contact becomes a ShareAlbum holding only its member id, the form
                        // later serialised for the share request.
                        for (int i = 0; i < total; i++) {
                            obdaRenContact.get(i).setContactIsChecked(true);
                            ShareAlbum shareAlbum = new ShareAlbum();
                            shareAlbum.setMemberId(obdaRenContact.get(i).getContactMemberId());
                            ContactShareListAdapter.selectedContacts.add(shareAlbum);
                        }

                        mAdapter.notifyDataSetChanged();

                    } else {
                        //not checked
                        selectAllCheckBox.setButtonDrawable(R.drawable.ic_action_toggle_check_box_outline_blank);
                        selectAllLabel.setText("Select all");

                        count = 0;
                        updateActionShareCount();

                        // Unselecting clears the checked flags only, since the selection list was
                        // already emptied above.
                        for (int i = 0; i < total; i++) {
                            obdaRenContact.get(i).setContactIsChecked(false);
                        }

                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share_from_contact, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_done:

                // Sharing needs at least one selected contact and non-null extras. The album id
                // comes from the launcher's int extra "album".
                if (ContactShareListAdapter.selectedContacts.size() > 0) {
                    Bundle bundle = getIntent().getExtras();

                    if (bundle != null) {

                        // Bundle.getInt returns 0 when the "album" extra is absent.
                        int albumId = bundle.getInt("album");

                        AppLog.showLogI(TAG, "selected : " + ContactShareListAdapter.selectedContacts.size());

                        final Gson gson = new GsonBuilder().create();
                        // Gson turns each ShareAlbum into a JSON object from its fields, and the
                        // resulting array is wrapped under "contacts".
                        final JsonArray jsonarray = gson.toJsonTree(ContactShareListAdapter.selectedContacts).getAsJsonArray();

                        JsonObject jObj = new JsonObject();
                        jObj.add("contacts", jsonarray);

                        AppLog.showLogI(TAG, "jObj : " + jObj.toString());

                        // The callback closes the screen only on status "success"; any other
                        // status leaves the screen and the selection as they are.
                        new ShareWithContactsAsyncTask(this, new ApiResponse() {
                            @Override
                            public void apiResponseProcessing(String status, int statusCode) {
                                if (status.equals("success")) {
                                    Toast.makeText(ShareFromContactActivity.this, "Shared Successfully", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        },
                                MemberPreference.getMemberId(context),
                                albumId,
                                jObj).execute();

                        Log.e("MEMBER_PREFERENCE", MemberPreference.getMemberId(context) + "AlbumId" + albumId + "Json Object" + jObj);
                    }
                } else {
                    Toast toast = Toast.makeText(context, "You do not have to select any contact. Please select atleast one", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
