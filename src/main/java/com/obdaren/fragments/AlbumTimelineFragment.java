/*
 * Shows a paged list of albums for the signed-in member, seeded from a JSON array passed as the
 * "album" argument and extended page by page from the server. onCreateView parses the seed with
 * parseJson, wires the views, and adds a scroll listener that calls executeTask near the list's
 * end; pull-to-refresh, the no-internet retry button and the flags read in onResume call it too.
 * executeTask starts an AlbumTimelineTask, which fetches the page at offset mNextItems in the
 * background and appends it through parseJson on the main thread. mNextItems, mLoading and
 * mPreviousTotal are shared by these paths and decide the next offset and whether another request
 * may start.
 */
package com.obdaren.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.LoginActivity;
import com.obdaren.adapter.AlbumTimelineAdapter;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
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

public class AlbumTimelineFragment extends Fragment {

    private Context mContext;

    /**
     * Backing list handed to the adapter as this same instance, so it is changed in place
     * (cleared, appended) and followed by notifyDataSetChanged rather than replaced.
     */
    private ArrayList<Album> mAlbumArrayList = new ArrayList<Album>();
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Both views are assigned in onCreateView, and executeTask and the task callbacks use them, so
     * those must run only after the view exists.
     */
    private View mEmptyView = null;
    private View mNoInternetView = null;

    /**
     * Offset of the next page: the number of albums received since the last reset, including the
     * seed from the arguments; reset to 0 on refresh and in onResume.
     */
    private int mNextItems = 0;
    /**
     * Page size from the server's "limit" field, 0 when that field is null; parseJson compares
     * each page's length with it.
     */
    private int mLimit;

    private ProgressBar mProgressBar;
    private ProgressBar mProgressBarBottom;

    /**
     * Adapter item count when the last load was seen to finish; onScrolled clears mLoading only
     * once the count grows past this.
     */
    private int mPreviousTotal = 0;
    /**
     * Gate against overlapping page requests: while true, onScrolled starts no load. Set by
     * executeTask and the scroll trigger; cleared in onScrolled when the item count grows, by
     * parseJson after a short page, and by executeTask when offline with items shown.
     */
    private boolean mLoading = true;
    /**
     * How near the end of the list the first visible row may get before the next page is
     * requested.
     */
    private int mVisibleThreshold = 1;
    int mVisibleItemCount;
    int mTotalItemCount;
    int mFirstVisibleItem;

    /**
     * The argument is JSON array text of albums; onCreateView parses it into the list without a
     * network call.
     */
    public static AlbumTimelineFragment newInstance(String album) {
        AlbumTimelineFragment fragment = new AlbumTimelineFragment();
        Bundle args = new Bundle();
        args.putString("album", album);
        fragment.setArguments(args);
        AppLog.showLogE("album", album+"");
        return fragment;
    }

    /**
     * Maps one album object to Album with Gson via its JSON text and appends it to the list passed
     * in, which callers give as the field itself.
     */
    private void addAlbum(JSONObject albumJson, ArrayList<Album> mAlbumArrayList){

        Gson gson = new Gson();
        Album album = gson.fromJson(albumJson.toString(), Album.class);
        mAlbumArrayList.add(album);
    }
    public AlbumTimelineFragment() {

    }


