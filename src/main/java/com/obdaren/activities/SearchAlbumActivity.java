/*
 * Shows album search results for a query that arrives as a search or view intent, and pages more
 * in from the server as the user scrolls. handleIntent resets paging state and starts the first
 * AlbumSearchResult task; the RecyclerView scroll listener starts further tasks near the list end,
 * each asking for the page at offset mNextItems. Each task fetches on a background thread and
 * refreshes the member token once on access_denied. It then hands the JSON page to parseJson on
 * the main thread, which appends Album objects to mAlbumList, the list the adapter shows. Empty
 * results, no connection and a failed token refresh each switch the screen to their own view or to
 * login, and the last query is kept in the "save_search" preferences under "item".
 */
package com.obdaren.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.adapter.AlbumSearchAdapter;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.br.com.customsearchable.SearchActivity;
import com.obdaren.br.com.customsearchable.model.ResultItem;
import com.obdaren.model.Album;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.InternetConnection;
import com.obdaren.variable.Fields;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAlbumActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();


    /**
     * RecyclerView
     */
    private RecyclerView mRecyclerView;

    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Backing list owned by this activity and handed to the adapter in onCreate; it is cleared on
     * each new query and grown only by addAlbum, and onPostExecute calls notifyDataSetChanged
     * before showing the list again.
     */
    private ArrayList<Album> mAlbumList;

    /**
     * EditText
     **/
    private EditText mSearchEditText;

    /**
     * ProgressBar
     **/
    private ProgressBar mProgressBar, mProgressBarBottom;

    /**
     * Page size from the last successful reply's "limit" field, 0 when that field is null;
     * parseJson compares each page's length with it to set mLoading.
     */
    private int mLimit;

    /**
     * TextView
     **/
    private TextView heading2;

    /**
     * Variables
     **/
    private Context mContext;

    /**
     * Views swapped with the RecyclerView: the no-result view carries a button that reopens
     * search, the no-internet view a refresh button, and the hint shows before results arrive.
     */
    private View mNoSearchResultFound = null,
            mNoInternetView = null, mSearchHint = null;

    /**
     * Current query; every page request sends it, including refresh retries and scroll-triggered
     * pages, and the no-result message quotes it.
     */
    private String searchString = "";

    /**
     * Preferences file "save_search": handleIntent stores the current query under "item", and the
     * mic and no-result buttons clear the whole file.
     */
    private SharedPreferences sharedPreferences;

    private SharedPreferences.Editor editor;

    /**
     * mNextItems is the offset sent with the next request, the number of items received since the
     * last reset, so two pages of 20 make it 40; mPreviousTotal is the item count at which the
     * scroll listener last saw the list grow. handleIntent resets both to 0.
     */
    private int mNextItems = 0,
            mPreviousTotal = 0;

    /**
     * True while a page is awaited; the scroll listener starts no request while it is set and
     * clears it once the item count grows past mPreviousTotal.
     */
    private boolean mLoading = true;

    /**
     * How close to the end of the list, in rows, the next page is requested.
     */
    private int mVisibleThreshold = 1;

    int firstVisibleItem, visibleItemCount, totalItemCount;

    /**
     * The last page request started; a new query cancels it, so its page never joins the new list.
     */
    private AlbumSearchResult mSearchTask;

    /**
     * Views are bound and the adapter attached before handleIntent runs, since handleIntent
     * touches mRecyclerView and mSearchEditText; openIntent also opens SearchActivity on every
     * creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_search);

        mAlbumList = new ArrayList<>();

        mContext = getApplicationContext();

        sharedPreferences = mContext.getSharedPreferences("save_search",
                Context.MODE_PRIVATE);

        editor = sharedPreferences.edit();

        openIntent();

        bindView();

        mAdapter = new AlbumSearchAdapter(this, mAlbumList);
        mRecyclerView.setAdapter(mAdapter);

        mSearchEditText = (EditText) findViewById(R.id.custombar_text);
        mSearchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openIntent();
            }
        });

        findViewById(R.id.custombar_return_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.custombar_mic_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears all saved search preferences, including the last query, before reopening
                // the search screen.
                editor.clear().commit();

                openIntent();
            }
        });

        Intent intent = getIntent();
        handleIntent(intent);

    }

    /**
     * Finds the views and wires their listeners; it must run before the adapter is set and before
     * handleIntent. The no-result and no-internet views and both spinners start hidden, and the
     * hint starts visible.
     */
    private void bindView() {
        mSearchHint = findViewById(R.id.search_hint_view);
        mSearchHint.setVisibility(View.GONE);

        mNoSearchResultFound = findViewById(R.id.no_search_result_found_layout);
        heading2 = (TextView) findViewById(R.id.no_search_result_heading2);
        findViewById(R.id.no_search_result_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNoSearchResultFound.setVisibility(View.GONE);
                mContext.getSharedPreferences("save_search",
                        Context.MODE_PRIVATE).edit().clear().commit();

                openIntent();
            }
        });
        mNoSearchResultFound.setVisibility(View.GONE);
        mSearchHint.setVisibility(View.VISIBLE);

        mNoInternetView = findViewById(R.id.no_internet_connection_layout);
        mNoInternetView.setVisibility(View.GONE);
        // Refresh repeats the same query at the current offset mNextItems, so a page that could
        // not be fetched offline is asked for again.
        mNoInternetView.findViewById(R.id.button_no_internet_connection_refresh)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        executeTask();
                    }
                });

        mRecyclerView = (RecyclerView) findViewById(R.id.album_search_result_list);
        mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLayoutManager);

        mProgressBar = (ProgressBar) findViewById(R.id.album_search_progressbar);
        mProgressBarBottom = (ProgressBar) findViewById(R.id.album_search_progressbar_bottom);

        mProgressBar.setVisibility(View.GONE);
        mProgressBarBottom.setVisibility(View.GONE);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                try {
                    visibleItemCount = mRecyclerView.getChildCount();

                    totalItemCount = mLayoutManager.getItemCount();
                    firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    // Once a requested page has arrived the item count exceeds the count recorded
                    // at the last growth, so loading is released and the new count recorded.
                    if (mLoading) {
                        if (totalItemCount > mPreviousTotal) {
                            mLoading = false;
                            mPreviousTotal = totalItemCount;
                        }
                    }
                    // Requests more when the rows below the visible ones number at most
                    // mVisibleThreshold: with 20 items, 8 visible and the first visible at 11, 20
                    // - 8 = 12 <= 11 + 1 = 12, so the next page loads.
                    if (!mLoading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItem + mVisibleThreshold)) {
                        // End of the list reached, load the next page
                        mLoading = true;
                        AppLog.showLogI(TAG, "loading true");
                        executeTask();
                    }
                } catch (Exception e) {
                    AppLog.showLogI(TAG, "Scroll Error : " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * With a connection, starts a page request for searchString and keeps the task in mSearchTask
     * so handleIntent can cancel it. Without one, it hides the list, shows the no-internet view
     * and clears mLoading so scrolling is not held by a request that never started.
     */
    private void executeTask() {
        if (InternetConnection.checkConnection(mContext)) {
            mNoInternetView.setVisibility(View.GONE);
            mSearchTask = new AlbumSearchResult();
            mSearchTask.execute(searchString);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mNoInternetView.setVisibility(View.VISIBLE);
            AppLog.showLogI(TAG, "no internet");
            mLoading = false;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent comes first because the ACTION_VIEW branch of handleIntent reads extras from
        // getIntent() rather than from its argument.
        setIntent(intent);
        handleIntent(intent);

    }


    /**
     * Starts a fresh query. The running task is cancelled without interrupting it, and AsyncTask
     * then skips its onPostExecute, so a late page is never appended; the offset and growth
     * counters reset and the list empties, hidden until the first page arrives.
     */
    private void handleIntent(Intent intent) {

        if (mSearchTask != null) {
            mSearchTask.cancel(false);
        }
        mNextItems = 0;
        mPreviousTotal = 0;

        mAlbumList.clear();

        mRecyclerView.setVisibility(View.GONE);

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // handles a submitted search query
            searchString = intent.getStringExtra(SearchManager.QUERY);

            mSearchEditText.setText(searchString);

            executeTask();

            // Saved after executeTask has started; the request itself uses searchString, not the
            // stored value.
            editor.putString("item", searchString).commit();

            AppLog.showLogI(TAG, "Received query: " + searchString);
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // handles selection from suggestion list

            Bundle extras = getIntent().getExtras();

            assert extras != null;
            // The parcelable "clicked_result_item" supplies the query through its header; its
            // sub-header and icons are only logged.
            if (extras != null) {
                ResultItem r = extras.getParcelable("clicked_result_item");

                searchString = r.getHeader();

                editor.putString("item", searchString).commit();

                mSearchEditText.setText(searchString);

                executeTask();

                AppLog.showLogI("RI.header", searchString);
                AppLog.showLogI("RI.subHeader", r.getSubHeader());
                AppLog.showLogI("RI.leftIcon", r.getLeftIcon().toString());
                AppLog.showLogI("RI.rightIcon", r.getRightIcon().toString());
            }
        }
    }

    private void openIntent() {
        startActivity(new Intent(this, SearchActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Appends one page and advances the offset. With mLimit 20, a page of 20 raises mNextItems by
     * 20 and leaves mLoading true, while a page of 7 sets mLoading false; with mLimit 0 no page is
     * shorter, so mLoading ends true. An empty page changes nothing. A JSONException stops the
     * loop and keeps albums already added, with mNextItems already counting the whole page.
     */
    private void parseJson(JSONArray data) {

        try {

            int count = data.length();

            if (count > 0) {

                mNextItems += count;

                if (count < mLimit) {
                    mLoading = false;
                } else {
                    mLoading = true;
                }

                AppLog.showLogI(TAG, "loading : " + mLoading + " : nextItem: " + count);

                for (int i = 0; i < count; i++) {
                    addAlbum(data.getJSONObject(i), mAlbumList);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps one result object onto Album by passing its JSON text through Gson, matching keys to
     * Album's fields by name.
     */
    private void addAlbum(JSONObject jsonObject, ArrayList<Album> media) {

        Gson mGson = new Gson();
        Album album = mGson.fromJson(jsonObject.toString(), Album.class);
        media.add(album);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A set flag closes this screen when it returns to the foreground; clearing it first makes
        // it act only once.
        if (ObdaRen.isFinishAll) {
            ObdaRen.isFinishAll = false;
            finish();
        }
    }

    /**
     * Result codes: 1 means the reply was read (its page may still be empty); onPostExecute adds the
     * page to the list on the main thread. 0 means no reply, a JSON error or no "success". -1 means
     * authorisation failed and the user is sent to login.
     */
    class AlbumSearchResult extends AsyncTask<String, Void, Integer> {
        /**
         * Variables
         **/
        JSONObject json;
        JSONArray data;
        /**
         * Both read when executeTask constructs the task on the main thread; after a token refresh
         * the retry reads the new access token again instead of this value.
         */
        final int memberId = MemberPreference.getMemberId(mContext);
        final String accessToken = MemberPreference.getAccessToken(mContext);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // An empty list means a first page, shown with the centre spinner; later pages use the
            // bottom spinner.
            if (mAlbumList.size() == 0) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBarBottom.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Integer doInBackground(String... params) {

            int index = 0;

            json = JSONParser.getAlbumSearchResult(accessToken,
                    params[index], mNextItems);

            if (json != null) {

                AppLog.showLogI(TAG, "First json : " + json.toString());

                try {

                    // access_denied leads to one refresh-token login and one retry. A refresh
                    // reply with "error", no refresh reply, or a retried reply that is null, has
                    // "error" or lacks "success" returns FLAG_ERROR_REFRESH_TOKEN, while a
                    // JSONException anywhere returns FLAG_ERROR_OTHER.
                    if (json.has("error")
                            && json.getString("error").equalsIgnoreCase("access_denied")) {

                        JSONObject tokenJSON = JSONParser.loginMemberWithRefreshToken(
                                MemberPreference.getRefreshToken(mContext),
                                Integer.toString(memberId));

                        if (tokenJSON != null) {
                            AppLog.showLogI(TAG, "new Refresh Token Json : " + tokenJSON);

                            if (tokenJSON.has("error")) {
                                return Fields.FLAG_ERROR_REFRESH_TOKEN;
                            } else {
                                boolean isSaved =
                                        MemberPreference.saveMember(mContext, tokenJSON.toString());

                                AppLog.showLogI(TAG, "Member Pref with refresh Token Saved ... " + isSaved);

                                // retry the search after refreshing the member token
                                json = JSONParser.getAlbumSearchResult(MemberPreference.getAccessToken(mContext),
                                        params[index], mNextItems);

                                if (json != null) {
                                    AppLog.showLogI(TAG, "Second Json : " + json);
                                    if (json.has("error")) {
                                        return Fields.FLAG_ERROR_REFRESH_TOKEN;
                                    }

                                    if (json.getString("result").equalsIgnoreCase("success")) {

                                        data = json.getJSONArray("data");
                                        mLimit = json.isNull("limit") ? 0 : json.getInt("limit");

                                        return Fields.FLAG_SUCCESS;
                                    }
                                }
                                return Fields.FLAG_ERROR_REFRESH_TOKEN;
                            }
                        } else {
                            return Fields.FLAG_ERROR_REFRESH_TOKEN;
                        }
                    } else {

                        // Without access_denied, only a reply whose "result" equals "success" in
                        // any case counts; every other reply falls through to FLAG_ERROR_OTHER.
                        if (json.has("result")
                                && json.getString("result").equalsIgnoreCase("success")) {
                            data = json.getJSONArray("data");
                            // A null "limit" becomes 0; a missing "limit" throws and ends in
                            // FLAG_ERROR_OTHER.
                            mLimit = json.isNull("limit") ? 0 : json.getInt("limit");
                            return Fields.FLAG_SUCCESS;
                        }
                    }
                } catch (JSONException e) {
                    AppLog.showLogE(TAG, "JSON Exception : " + e.getLocalizedMessage());
                    return Fields.FLAG_ERROR_OTHER;
                }
            }
            return Fields.FLAG_ERROR_OTHER;
        }

        /**
         * Runs on the main thread, so the adapter's list is changed here rather than in
         * doInBackground. A success with no albums at all shows the no-result view quoting the
         * query, while an empty later page still shows the existing list. FLAG_ERROR_OTHER only
         * hides the list; FLAG_ERROR_REFRESH_TOKEN clears the member preferences and replaces this
         * screen with LoginActivity.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            mProgressBar.setVisibility(View.GONE);
            mProgressBarBottom.setVisibility(View.GONE);

            if (integer == Fields.FLAG_SUCCESS) {
                parseJson(data);
                if (mAlbumList.size() > 0) {
                    mNoSearchResultFound.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    mSearchHint.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    heading2.setText("Your search \"" + searchString + "\" did not match any albums.");
                    mNoSearchResultFound.setVisibility(View.VISIBLE);
                    mSearchHint.setVisibility(View.INVISIBLE);

                    mRecyclerView.setVisibility(View.GONE);
                }
            } else {
                mRecyclerView.setVisibility(View.GONE);

                if (integer == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                    MemberPreference.clearPreference(mContext);

                    finish();

                    startActivity(new Intent(SearchAlbumActivity.this, LoginActivity.class));
                }
            }

        }
    }
}
