/*
 * Shows a member's albums and photos in two swipeable tabs, both filled from a single timeline
 * request. onCreate wires the views and calls executeTask, which either starts
 * PhotoAlbumTimelineTask or shows the no-connection view. The task fetches the timeline off the
 * main thread and stores the photo and album JSON arrays in fields; on success, onPostExecute
 * calls setupViewPager to hand those strings to the two fragments. An access_denied reply leads to
 * one retry after logging in with the saved refresh token, and a failed refresh clears the stored
 * member and opens the login screen.
 */
package com.obdaren.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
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
import android.widget.TextView;
import android.widget.Toast;

import com.obdaren.R;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.fragments.AlbumTimelineFragment;
import com.obdaren.fragments.PhotoTimelineFragment;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.InternetConnection;
import com.obdaren.variable.Fields;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoAlbumActivity extends AppCompatActivity {

    ViewPager viewPager;
    TabLayout tabLayout;
    /**
     * Public and also returned by getFloatingActionButton; the page listener shows it on the
     * Albums tab and hides it on the Photos tab.
     */
    public FloatingActionButton fab;

    /**
     * Raw JSON array text of the photo and album lists, written by the background task and read by
     * setupViewPager only after it reports success.
     */
    String photoJson;
    String albumJson;
    Context mContext;
    /**
     * Filled from data.cart_count when the first timeline request succeeds.
     */
    int cartCount;
    /**
     * True while the Photos tab (position 1) is selected; starts true and is updated by the page
     * listener.
     */
    boolean isPhotoFragment = true;

    /**
     * Shown when there is no connection or the load fails; its refresh button runs executeTask
     * again.
     */
    View mNoInternetView;
    View mParentLayout;

    /**
     * Async Task
     */
    private class PhotoAlbumTimelineTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Credentials are read once, when the task object is created on the main thread;
         * accessToken is replaced only after a successful refresh.
         */
        String memberId = String.valueOf(MemberPreference.getMemberId(mContext));
        String accessToken = MemberPreference.getAccessToken(mContext);
        /**
         * Starts as the generic message and is overwritten on error branches with the unauthorized
         * message or the server's error_description.
         */
        String errorMessage = getString(R.string.string_something_went_wrong);
        /**
         * The dialog cannot be cancelled, so it blocks the screen until onPostExecute dismisses
         * it.
         */
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(PhotoAlbumActivity.this);
            mProgressDialog.setMessage(getString(R.string.string_photo_album_task_title));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            AppLog.showLogI("Daily Studio", "Member Id : " + memberId);
            // Returns one of three Fields flags: FLAG_SUCCESS once the data fields are filled,
            // FLAG_ERROR_REFRESH_TOKEN when the session cannot be renewed, and FLAG_ERROR_OTHER
            // for everything else.
            JSONObject jsonObject = JSONParser.getPhotoAlbumTimeline(memberId, accessToken);
            try {
                if (jsonObject != null) {
                    AppLog.showLogI("Daily Studio", "Result : " + jsonObject);
                    if (jsonObject.has("error")) {
                        // Only access_denied leads to a refresh; any other error code keeps its
                        // error_description and ends in FLAG_ERROR_OTHER.
                        if (jsonObject.getString("error").equals("access_denied")) {
                            errorMessage = getString(R.string.string_error_unauthorized_request);
                            String refreshToken = MemberPreference.getRefreshToken(mContext);
                            AppLog.showLogI("Daily Studio", "Requesting again with Refresh Token");
                            // A single refresh attempt: either a null reply or an error inside it
                            // gives FLAG_ERROR_REFRESH_TOKEN.
                            JSONObject loginJSON = JSONParser.loginMemberWithRefreshToken(refreshToken, memberId);
                            AppLog.showLogI("Daily Studio", "New JSON received : " + (loginJSON != null));
                            if (loginJSON != null) {
                                if (loginJSON.has("error")) {
                                    errorMessage = loginJSON.getString("error_description");
                                    return Fields.FLAG_ERROR_REFRESH_TOKEN;
                                } else {
                                    // The new login JSON is saved first so that getAccessToken
                                    // returns the fresh token for the one retry.
                                    MemberPreference.saveMember(mContext, loginJSON.toString());
                                    accessToken = MemberPreference.getAccessToken(mContext);
                                    jsonObject = JSONParser.getPhotoAlbumTimeline(memberId, accessToken);
                                    if (jsonObject != null) {
                                        AppLog.showLogI("Daily Studio", "Result : " + jsonObject);
                                        if (jsonObject.has("error")) {
                                            // A second error after a fresh login is treated as a
                                            // dead session and is not retried.
                                            return Fields.FLAG_ERROR_REFRESH_TOKEN;
                                        } else {
                                            String result = jsonObject.getString("result");
                                            if (result.equalsIgnoreCase("success")) {
                                                // The response's url goes into a static JSONParser
                                                // field that other code can see; data.photo and
                                                // data.album are then stored as JSON text.
                                                JSONParser.ALBUM_MED_IMAGE_URL = jsonObject.getString("url");
                                                AppLog.showLogI("Daily Studio", "common_url : " + JSONParser.ALBUM_MED_IMAGE_URL);
                                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                                photoJson = jsonObjectData.getJSONArray("photo").toString();
                                                albumJson = jsonObjectData.getJSONArray("album").toString();
                                                return Fields.FLAG_SUCCESS;
                                            }
                                        }
                                    }
                                }
                            } else {
                                return Fields.FLAG_ERROR_REFRESH_TOKEN;
                            }
                        } else {
                            errorMessage = jsonObject.getString("error_description");
                        }
                    } else {
                        // Success needs result to equal success, ignoring case. After that, url,
                        // cart_count and both arrays must all be present, or the JSONException
                        // drops through to FLAG_ERROR_OTHER.
                        String result = jsonObject.getString("result");
                        if (result.equalsIgnoreCase("success")) {
                            JSONParser.ALBUM_MED_IMAGE_URL = jsonObject.getString("url");
                            AppLog.showLogI("Daily Studio", "common_url : " + JSONParser.ALBUM_MED_IMAGE_URL);
                            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                            cartCount = jsonObjectData.getInt("cart_count");
                            photoJson = jsonObjectData.getJSONArray("photo").toString();
                            albumJson = jsonObjectData.getJSONArray("album").toString();
                            return Fields.FLAG_SUCCESS;
                        }
                    }
                }
            } catch (JSONException e) {
                AppLog.showLogE("Daily Studio", "JSON Error : " + e.getLocalizedMessage());
            }
            // Reached for a null response, a result other than success, a non-access_denied error,
            // or a JSON parse failure.
            return Fields.FLAG_ERROR_OTHER;
        }

        @Override
        protected void onPostExecute(Integer aResult) {
            super.onPostExecute(aResult);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // Runs on the main thread, so views can be changed here; aResult is unboxed for each
            // comparison.
            if (aResult == Fields.FLAG_SUCCESS) {
                mNoInternetView.setVisibility(View.GONE);
                setupViewPager();
                // Rebuilds the options menu now that the data has loaded.
                supportInvalidateOptionsMenu();
            } else if (aResult == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                Toast.makeText(mContext, getString(R.string.string_login_again_message), Toast.LENGTH_SHORT).show();
                // Stored member data is cleared before the login screen opens, and finish takes
                // this screen off the back stack.
                MemberPreference.clearPreference(mContext);
                finish();
                startActivity(new Intent(PhotoAlbumActivity.this, LoginActivity.class));
            } else if (aResult == Fields.FLAG_ERROR_OTHER) {
                Snackbar.make(mParentLayout, getString(R.string.string_something_went_wrong), Snackbar.LENGTH_SHORT).show();
                // The no-connection view doubles as a retry screen, since its refresh button
                // reruns executeTask.
                mNoInternetView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Execute Task
     */
    private void executeTask() {
        //Check internet connectivity
        if (InternetConnection.checkConnection(mContext)) {
            // The view is hidden as soon as the task starts; the task shows it again if it fails.
            new PhotoAlbumTimelineTask().execute();
            mNoInternetView.setVisibility(View.GONE);
        } else {
            // Hiding the tabs and the pager leaves only the no-connection view on screen.
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            mNoInternetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setup View Pager
     */
    private void setupViewPager() {
        // Each call builds a new adapter, so a refresh after success replaces the pages. Albums is
        // always position 0 and Photos position 1, which the page listener depends on.
        if (viewPager != null) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);

            Adapter adapter = new Adapter(getSupportFragmentManager());
            adapter.addFragment(AlbumTimelineFragment.newInstance(albumJson), "Albums");
            adapter.addFragment(PhotoTimelineFragment.newInstance(photoJson), "Photos");

            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Position 1 is the Photos tab: the fab is hidden there and shown on any other
                    // tab, and the menu is rebuilt on every page change.
                    isPhotoFragment = position == 1 ? true : false;
                    switch (position) {
                        case 1:
                            fab.setVisibility(View.INVISIBLE);
                            fab.hide();
                            break;
                        default:
                            fab.show();
                            break;
                    }
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Holds fragments and titles in two parallel lists filled by addFragment, so index i of each
     * list belongs to the same page; the page count comes from the fragment list.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    public FloatingActionButton getFloatingActionButton() {
        return fab;
    }

    /**
     * Set by the first back press and cleared by a delayed runnable two seconds later; a second
     * press inside that window leaves through the default back handling.
     */
    boolean doubleBackToExitPressedOnce = false;
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Snackbar.make(findViewById(R.id.photo_album_parent_view), R.string.string_click_back_again, Snackbar.LENGTH_SHORT).show();

            // The Handler is created on the main thread, so the reset runs there after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.showLogE("---->","PhotoAlbumCTIVITY");
        setContentView(R.layout.activity_photo_album);
        // The application context serves preferences, connectivity checks and toasts; dialogs and
        // intents use the activity itself.
        mContext = getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(ObdaRen.getTitleFont(this));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mParentLayout = findViewById(R.id.photo_album_parent_view);
        viewPager=(ViewPager)findViewById(R.id.viewpager);
        tabLayout=(TabLayout)findViewById(R.id.tabs);

        mNoInternetView = findViewById(R.id.no_internet_connection_layout);
        mNoInternetView.findViewById(R.id.button_no_internet_connection_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeTask();
            }
        });
        // The task delivers its result only after onCreate returns, so fab is already assigned
        // before the page listener can use it.
        executeTask();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PhotoAlbumActivity.this, CreateAlbumActivity.class));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photo_album_timeline, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_photo_album_search:
                // The save_search preferences are emptied before the search screen opens.
                mContext.getSharedPreferences("save_search", MODE_PRIVATE).edit().clear().commit();
                startActivity(new Intent(this, SearchAlbumActivity.class));
                break;
            case R.id.menu_photo_album_cart:
                startActivity(new Intent(this, CartActivity.class));
                break;
            case R.id.menu_photo_album_notification:
                startActivity(new Intent(this, NotificationActivity.class));
                break;
            case R.id.menu_photo_album_user_profile:
                startActivity(new Intent(this, UserProfileActivity.class));
                break;
            case R.id.menu_photo_album_contact:
                startActivity(new Intent(this, ShowContactActivity.class));
                break;
            case R.id.menu_photo_album_my_account:
                startActivity(new Intent(this, MyAccountActivity.class));
                break;
            case R.id.menu_photo_album_order_history:
                startActivity(new Intent(this, OrderHistoryActivity.class));
                break;
            case R.id.menu_photo_album_logout:
                // Logout clears the stored member data, finishes this screen and opens login; the
                // dialog is shown and dismissed within the same call.
                ProgressDialog mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Logging out...Please wait.");
                mProgressDialog.show();
                MemberPreference.clearPreference(mContext);
                finish();
                mProgressDialog.dismiss();
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }

        // Handled items still fall through to the superclass call, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_photo_album_search);
        item = menu.findItem(R.id.menu_photo_album_cart);
        item = menu.findItem(R.id.menu_photo_album_notification);
        return super.onPrepareOptionsMenu(menu);
    }
}
