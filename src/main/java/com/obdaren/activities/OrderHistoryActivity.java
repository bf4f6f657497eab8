/*
 * Lists the member's past orders page by page from the server. onCreate calls findView, which
 * wires the adapter, the refresh button and a scroll listener, and then starts the first
 * GetOrderHistory task. Each task fetches one page at offset mNextItems on a background thread,
 * refreshing the access token once if the server answers access_denied. On the main thread,
 * parseJSON then appends the rows to the list shared with the adapter, advances the offset and
 * sets mLoading. The scroll listener reads mLoading, mPreviousTotal and the adapter's item count
 * to decide when to fetch the next page.
 */
package com.obdaren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdaren.R;
import com.obdaren.adapter.OrderHistoryAdapter;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.model.OrderHistory;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.InternetConnection;
import com.obdaren.variable.Fields;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryActivity extends AppCompatActivity {
    private Context mContext;
    private RecyclerView mOrderHistoryRecyclerView;
    private ProgressBar mOrderHistoryProgressBar, mOrderHistoryButtonProgressBar;
    private LinearLayoutManager mLayoutManager;
    private View mNoInternetConnection, mEmptyView;
    private RecyclerView.Adapter<OrderHistoryAdapter.ViewHolder> mHistoryAdapter;
    /**
     * This is the adapter's backing list; pages are appended to it and it is never cleared here.
     */
    private ArrayList<OrderHistory> mOrderHistoryArrayList = new ArrayList<>();
    /**
     * mNextItems is the offset sent with each request and grows by the number of rows received;
     * mLimit is the page size reported by the server, or 0 when "limit" is null; mPreviousTotal is
     * the item count seen when the last page arrived.
     */
    private int mNextItems = 0, mLimit, mPreviousTotal = 0;
    int mVisibleItemCount, mTotalItemCount, mFirstVisibleItem;
    /**
     * True while a page is believed to be in flight; it starts true because onCreate fires the
     * first request before any scrolling.
     */
    private boolean mLoading = true;
    /**
     * How many rows from the end the first visible row may be before the next page is requested.
     */
    private int mVisibleThreshold = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvTitle.setText(R.string.activity_order_history_title);
        tvTitle.setTypeface(ObdaRen.getTitleFont(this));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mContext = getApplicationContext();

        findView();
        getOrderHistoryTask();
    }

    private void findView() {
        mOrderHistoryRecyclerView = (RecyclerView) findViewById(R.id.order_history_outer_recycler_view);

        mLayoutManager = new LinearLayoutManager(mContext);
        mOrderHistoryRecyclerView.setLayoutManager(mLayoutManager);

        mOrderHistoryProgressBar = (ProgressBar) findViewById(R.id.order_history_progress_bar);
        mOrderHistoryButtonProgressBar = (ProgressBar) findViewById(R.id.order_history_progress_bar_button);

        mNoInternetConnection = findViewById(R.id.no_internet);
        mNoInternetConnection.setVisibility(View.GONE);

        mEmptyView = findViewById(R.id.no_data_found_layout);
        TextView secondText = (TextView) findViewById(R.id.no_data_found_second_text);
        // Replaces the shared empty-view message with this screen's text.
        secondText.setText("You have not place any order");
        secondText.setTextSize(22);

        mEmptyView.setVisibility(View.GONE);

        mHistoryAdapter = new OrderHistoryAdapter(this, mOrderHistoryArrayList);
        mOrderHistoryRecyclerView.setAdapter(mHistoryAdapter);

        findViewById(R.id.button_no_internet_connection_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrderHistoryTask();
            }
        });

        // Endless-scroll check, run on every scroll event. Example: after a first page of 10 rows,
        // the total 10 exceeds mPreviousTotal 0, so mLoading clears and mPreviousTotal becomes 10;
        // with 5 rows visible and row 4 first, 10 - 5 <= 4 + 1 holds and the next page is
        // requested.
        mOrderHistoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    mVisibleItemCount = mOrderHistoryRecyclerView.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();
                    mFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    // mLoading is cleared only after the adapter's count has grown past the last
                    // recorded total, that is, after a new page has actually been added.
                    if (mLoading) {
                        if (mTotalItemCount > mPreviousTotal) {
                            mLoading = false;
                            mPreviousTotal = mTotalItemCount;
                        }
                    }

                    AppLog.showLogI("Daily Studio", "!loading && (TIC - VIC) " +
                            "<= (FVI + VTH) (" + (!mLoading) + " && (" + mTotalItemCount +
                            " - " + mVisibleItemCount + ") <= (" + mFirstVisibleItem + " + " + mVisibleThreshold + ")");

                    if (!mLoading && (mTotalItemCount - mVisibleItemCount)
                            <= (mFirstVisibleItem + mVisibleThreshold)) {
                        AppLog.showLogI("Daily Studio", "Order History loading true");
                        executeTask();
                        // Set at once so that further scroll events cannot start more tasks before
                        // this one finishes.
                        mLoading = true;
                    }
                } catch (Exception e) {
                    AppLog.showLogE("Daily Studio", "Scroll Error : " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Used for the first load and the refresh button; when offline it hides the list and shows the
     * no-internet view instead of starting a task.
     */
    private void getOrderHistoryTask() {
        if (InternetConnection.checkConnection(mContext)) {
            mNoInternetConnection.setVisibility(View.GONE);
            new GetOrderHistory().execute();
        } else {
            mOrderHistoryRecyclerView.setVisibility(View.GONE);
            mNoInternetConnection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The scroll path: when offline it does nothing, and because the listener has already set
     * mLoading, no further page is requested until the item count grows.
     */
    private void executeTask() {
        if (InternetConnection.checkConnection(mContext)) {
            mEmptyView.setVisibility(View.GONE);
            new GetOrderHistory().execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation explicitly opens PhotoAlbumActivity and closes this screen,
                // instead of returning to the previous one.
                startActivity(new Intent(OrderHistoryActivity.this, PhotoAlbumActivity.class));
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Advances the offset by the row count and sets mLoading to whether the page was full.
     * Example: with mLimit 10, a 10-row page adds 10 to mNextItems and sets mLoading true, while a
     * 4-row page sets it false. An empty array changes nothing, and a row that cannot be read is
     * skipped on its own.
     */
    private void parseJSON(JSONArray data) {
        int limit = data.length();
        if (limit > 0) {
            mNextItems += limit;
            mLoading = (limit >= mLimit);
            for (int i = 0; i < limit; i++) {
                try {
                    addOrderInList(data.getJSONObject(i), mOrderHistoryArrayList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addOrderInList(JSONObject jsonObject, ArrayList<OrderHistory> orderHistoryArrayList) {
        // Each row is mapped to OrderHistory with Gson, using the same model that
        // OrderDetailsActivity reads from its extra.
        OrderHistory history = new Gson().fromJson(jsonObject.toString(), OrderHistory.class);
        orderHistoryArrayList.add(history);
    }

    /**
     * Fetches one page; doInBackground stores the outcome in fields and returns a Fields flag,
     * which onPostExecute turns into list updates, a login redirect or a toast.
     */
    private class GetOrderHistory extends AsyncTask<Void, Void, Integer> {
        private JSONObject json;
        /**
         * The page read in doInBackground; onPostExecute adds it to the list on the main thread.
         */
        private JSONArray data;
        /**
         * Read from preferences when the task object is constructed on the main thread;
         * accessToken is replaced after a successful token refresh.
         */
        private int memberId = MemberPreference.getMemberId(mContext);
        private String accessToken = MemberPreference.getAccessToken(mContext);
        private String errorMessage = "";

        @Override
        protected Integer doInBackground(Void... parms) {
            // The result starts as a generic error, so any path that never reaches success or
            // refresh failure ends in the "something went wrong" toast.
            int ret = Fields.FLAG_ERROR_OTHER;
            json = JSONParser.orderHistory(accessToken, memberId, mNextItems);

            try {
                if (json != null) {
                    AppLog.showLogI("Daily Studio", "Result : " + json.toString());
                    if (json.has("error")) {
                        // Only access_denied triggers a refresh; any other "error" value leaves
                        // ret as FLAG_ERROR_OTHER.
                        if (json.getString("error").equalsIgnoreCase("access_denied")) {
                            String refreshToken = MemberPreference.getRefreshToken(mContext);
                            errorMessage = getString(R.string.string_error_unauthorized_request);
                            // The stored refresh token is exchanged for a new login response; a
                            // null reply or one carrying "error" sends the user back to login.
                            json = JSONParser.loginMemberWithRefreshToken(refreshToken, Integer.toString(memberId));
                            if (json == null) {
                                ret = Fields.FLAG_ERROR_REFRESH_TOKEN;
                            } else {
                                if (json.has("error")) {
                                    errorMessage = getString(R.string.string_error_unauthorized_request);
                                    ret = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                } else {
                                    AppLog.showLogI("Daily Studio", "Member Pref with refresh Token " +
                                            "Saved ... " + MemberPreference.saveMember(mContext, json.toString()));

                                    // Re-reads the token that saveMember has just stored and
                                    // retries once with the same offset, so no page is skipped.
                                    accessToken = MemberPreference.getAccessToken(mContext);
                                    json = JSONParser.orderHistory(accessToken, memberId, mNextItems);
                                    if (json == null) {
                                        ret = Fields.FLAG_ERROR_OTHER;
                                    } else {
                                        if (json.has("error")) {
                                            if (json.getString("error").equalsIgnoreCase("access_denied")) {
                                                errorMessage = getString(R.string.string_error_unauthorized_request);
                                                ret = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                            }
                                        } else {
                                            if (json.getString("result").equalsIgnoreCase("success")) {
                                                data = json.getJSONArray("data");

                                                AppLog.showLogI("Daily Studio", "Result OrderHistory : "
                                                        + json);
                                                // Only this retry path stores the response's "url"
                                                // in JSONParser.ALBUM_MED_IMAGE_URL.
                                                JSONParser.ALBUM_MED_IMAGE_URL =
                                                        json.getString("url");
                                                data = json.getJSONArray("data");
                                                mLimit = json.isNull("limit") ? 0 : json.getInt("limit");
                                                AppLog.showLogE("mLimiit", mLimit + "");
                                                ret = Fields.FLAG_SUCCESS;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // A response without "result", "data" or a numeric "limit" throws
                        // JSONException, which the catch below turns into FLAG_ERROR_OTHER.
                        if (json.getString("result").equalsIgnoreCase("success")) {
                            data = json.getJSONArray("data");
                            mLimit = json.isNull("limit") ? 0 : json.getInt("limit");
                            AppLog.showLogE("JOSNLIMIT", mLimit + "");
                            ret = Fields.FLAG_SUCCESS;
                        }
                    }
                }
            } catch (JSONException e) {
                AppLog.showLogI("Daily Studio", "JSON ERROR : " + e.getLocalizedMessage());
                ret = Fields.FLAG_ERROR_OTHER;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Both progress bars are hidden whatever the outcome; the null checks allow for views
            // missing from the layout.
            if (mOrderHistoryButtonProgressBar != null) {
                mOrderHistoryButtonProgressBar.setVisibility(View.GONE);
            }
            if (mOrderHistoryProgressBar != null) {
                mOrderHistoryProgressBar.setVisibility(View.GONE);
            }
            if (result == Fields.FLAG_SUCCESS) {
                // The rows are added here on the main thread, because the list backs the adapter.
                parseJSON(data);
                // The empty view appears only when no order has been loaded at all; a later empty
                // page keeps the list as it is.
                if (mOrderHistoryArrayList.size() > 0) {
                    mEmptyView.setVisibility(View.GONE);
                    mOrderHistoryRecyclerView.setVisibility(View.VISIBLE);
                    mHistoryAdapter.notifyDataSetChanged();
                } else {
                    mOrderHistoryRecyclerView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            } else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                // A failed refresh clears the stored member and replaces this screen with the
                // login screen.
                Toast.makeText(mContext, getString(R.string.string_login_again_message), Toast.LENGTH_SHORT).show();
                MemberPreference.clearPreference(mContext);
                finish();
                startActivity(new Intent(OrderHistoryActivity.this, LoginActivity.class));
            } else {
                Toast.makeText(mContext, getString(R.string.string_something_went_wrong), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-empty list means this task is loading a further page, so the small bar under
            // the list is shown instead of the full-screen one.
            if (mOrderHistoryArrayList.size() > 0) {
                mOrderHistoryButtonProgressBar.setVisibility(View.VISIBLE);
            } else {
                mOrderHistoryProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }
}