    /**
     * Starts one page request at offset mNextItems when online; a pull-to-refresh in progress
     * first empties the list so the page replaces the old items. Offline with nothing shown, only
     * the no-internet view stays visible; offline with items shown, mLoading is cleared so a later
     * scroll can try again. Offline, the refresh spinner is stopped here, since no task runs to
     * stop it.
     */
    private void executeTask(){

        if (InternetConnection.checkConnection(mContext)){

            if (mSwipeRefreshLayout.isRefreshing()){
                mAlbumArrayList.clear();
            }
            mNoInternetView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            // Paging waits until this request's page is added, so no second request asks for the
            // same offset meanwhile.
            mLoading = true;
            new AlbumTimelineTask().execute();
        }
        else {

            AppLog.showLogI("Daily Studio", "no internet");
            if (mAlbumArrayList.size() == 0) {

                mNoInternetView.setVisibility(View.VISIBLE);
                mProgressBarBottom.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.GONE);
            }
            else {
                mLoading = false;
            }

            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Fetches one page off the main thread and applies it on the main thread. doInBackground
     * returns FLAG_SUCCESS with page set, FLAG_ERROR_REFRESH_TOKEN when the session could not be
     * renewed, or FLAG_ERROR_OTHER, leaving errorMessage for onPostExecute to show.
     */
    private class AlbumTimelineTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Read when the task is constructed, so the task must be created while the fragment is
         * attached; later branches overwrite it with server text.
         */
        String errorMessage = getString(R.string.string_something_went_wrong);
        // The page read in doInBackground. onPostExecute adds it to the list on the main thread.
        JSONArray page;

        @Override
        protected Integer doInBackground(Void... params) {

            // Uses the stored member id and access token and the current offset.
            JSONObject json = JSONParser.getAlbumTimeline(String.valueOf(MemberPreference.getMemberId(mContext)),
                    MemberPreference.getAccessToken(mContext), mNextItems);

            try {

                if (json != null) {

                    AppLog.showLogI("Daily Studio", "Result Album Timeline : " + json);

                    // Any "error" key lands here; only access_denied tries a token renewal, while
                    // other codes keep error_description and end as FLAG_ERROR_OTHER.
                    if (json.has("error")) {
                        String errorCode = json.getString("error");
                        if (errorCode.equals("access_denied")) {

                            errorMessage = mContext.getString(R.string.string_error_unauthorized_request);

                            String refreshToken = MemberPreference.getRefreshToken(mContext);
                            AppLog.showLogI("Daily Studio", "Requesting again with Refresh Token: "+refreshToken);
                            // Renews the session once; a null reply or one with an "error" key
                            // sends the user to login through FLAG_ERROR_REFRESH_TOKEN.
                            JSONObject refreshTokenObject = JSONParser.loginMemberWithRefreshToken(refreshToken,
                                    String.valueOf(MemberPreference.getMemberId(mContext)));

                            AppLog.showLogI("Daily Studio", "New JSON ... "+refreshTokenObject);

                            if (refreshTokenObject == null){
                                return Fields.FLAG_ERROR_REFRESH_TOKEN;
                            }
                            else if (refreshTokenObject.has("error")){
                                errorMessage = refreshTokenObject.getString("error_description");
                                return Fields.FLAG_ERROR_REFRESH_TOKEN;
                            }
                            else {

                                // The retry below reads the member id and access token back from
                                // MemberPreference after saveMember stores this renewal reply.
                                AppLog.showLogI("Daily Studio", "Member Pref with refresh Token Saved ... "+MemberPreference.saveMember(mContext, refreshTokenObject.toString()));
                                json = JSONParser.getAlbumTimeline(String.valueOf(MemberPreference.getMemberId(mContext)),
                                        MemberPreference.getAccessToken(mContext), mNextItems);

                                // The retry gets no second renewal: a null reply or an error ends
                                // as FLAG_ERROR_REFRESH_TOKEN, and a result other than success
                                // falls through to FLAG_ERROR_OTHER.
                                if (json == null){
                                    return Fields.FLAG_ERROR_REFRESH_TOKEN;
                                }
                                else {

                                    AppLog.showLogI("Daily Studio", "Result Album Timeline : " + json);

                                    if (json.has("error")){
                                        return Fields.FLAG_ERROR_REFRESH_TOKEN;
                                    }
                                    else {
                                        if (json.getString("result").equalsIgnoreCase("success")) {

                                            // Stores the image base URL in a static field of
                                            // JSONParser, visible beyond this fragment.
                                            JSONParser.ALBUM_MED_IMAGE_URL = json.getString("url");
                                            JSONArray jsonArray = json.getJSONArray("data");
                                            // A null "limit" gives 0, which makes parseJson treat
                                            // any non-empty page as full.
                                            mLimit = json.isNull("limit")? 0:json.getInt("limit");
                                            page = jsonArray;
                                            return Fields.FLAG_SUCCESS;
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            errorMessage = json.getString("error_description");
                        }
                    }
                    else if (json.getString("result").equalsIgnoreCase("success")) {

                        JSONParser.ALBUM_MED_IMAGE_URL = json.getString("url");
                        JSONArray jsonArray = json.getJSONArray("data");
                        mLimit = json.isNull("limit")? 0:json.getInt("limit");
                        page = jsonArray;
                        return Fields.FLAG_SUCCESS;
                    }
                }
            } catch (JSONException e) {
                AppLog.showLogE("Daily Studio", "JSON Error : " + e.getLocalizedMessage());
            }
            // Reached by a null reply, a non-success result, an error other than access_denied, or
            // a JSONException; errorMessage keeps the generic text unless a branch above replaced
            // it.
            return Fields.FLAG_ERROR_OTHER;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The full-screen spinner shows only for a first load without the pull-to-refresh
            // spinner; with items already listed, the bottom spinner marks a next-page load.
            if (mAlbumArrayList.size() == 0){
                if (!mSwipeRefreshLayout.isRefreshing()){
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            } else {
                mProgressBarBottom.setVisibility(View.VISIBLE);
           }

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (mProgressBarBottom != null) {
                mProgressBarBottom.setVisibility(View.GONE);
            }

            // Stops the pull-to-refresh spinner whatever the outcome.
            if (mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            if (result == Fields.FLAG_SUCCESS) {

                // Appends the page and advances mNextItems; an empty page adds nothing, so the
                // empty view appears when the list was empty.
                parseJson(page);
                if (mAlbumArrayList.size() > 0) {
                    mEmptyView.setVisibility(View.INVISIBLE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                }
            }
            else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN){

                // Clears MemberPreference before leaving for the login screen.
                MemberPreference.clearPreference(mContext);
                // A fragment left before the reply has no activity to finish or start from.
                if (getActivity() != null) {
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
            else {
                // Same text view as the empty-list message set in onCreateView, so the error text
                // replaces that message.
                TextView errorTextView = (TextView)mEmptyView.findViewById(R.id.no_data_found_second_text);
                errorTextView.setText(errorMessage);
                mEmptyView.setVisibility(View.VISIBLE);
                mNoInternetView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends a page and updates paging state. The offset grows by the page length; mLoading
     * becomes true for a page at least mLimit long, leaving onScrolled to clear it once the
     * adapter count grows, and false for a shorter page. With mLimit 10 at offset 10, a page of 10
     * gives offset 20 and true; a page of 4 gives 14 and false. An empty page changes neither. A
     * JSONException mid-page keeps the albums added before it, while the offset already counts the
     * whole page.
     */
    private void parseJson(JSONArray jsonArray){

        try {
            int nextItem = jsonArray.length();
            if (nextItem > 0) {

                mNextItems += nextItem;
                mLoading = (nextItem >= mLimit)? true:false;

                AppLog.showLogI("Daily Studio", "loading : "+ mLoading + " : nextItem: "+ nextItem);

                for (int i = 0; i < nextItem; i++) {
                    addAlbum(jsonArray.getJSONObject(i), mAlbumArrayList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppLog.showLogE("----->","AlbumTimeLaineFragemnt");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_album_timeline, container, false);

        // The application context outlives the activity; it serves the network task, preferences
        // and the layout manager.
        mContext = getActivity().getApplicationContext();

        mProgressBar = (ProgressBar) view.findViewById(R.id.album_timeline_progressbar);
        mProgressBarBottom = (ProgressBar) view.findViewById(R.id.album_timeline_progressbar_bottom);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.album_timeline_swipe_refresh_layout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.album_timeline_recyclerview);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Resets the offset and the count baseline so paging restarts at 0 and the scroll
                // gate measures growth from an empty list.
                mNextItems = 0;
                mPreviousTotal = 0;
                mAlbumArrayList.clear();
                mAdapter.notifyDataSetChanged();
                executeTask();
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_red_light);

        // Empty View:
        mEmptyView = view.findViewById(R.id.no_data_found_layout);

        TextView titleTextView = (TextView)view.findViewById(R.id.no_data_found_second_text);
        // Empty-state text; the task's error branch may later overwrite this same view.
        titleTextView.setText(Html.fromHtml("There is no Album to show. Please <b>Create Album</b> or <b>Follow</b> Someone album"));
        mEmptyView.setVisibility(View.GONE);

        // No Internet Connection View:
        mNoInternetView = view.findViewById(R.id.no_internet_connection_layout);
        mNoInternetView.setVisibility(View.GONE);

        // Retry from the no-internet screen repeats the request at the current offset.
        View refresh = mNoInternetView.findViewById(R.id.button_no_internet_connection_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeTask();
            }
        });
        mLayoutManager= new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new AlbumTimelineAdapter(getActivity(), mAlbumArrayList);
        mRecyclerView.setAdapter(mAdapter);

        // Seed albums go through parseJson, so they advance mNextItems and the first
        // scroll-triggered page continues after them.
        Bundle args = getArguments();
        if (args != null) {
            try {
                JSONArray jsonArray = new JSONArray(args.getString("album"));

                AppLog.showLogI("Daily Studio", "album array: "+jsonArray);
                parseJson(jsonArray);
            } catch (JSONException e) {
                AppLog.showLogI("Daily Studio", "Error to Convert JSON Album : "+e.getLocalizedMessage());
            }
        }

        // Chooses between the list and the empty view from the seed alone; no request starts here.
        if (mAlbumArrayList.size() > 0) {
            mEmptyView.setVisibility(View.INVISIBLE);
            mNoInternetView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
        }

        /**
         * Enables pull-to-refresh only at the top of the list and loads
         * the next page when the end of the list is reached.
         * */
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                try {
                    // Pull-to-refresh stays enabled only while item 0 is fully visible, or while
                    // no item is, which gives NO_POSITION (-1).
                    int firstVisibleItemPosition =mLayoutManager.findFirstCompletelyVisibleItemPosition();
                    if( firstVisibleItemPosition > 0){
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                    else{
                        mSwipeRefreshLayout.setEnabled(true);
                        // Stops a drag at the top while a refresh is running.
                        if( mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING && mSwipeRefreshLayout.isRefreshing())
                            mRecyclerView.stopScroll();
                    }
                }
                catch (Exception e){
                    AppLog.showLogE("Daily Studio", "Scroll Error : "+e.getLocalizedMessage());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);

                try {

                    // Example: 20 items, 5 attached rows, first visible 14: 20 - 5 = 15 <= 14 + 1
                    // = 15, so the next page is requested.
                    mVisibleItemCount =  mRecyclerView.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();
                    mFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    // After a full page, the first scroll that sees more items than mPreviousTotal
                    // ends the wait and records the new count.
                    if (mLoading) {
                        if (mTotalItemCount > mPreviousTotal) {
                            mLoading = false;
                            mPreviousTotal = mTotalItemCount;
                        }
                    }
                    if (!mLoading && (mTotalItemCount - mVisibleItemCount)
                            <= (mFirstVisibleItem + mVisibleThreshold)) {
                        // End has been reached
                        mLoading = true;

                        AppLog.showLogI("Daily Studio", "loading true");
                        // executeTask sets mLoading again; offline with items shown it clears it,
                        // so a later scroll retries.
                        executeTask();
                    }
                }
                catch (Exception e){
                    AppLog.showLogE("Daily Studio", "Scroll Error : "+e.getLocalizedMessage());
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each flag triggers a full reload from offset 0 and is cleared so it fires only once. One
        // reload serves both flags: a second task would ask for offset 0 again before the first
        // page is added, and show it twice.
        if (ObdaRen.isAlbumUpdated){
            mNextItems = 0;
            mPreviousTotal = 0;
            mAlbumArrayList.clear();
            mAdapter.notifyDataSetChanged();
            executeTask();
            ObdaRen.isAlbumUpdated = false;
            ObdaRen.isAlbumCreated = false;
        }

        // Still set here only when isAlbumUpdated was false, since the block above clears both
        // flags.
        if (ObdaRen.isAlbumCreated){
            mNextItems = 0;
            mPreviousTotal = 0;
            mAlbumArrayList.clear();
            mAdapter.notifyDataSetChanged();
            executeTask();
            ObdaRen.isAlbumCreated = false;
        }
    }
}
