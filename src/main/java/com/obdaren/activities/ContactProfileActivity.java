/*
 * Loads and shows one contact's profile, given the contact id passed in the launching intent's
 * "id" extra. When a connection is present, a background task asks the server for the contact's
 * details using the stored member id and access token. If the server denies access, the task
 * refreshes the token, saves it, and repeats the request once. A successful reply fills the image
 * URL, name and album fields, which the UI thread then uses to draw the circular photo, the
 * toolbar title and the two album tabs. A failed token refresh logs the user out; any other
 * failure shows the retry view.
 */
package com.obdaren.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdaren.R;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.fragments.ContactOpenAlbumTimelineFragment;
import com.obdaren.fragments.ContactSharedAlbumTimelineFragment;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.CircleTransform;
import com.obdaren.utils.InternetConnection;
import com.obdaren.variable.Fields;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactProfileActivity extends AppCompatActivity {

    /**
     * Application context, used for the connection check, preferences, Picasso and toasts; the
     * progress dialog is built with the activity itself, since a dialog needs a window.
     */
    Context mContext;

    /**
     * Stays empty when the intent carries no extras; if extras exist but hold no "id",
     * Bundle.getString replaces it with null.
     */
    String contactMemberId = "";
    private ImageView userImage;
    CollapsingToolbarLayout collapsingToolbarLayout;
    ViewPager viewPager;
    Adapter adapter;
    TabLayout tabLayout;
    View mParentLayout;
    private String imageUrl;
    private String userName;
    /**
     * Both hold JSON array text taken from the reply; each stays null when its array comes back
     * empty, and that null is what the matching tab fragment receives.
     */
    String openAlbum;
    String sharedAlbum;
    private View mNoInternetView;
    /**
     * Only the most recent task is kept, so onDestroy can cancel that one; a task started by an
     * earlier retry is no longer referenced here.
     */
    private ContactUserDetail contactUserDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        mContext = getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.main_collapsing);


        collapsingToolbarLayout.setCollapsedTitleTypeface(ObdaRen.getTitleFont(this));
        collapsingToolbarLayout.setExpandedTitleTypeface(ObdaRen.getTitleFont(this));

        Bundle b = getIntent().getExtras();
        if (b != null) {
            contactMemberId = b.getString("id");
        }

        bindView();
        // Runs once at creation; the retry button in the no-connection view calls it again.
        executeTask();
    }


    private void bindView() {

        mParentLayout = findViewById(R.id.user_profile_activity_parent_layout);
        userImage = (ImageView) findViewById(R.id.profile_album_image);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        mNoInternetView = findViewById(R.id.no_internet_connection_layout);
        // The retry button gives the user a way to load again after a lost connection or a failed
        // request.
        mNoInternetView.findViewById(R.id.button_no_internet_connection_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                executeTask();
            }
        });
    }

    private void executeTask () {
        // When the device is online, the retry view is hidden at once, and the progress dialog
        // covers the wait.
        if (InternetConnection.checkConnection(mContext)) {
            // A fresh task is built on each call because an AsyncTask instance can be executed
            // only once.
            contactUserDetail = new ContactUserDetail();
            contactUserDetail.execute();
            mNoInternetView.setVisibility(View.GONE);
        } else {
            // Without a connection the tabs and pager are hidden, leaving only the retry view;
            // setupViewPager shows them again after a successful load.
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            mNoInternetView.setVisibility(View.VISIBLE);
        }
    }

    private void setupViewPager() {
        // Tabs and pager are shown again here because executeTask hides them while the device is
        // offline.
        if (viewPager != null) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            // Each successful load builds a new adapter, so a second load replaces both tabs. Tab
            // 0 is "Open" and tab 1 is "Shared", in the order they are added.
            adapter = new Adapter(getSupportFragmentManager());
            adapter.addFragment(ContactOpenAlbumTimelineFragment.newInstance(openAlbum, contactMemberId), "Open");
            adapter.addFragment(ContactSharedAlbumTimelineFragment.newInstance(sharedAlbum, contactMemberId), "Shared");

            viewPager.setAdapter(adapter);
            // Tab labels come from the adapter's getPageTitle, which returns the titles passed to
            // addFragment.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the toolbar shows only the up arrow.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen; the event still passes on to super.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A task still running when the screen is destroyed (as on rotation) is cancelled, so its
     * result never reaches the old screen, and its dialog is closed with the window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contactUserDetail != null) {
            contactUserDetail.cancel(false);
            if (contactUserDetail.mProgressDialog != null)
                contactUserDetail.mProgressDialog.dismiss();
        }
    }

    private class ContactUserDetail extends AsyncTask<Void, Void, Integer> {

        ProgressDialog mProgressDialog;
        String errorMessage = getString(R.string.string_something_went_wrong);
        /**
         * These values are read when the task is constructed on the UI thread, so each retry picks
         * up the current stored credentials.
         */
        String memberId = String.valueOf(MemberPreference.getMemberId(mContext));
        String accessToken = MemberPreference.getAccessToken(mContext);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(ContactProfileActivity.this);
            mProgressDialog.setMessage(getString(R.string.string_photo_album_task_title));
            // The dialog is non-cancelable, so the screen stays blocked until onPostExecute
            // dismisses it, or onDestroy when the screen goes first.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                AppLog.showLogI("Daily Studio", "Member Id : "+memberId + "Contact member id : " + contactMemberId);
                // A null reply skips all branches and ends at the final FLAG_ERROR_OTHER return.
                JSONObject jsonObject = JSONParser.getContactUserDetails(accessToken, memberId, contactMemberId);

                if (jsonObject != null) {
                    AppLog.showLogI("Daily Studio", "Result : " + jsonObject);
                    // Only an "access_denied" error leads to the refresh-and-retry path. Any other
                    // error records its description and then falls through to FLAG_ERROR_OTHER.
                    if (jsonObject.has("error")) {
                        if (jsonObject.getString("error").equals("access_denied")) {
                            errorMessage = getString(R.string.string_error_unauthorized_request);
                            //Re-login
                            String refreshToken = MemberPreference.getRefreshToken(mContext);
                            AppLog.showLogI("Daily Studio", "Requesting again with Refresh Token");
                            // If the refresh call returns nothing, or returns an error, the task
                            // gives FLAG_ERROR_REFRESH_TOKEN, which onPostExecute turns into a
                            // logout.
                            JSONObject jsonRefreshObject = JSONParser.loginMemberWithRefreshToken(refreshToken, memberId);
                            AppLog.showLogI("Daily Studio", "New JSON ... " + (jsonRefreshObject != null));
                            if (jsonRefreshObject == null) {
                                return Fields.FLAG_ERROR_REFRESH_TOKEN;
                            } else if (jsonRefreshObject.has("error")) {
                                errorMessage = jsonRefreshObject.getString("error_description");
                                return Fields.FLAG_ERROR_REFRESH_TOKEN;
                            } else {
                                //REPLACE SAVED PREFERENCE
                                MemberPreference.saveMember(mContext, jsonRefreshObject.toString());
                                //NOW REQUEST AGAIN.
                                accessToken = MemberPreference.getAccessToken(mContext);
                                // The repeat request runs once. An error in its reply also counts
                                // as a token failure, while a null reply or a non-success result
                                // gives FLAG_ERROR_OTHER.
                                JSONObject jsonObjectAlbum = JSONParser.getContactUserDetails(accessToken, memberId, contactMemberId);
                                if (jsonObjectAlbum != null) {
                                    AppLog.showLogI("Daily Studio", "Result : " + jsonObjectAlbum);
                                    if (jsonObjectAlbum.has("error")) {
                                        return Fields.FLAG_ERROR_REFRESH_TOKEN;
                                    } else if (jsonObjectAlbum.getString("result").equalsIgnoreCase("success")) {
                                        // The reply's "url" is written into a static field on
                                        // JSONParser, so this background thread changes a value
                                        // that other code reading that field sees too.
                                        JSONParser.ALBUM_MED_IMAGE_URL = jsonObjectAlbum.getString("url");
                                        JSONObject dataJsonObjectAlbum = jsonObjectAlbum.getJSONObject("data");
                                        JSONArray jsonArrayAlbum = dataJsonObjectAlbum.getJSONArray("user_detail");
                                        // Only the first user_detail entry is read. With an empty
                                        // array, imageUrl and userName stay null even though the
                                        // task reports success.
                                        if (jsonArrayAlbum.length() > 0) {
                                            imageUrl = jsonArrayAlbum.getJSONObject(0).getString("member_image");
                                            userName = jsonArrayAlbum.getJSONObject(0).getString("member_name");
                                        }

                                        JSONObject albumObject = dataJsonObjectAlbum.getJSONObject("album");
                                        // A missing "album", "shared_album" or "open_album" key
                                        // throws JSONException. That exception is caught below and
                                        // the task returns FLAG_ERROR_OTHER.
                                        if (albumObject.getJSONArray("shared_album").length() > 0) {
                                            sharedAlbum = albumObject.getJSONArray("shared_album").toString();
                                        }
                                        if (albumObject.getJSONArray("open_album").length() > 0) {
                                            openAlbum = albumObject.getJSONArray("open_album").toString();
                                        }

                                    } else {
                                        return Fields.FLAG_ERROR_OTHER;
                                    }
                                } else {
                                    return Fields.FLAG_ERROR_OTHER;
                                }
                                return Fields.FLAG_SUCCESS;
                            }
                        } else {
                            errorMessage = jsonObject.getString("error_description");
                        }

                    } else if (jsonObject.getString("result").equalsIgnoreCase("success")) {
                        // This success branch parses the same way as the retry branch above, this
                        // time from the first reply.
                        JSONParser.ALBUM_MED_IMAGE_URL = jsonObject.getString("url");
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = dataJsonObject.getJSONArray("user_detail");
                        if (jsonArray.length() > 0) {
                            imageUrl = jsonArray.getJSONObject(0).getString("member_image");
                            userName = jsonArray.getJSONObject(0).getString("member_name");
                        }

                        JSONObject albumObject = dataJsonObject.getJSONObject("album");
                        if (albumObject.getJSONArray("shared_album").length() > 0) {
                            sharedAlbum = albumObject.getJSONArray("shared_album").toString();
                        }
                        if (albumObject.getJSONArray("open_album").length() > 0) {
                            openAlbum = albumObject.getJSONArray("open_album").toString();
                        }
                        return Fields.FLAG_SUCCESS;
                    } else {
                        return Fields.FLAG_ERROR_OTHER;
                    }
                }
            } catch (JSONException e) {
                AppLog.showLogI("Daily Studio", "JSON Error : " + e.getLocalizedMessage());
            }
            // Reached for a null reply, a non-"access_denied" error, or any JSONException.
            return Fields.FLAG_ERROR_OTHER;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // The dialog is closed before any branch runs, so it also goes away on failure.
            if (mProgressDialog != null)
                mProgressDialog.dismiss();

            // Each flag is compared against the Fields constants. A value matching none of them
            // only closes the dialog.
            if (result == Fields.FLAG_SUCCESS) {
                // On success the retry view is hidden again, since a retry may have been triggered
                // from it.
                mNoInternetView.setVisibility(View.GONE);
                Picasso.with(mContext).load(imageUrl)
                        .placeholder(R.drawable.ic_daily_studio_circle)
                        .transform(new CircleTransform())
                        .into(userImage);
                collapsingToolbarLayout.setTitle(userName);
                setupViewPager();
            } else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                // The stored member data is cleared before the login screen starts, so that screen
                // begins with no saved session. This screen is finished so that back does not
                // return to it.
                Toast.makeText(mContext, getString(R.string.string_login_again_message), Toast.LENGTH_SHORT).show();
                MemberPreference.clearPreference(mContext);
                finish();
                startActivity(new Intent(ContactProfileActivity.this, LoginActivity.class));
            } else if (result == Fields.FLAG_ERROR_OTHER) {
                // The snackbar always shows the generic message. The retry view becomes visible,
                // while the tabs and pager keep whatever visibility they already had.
                Snackbar.make(mParentLayout, getString(R.string.string_something_went_wrong), Snackbar.LENGTH_LONG).show();
                mNoInternetView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Static, so it holds no reference to the activity. Fragments and titles sit in two parallel
     * lists that addFragment keeps aligned, so a page's index gives both its fragment and its
     * label.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<Fragment>();
        private final List<String> mFragmentTitles = new ArrayList<String>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public int getCount() {
            // The page count is the number of fragments added, two after setupViewPager.
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

}
