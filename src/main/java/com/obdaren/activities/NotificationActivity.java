/*
 * Shows notifications in two tabs, requests and shares, each backed by its own fragment in a
 * ViewPager, and puts a count badge on each tab. onCreate builds the pager and tabs, then, if a
 * connection is available, starts GetNotificationCount, which fetches both counts and refreshes
 * the access token once on access_denied. On success the counts are stored in fields and
 * setupTabIcons installs custom tab views carrying the badges. A rejected refresh instead clears
 * the stored member and opens LoginActivity. The badge TextViews sit in static fields so the two
 * static update methods can reach them without an instance.
 */
package com.obdaren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.fragments.notification.RequestNotificationFragment;
import com.obdaren.fragments.notification.ShareNotificationFragment;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.InternetConnection;
import com.obdaren.variable.Fields;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity {

    Context mContext;

    public final String TAG = getClass().getSimpleName();
    public static TextView mEmptyView;

    ViewPager viewPager;
    TabLayout tabLayout;

    /**
     * Filled from the server response; they stay 0 until then, and a count of 0 shows no badge.
     */
    private int notificationCount;
    private int requestCount;

    /**
     * The adapter must be attached before setupWithViewPager so the tabs are created from its
     * pages; setupTabIcons later replaces the views of tabs 0 and 1.
     */
    private void bindView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    public View mNoInternetView = null;
    public static TextView reqCount;
    public static TextView notiCount;

    /**
     * Inflates one custom view per tab and assigns the static badge fields. A badge is made
     * visible only for a positive count: requestCount 3 shows "3" on the REQUEST tab, while 0
     * leaves the badge as the layout defines it. It must run after bindView, since it reads tabs 0
     * and 1.
     */
    private void setupTabIcons() {

        View tabOne = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tabOneText = (TextView) tabOne.findViewById(R.id.text);
        reqCount = (TextView) tabOne.findViewById(R.id.count);
        tabOneText.setText("REQUEST");
        if(requestCount>0) {
            reqCount.setVisibility(View.VISIBLE);
            reqCount.setText(requestCount + "");
        }
        tabLayout.getTabAt(0).setCustomView(tabOne);

        View tabTwo = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tabTwoText = (TextView) tabTwo.findViewById(R.id.text);
        notiCount = (TextView) tabTwo.findViewById(R.id.count);
        tabTwoText.setText("NOTIFICATION");
        if(notificationCount>0) {
            notiCount.setVisibility(View.VISIBLE);
            notiCount.setText(notificationCount + "");
        }
        tabLayout.getTabAt(1).setCustomView(tabTwo);
    }

    /**
     * Fragment order fixes the tab indexes that setupTabIcons relies on: 0 is requests, 1 is
     * shares.
     */
    private void setupViewPager(ViewPager viewPager) {
        if (viewPager != null) {
            Adapter adapter = new Adapter(getSupportFragmentManager());
            adapter.addFragment(new RequestNotificationFragment(), "Request");
            adapter.addFragment(new ShareNotificationFragment(), "Notification");
            viewPager.setAdapter(adapter);
        }
    }

    /**
     * Shows the request badge only when its text parses to a positive number; reqCount is assigned
     * only in setupTabIcons, so this expects that to have run.
     */
    public static void updateRequestNotificationCount() {
        if (Integer.parseInt(reqCount.getText().toString()) > 0)
            reqCount.setVisibility(View.VISIBLE);
        else
            reqCount.setVisibility(View.GONE);
    }

    /**
     * Same rule for the share badge, which is assigned in setupTabIcons as well.
     */
    public static void updateShareNotificationCount() {
        if (Integer.parseInt(notiCount.getText().toString()) > 0)
            notiCount.setVisibility(View.VISIBLE);
        else
            notiCount.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);

        mContext = getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setTypeface(ObdaRen.getTitleFont(NotificationActivity.this));
        toolbarTitle.setText(getString(R.string.title_activity_notification));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        bindView();

        // With no connection the tabs keep their default views and no counts are shown.
        if (InternetConnection.checkConnection(mContext))
            new GetNotificationCount().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.showLogI(TAG, "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.showLogI(TAG, "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppLog.showLogI(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.showLogI(TAG, "onResume");

    }

    /**
     * Returns FLAG_SUCCESS with data holding both counts, FLAG_ERROR_REFRESH_TOKEN when the user
     * must log in again, or FLAG_ERROR_OTHER otherwise. Member id and token are read on the main
     * thread when the task is created.
     */
    class GetNotificationCount extends AsyncTask<Void, Void, Integer> {

        final int memberId = MemberPreference.getMemberId(mContext);
        final String accessToken = MemberPreference.getAccessToken(mContext);
        JSONObject json;
        JSONObject data;

        @Override
        protected Integer doInBackground(Void... params) {
            int result = Fields.FLAG_ERROR_OTHER;
            json = JSONParser.getNotificationCount(accessToken, memberId);
            if (json != null) {
                AppLog.showLogI(TAG, "First json : " + json.toString());
                try {
                    // Only an access_denied error triggers a refresh; any other error, or a result
                    // other than success, falls through to FLAG_ERROR_OTHER.
                    if (json.has("error") && json.getString("error").equalsIgnoreCase("access_denied")) {
                        String refToken = MemberPreference.getRefreshToken(mContext);
                        json = JSONParser.loginMemberWithRefreshToken(refToken, Integer.toString(memberId));
                        if (json != null) {
                            AppLog.showLogI(TAG, "new Refresh Token Json received");
                            // Any error key in the refresh response counts as a rejected refresh
                            // token.
                            if (json.has("error")) {
                                return Fields.FLAG_ERROR_REFRESH_TOKEN;
                            } else {
                                boolean refresh = MemberPreference.saveMember(mContext, json.toString());
                                AppLog.showLogI(TAG, "Member Pref with refresh Token Saved ... " + refresh);
                                // Retry with the access token stored by the refresh
                                json = JSONParser.getNotificationCount(MemberPreference.getAccessToken(mContext), memberId);
                                if (json != null) {
                                    AppLog.showLogI(TAG, "Second Json : " + json);
                                    if (json.has("error")) {
                                        return Fields.FLAG_ERROR_REFRESH_TOKEN;
                                    }
                                    if (json.getString("result").equalsIgnoreCase("success")) {
                                        data = json.getJSONObject("data");
                                        return Fields.FLAG_SUCCESS;
                                    }
                                }
                                // A null or non-success retry response also forces a new login,
                                // while a retry without a result key throws and ends as
                                // FLAG_ERROR_OTHER.
                                return Fields.FLAG_ERROR_REFRESH_TOKEN;
                            }
                        } else {
                            return Fields.FLAG_ERROR_REFRESH_TOKEN;
                        }
                    } else if (json.has("result") && json.getString("result").equalsIgnoreCase("success")) {
                        data = json.getJSONObject("data");
                        return Fields.FLAG_SUCCESS;
                    }
                } catch (JSONException e) {
                    AppLog.showLogE(TAG, "JSON Exception : " + e.getLocalizedMessage());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Counts arrive as strings, so "4" parses to 4. setupTabIcons runs even if reading
            // them threw, using whatever counts were set; FLAG_ERROR_OTHER changes nothing on
            // screen.
            if (result == Fields.FLAG_SUCCESS) {
                try {
                    requestCount = Integer.parseInt(data.getString("request_notification"));
                    notificationCount = Integer.parseInt(data.getString("share_notification"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setupTabIcons();
            } else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                MemberPreference.clearPreference(mContext);
                finish();
                startActivity(new Intent(NotificationActivity.this, LoginActivity.class));
            }
        }
    }


    /**
     * Keeps fragments and titles in two parallel lists filled by addFragment, so index i of each
     * belongs to the same page. getItem returns the stored instance for a position rather than
     * creating a new one.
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
        public int getCount() {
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
