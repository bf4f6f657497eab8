/*
 * Shows a paged, pull-to-refresh list of photos in a RecyclerView, fetched from the server one
 * page at a time. onCreateView seeds the list from the "photo" JSON argument and wires up the
 * views. executeTask starts a PhotoTimelineTask, which fetches the page at offset mNextItems and
 * retries once after a refresh-token login when access is denied. Its onPostExecute hands the page
 * to parseJson, which appends Photo objects to mPhotoArrayList, the list the adapter shares, and
 * advances mNextItems and mLoading. The scroll listener reads mLoading and mPreviousTotal to
 * decide when to ask for the next page, while onResume, the refresh gesture and the retry button
 * reset or re-run this cycle.
 */
package com.obdaren.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import com.obdaren.activities.PhotoAlbumActivity;
import com.obdaren.adapter.PhotoTimelineAdapter;
import com.obdaren.app.AppLog;
import com.obdaren.app.ObdaRen;
import com.obdaren.model.Photo;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.InternetConnection;
import com.obdaren.variable.Fields;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoTimelineFragment extends Fragment {

    /**
     * Shared with PhotoTimelineAdapter and only ever cleared or appended in place, so the adapter
     * keeps seeing the same list once notified.
     */
    private ArrayList<Photo> mPhotoArrayList = new ArrayList<>();

    private ProgressBar mProgressBar;
    private ProgressBar mProgressBarBottom;
    private SwipeRefreshLayout mPhotoSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private View mEmptyView = null;
    private View mNoInternetView = null;
    private LinearLayoutManager mLayoutManager;
    private Context mContext;
    /**
     * Offset sent with each request, advanced by the length of each non-empty page parseJson
     * receives: a page of 10 at offset 0 makes the next request start at 10. Refresh and onResume
     * reset it to 0.
     */
    private int mNextItems = 0;
    private int mLimit; /*limit is used for define any query is return less or greater item of its limit*/
    /**
     * Scroll metrics rewritten by onScrolled on every scroll event.
     */
    int mFirstVisibleItem;
    int mVisibleItemCount;
    int mTotalItemCount;
    /**
     * Item count recorded when a load was last seen to finish. onScrolled clears mLoading only
     * once the adapter holds more items than this.
     */
    private int mPreviousTotal = 0;
    /**
     * While true, onScrolled starts no new page request.
     */
    private boolean mLoading = true;
    /**
     * How many items before the end of the list the next page is requested.
     */
    private int mVisibleThreshold = 5;

    public PhotoTimelineFragment() {
    }

    /**
     * Runs one timeline request off the main thread and updates the views with its result.
     * executeTask creates a new task for each request.
     */
    private class PhotoTimelineTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Shown in the empty view on failure, replaced by the server's error_description when one
         * is returned.
         */
        String errorMessage = getString(R.string.string_something_went_wrong);
        // The page read in doInBackground. onPostExecute adds it to the list on the main thread.
        JSONArray page;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The centre spinner is used only for a first load that is not already showing the
            // pull-to-refresh indicator. Later pages use the bottom spinner.
            if (mPhotoArrayList.size() == 0) {
                if (!mPhotoSwipeRefreshLayout.isRefreshing()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            } else {
                mProgressBarBottom.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Result codes read by onPostExecute: 1 means the page was read, -1 logs the member
            // out, and 0 shows errorMessage in the empty view.
            int Result = Fields.FLAG_ERROR_OTHER;
            // Member id and access token are read from preferences at call time, so the retry
            // below picks up whatever saveMember stored.
            JSONObject jsonObject = JSONParser.getPhotoTimeline(
                    String.valueOf(MemberPreference.getMemberId(mContext)),
                    MemberPreference.getAccessToken(mContext),
                    mNextItems
            );

            try {
                if (jsonObject != null) {
                    AppLog.showLogI("Daily Studio", "Result : " + jsonObject);
                    if (!jsonObject.has("error")) {

                        if (jsonObject.getString("result").equalsIgnoreCase("success")) {
                            JSONArray jArrayPhoto = jsonObject.getJSONArray("data");
                            // A null limit counts as 0, so parseJson never treats a page as short.
                            mLimit = (jsonObject.isNull("limit") ? 0 : jsonObject.getInt("limit"));
                            page = jArrayPhoto;
                            Result = Fields.FLAG_SUCCESS;
                        }

                    } else {

                        if (jsonObject.getString("error").equals("access_denied")) {
                            errorMessage = mContext.getString(R.string.string_error_unauthorized_request);
                            String refreshToken = MemberPreference.getRefreshToken(mContext);
                            AppLog.showLogI("Daily Studio", "Requesting again with Refresh Token");

                            // Trades the stored refresh token for a new login. On success the
                            // saved member holds a new access token, which the second
                            // getPhotoTimeline call reads back.
                            JSONObject loginObject = JSONParser.loginMemberWithRefreshToken(refreshToken, String.valueOf(MemberPreference.getMemberId(mContext)));
                            AppLog.showLogI("Daily Studio", "New JSON received ... " + (loginObject != null));
                            if (loginObject == null) {
                                Result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                            } else if (!loginObject.has("error")) {
                                boolean memberPrefSaved = MemberPreference.saveMember(mContext, loginObject.toString());
                                AppLog.showLogI("Daily Studio", "Member Pref with refresh Token Saved ... " + memberPrefSaved);
                                /*Now Calling the Photo Timeline Again*/
                                jsonObject = JSONParser.getPhotoTimeline(
                                        String.valueOf(MemberPreference.getMemberId(mContext)),
                                        MemberPreference.getAccessToken(mContext),
                                        mNextItems
                                );

                                if (jsonObject == null) {
                                    Result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                } else {
                                    AppLog.showLogI("Daily Studio", "Result : " + jsonObject);
                                    if (jsonObject.has("error")) {
                                        Result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                                    } else {


                                        if (jsonObject.getString("result").equalsIgnoreCase("success")) {
                                            JSONArray jArrayPhoto = jsonObject.getJSONArray("data");
                                            mLimit = (jsonObject.isNull("limit") ? 0 : jsonObject.getInt("limit"));
                                            page = jArrayPhoto;
                                            Result = Fields.FLAG_SUCCESS;
                                        }

                                    }

                                }

                            } else {
                                // The login was refused, so its description becomes the message
                                // and the member is logged out.
                                errorMessage = loginObject.getString("error_description");
                                Result = Fields.FLAG_ERROR_REFRESH_TOKEN;
                            }

                        } else {
                            // Any other server error only sets the message, leaving Result at
                            // FLAG_ERROR_OTHER.
                            errorMessage = jsonObject.getString("error_description");
                        }
                    }

                }
            } catch (JSONException e) {
                // Result keeps whatever value it had when the exception was thrown:
                // FLAG_ERROR_OTHER unless an earlier step had already set it.
                AppLog.showLogE("Daily Studio", "JSON Error : " + e.getLocalizedMessage());
            }

            return Result;
        }

        @Override
        protected void onPostExecute(final Integer Result) {
            super.onPostExecute(Result);
            // Both spinners and the refresh indicator are hidden whatever the result.
            if (mProgressBar != null)
                mProgressBar.setVisibility(View.GONE);
            if (mProgressBarBottom != null) {
                mProgressBarBottom.setVisibility(View.GONE);
            }
            if (mPhotoSwipeRefreshLayout.isRefreshing()) {
                mPhotoSwipeRefreshLayout.setRefreshing(false);
            }

            if (Result == Fields.FLAG_SUCCESS) {
                // page is assigned only on the success paths, so it is parsed only here, on the
                // main thread where the adapter's list may be changed.
                parseJson(page);
                if (mPhotoArrayList.size() > 0) {
                    mEmptyView.setVisibility(View.INVISIBLE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mPhotoSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // A successful reply that leaves the list empty shows the empty view instead
                    // of the list.
                    mEmptyView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    mPhotoSwipeRefreshLayout.setVisibility(View.GONE);

                }

            } else if (Result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                // This drops the stored member, closes the host activity and opens login. A fragment
                // left before the reply has no activity to finish or start from.
                MemberPreference.clearPreference(mContext);
                if (getActivity() != null) {
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            } else {
                // Writes the error into the same text view that onCreateView filled with the
                // default hint.
                final TextView textView = (TextView) mEmptyView.findViewById(R.id.no_data_found_second_text);
                textView.setText(errorMessage);

                mEmptyView.setVisibility(View.VISIBLE);
                mNoInternetView.setVisibility(View.GONE);

            }
        }

    }

    /**
     * Stores the photo JSON array string under the "photo" key, which onCreateView parses into the
     * first items.
     */
    public static PhotoTimelineFragment newInstance(String photosJsonString) {
        PhotoTimelineFragment fragment = new PhotoTimelineFragment();
        Bundle args = new Bundle();
        args.putString("photo", photosJsonString);

        fragment.setArguments(args);

        AppLog.showLogE("PhotoTimeLine", "" + args.get("photo"));
        return fragment;
    }

    /**
     * Gson maps the object's JSON text onto a new Photo, which is appended to the given list.
     */
    private void addPhoto(JSONObject json, ArrayList<Photo> arrayList) {
        Gson gson = new Gson();
        Photo photo = gson.fromJson(json.toString(), Photo.class);
        arrayList.add(photo);
    }

    /**
     * Appends a page and updates paging state; mNextItems grows by the full page length before the
     * loop. A page at least mLimit long leaves mLoading true until onScrolled sees the item count
     * pass mPreviousTotal. A shorter page, such as 3 with mLimit 10, sets it false at once. An
     * empty page sets it true without adding items, so the count never passes mPreviousTotal and
     * no further page is requested until a reset. A JSONException stops the loop, keeping the
     * items already added.
     */
    private void parseJson(JSONArray photos) {

        try {

            int photosLength = photos.length();
            if (photosLength > 0) {
                mNextItems = mNextItems + photosLength;
                mLoading = (photosLength < mLimit ? false : true);


                for (int i = 0; i < photosLength; i++) {
                    addPhoto(photos.getJSONObject(i), mPhotoArrayList);
                }
            } else {
                mLoading = true;
            }
            AppLog.showLogI("Daily Studio", "loading : " + mLoading + " : nextItem: " + photosLength);
        } catch (JSONException e) {
            AppLog.showLogI("Daily Studio", "JSONException : " + e.getLocalizedMessage());
        }
    }

    /**
     * Starts a request when online. Offline, it shows the no-internet view only when nothing is
     * listed and stops the refresh indicator either way.
     */
    private void executeTask() {

        if (InternetConnection.checkConnection(mContext)) {

            if (mPhotoSwipeRefreshLayout.isRefreshing()) {
                // During a pull-to-refresh the list is emptied, so the reply starts a new list
                // rather than extending the old one.
                mPhotoArrayList.clear();
            }
            mNoInternetView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            // Paging waits until this request's page is added, so no second request asks for the
            // same offset meanwhile.
            mLoading = true;
            new PhotoTimelineTask().execute();

        } else {
            AppLog.showLogI("Daily Studio", "no internet" + mPhotoArrayList.size());
            if (mPhotoArrayList.size() == 0) {

                mNoInternetView.setVisibility(View.VISIBLE);
                mProgressBarBottom.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.GONE);
                mPhotoSwipeRefreshLayout.setVisibility(View.GONE);
            } else {
                // With items already shown, paging is re-armed so a later scroll near the end
                // tries again.
                mLoading = false;
            }


            if (mPhotoSwipeRefreshLayout.isRefreshing()) {
                mPhotoSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // ObdaRen.cartStatus is used as an index into mPhotoArrayList. When it is not -1, only
        // that photo gets cart status 1 and the list is kept. Otherwise the timeline reloads from
        // offset 0, replacing any items seeded from the arguments, since onResume runs after
        // onCreateView.
        if (ObdaRen.cartStatus != -1) {
            mPhotoArrayList.get(ObdaRen.cartStatus).setCartStatus(1);
            mAdapter.notifyDataSetChanged();
            ObdaRen.cartStatus = -1;
        } else {
            AppLog.showLogI("Daily Studio", "onResume");
            mPhotoArrayList.clear();
            mAdapter.notifyDataSetChanged();
            mNextItems = 0;
            mPreviousTotal = 0;
            executeTask();
            ObdaRen.isCartUpdated = false;
        }

        // isCartUpdated can still be true here only on the cartStatus path, because the reload
        // branch clears it. In that case the list is reloaded after the mark.
        if (ObdaRen.isCartUpdated) {
            AppLog.showLogI("Daily Studio", "onResume");
            mPhotoArrayList.clear();
            mAdapter.notifyDataSetChanged();
            mNextItems = 0;
            mPreviousTotal = 0;
            executeTask();
            ObdaRen.isCartUpdated = false;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        AppLog.showLogE("----->", "PHOTOTIMELINEFRAGMENT");
        View v = inflater.inflate(R.layout.fragment_photo_timeline, container, false);
        // The application context is what the task, preferences and connection check receive.
        mContext = getActivity().getApplicationContext();

        mProgressBar = (ProgressBar) v.findViewById(R.id.photo_timeline_progressbar);
        mProgressBarBottom = (ProgressBar) v.findViewById(R.id.photo_timeline_progressbar_bottom);
        mPhotoSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.photo_timeline_swipe_refresh_layout);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.photo_timeline_recyclerview);

        mPhotoSwipeRefreshLayout.setEnabled(true);
        mPhotoSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the offset and mPreviousTotal together lets onScrolled treat the new
                // first page as a growth in item count.
                mNextItems = 0;
                mPreviousTotal = 0;
                mPhotoArrayList.clear();
                mAdapter.notifyDataSetChanged();
                executeTask();
            }
        });

        mPhotoSwipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);

        mEmptyView = v.findViewById(R.id.no_data_found_layout);
        final TextView textView = (TextView) v.findViewById(R.id.no_data_found_second_text);
        textView.setText(Html.fromHtml("There is no photo to show. Please <b>Follow</b> someone or <b>Create Album<b>"));
        mEmptyView.setVisibility(View.GONE);


        mNoInternetView = v.findViewById(R.id.no_internet_connection_layout);
        mNoInternetView.setVisibility(View.GONE);
        View buttonRefresh = mNoInternetView.findViewById(R.id.button_no_internet_connection_refresh);
        buttonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with mNextItems unchanged, so it asks again for the page that could not
                // be fetched.
                executeTask();
            }
        });

        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter holds mPhotoArrayList itself, so changes to the list show after
        // notifyDataSetChanged.
        mAdapter = new PhotoTimelineAdapter(getActivity(), mPhotoArrayList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                try {
                    // Pull-to-refresh is enabled only while the first item is fully visible. A
                    // drag during a refresh is stopped.
                    if (mLayoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
                        mPhotoSwipeRefreshLayout.setEnabled(false);
                    } else {
                        mPhotoSwipeRefreshLayout.setEnabled(true);
                        if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                            if (mPhotoSwipeRefreshLayout.isRefreshing()) {
                                mRecyclerView.stopScroll();
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.showLogE("Daily Studio", "Scroll Error : " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    mVisibleItemCount = mRecyclerView.getChildCount();
                    mTotalItemCount = mLayoutManager.getItemCount();
                    mFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    if (mLoading) {
                        AppLog.showLogI("Daily Studio", "TIC " + mTotalItemCount + " PT" + mPreviousTotal);
                        // More items than at the last load means the requested page has arrived,
                        // so paging is re-armed and the new count is recorded.
                        if (mTotalItemCount > mPreviousTotal) {
                            mLoading = false;
                            mPreviousTotal = mTotalItemCount;
                        }
                    }

                    AppLog.showLogI("Daily Studio", "!loading && (TIC - VIC) <= (FVI + VTH) (" + (!mLoading) + " && (" + mTotalItemCount + " - " + mVisibleItemCount + ") <= (" + mFirstVisibleItem + " + " + mVisibleThreshold + ")");

                    // A next page is requested once the items past the visible window are within
                    // mVisibleThreshold. With total 20, visible 4 and first 11, 16 <= 16 triggers
                    // a load. Setting mLoading first stops repeat requests on later scroll events,
                    // and lets executeTask clear it again when offline.
                    if (!mLoading && (mTotalItemCount - mVisibleItemCount) <= (mFirstVisibleItem + mVisibleThreshold)) {
                        mLoading = true;
                        executeTask();
                    }
                } catch (Exception e) {
                    AppLog.showLogE("Daily Studio", "Scroll Error : " + e.getLocalizedMessage());
                }
            }
        });

        // Arguments from newInstance fill the list before any request is made. Malformed JSON is
        // only logged, leaving the list empty.
        Bundle newFragmentBundle = getArguments();
        if (newFragmentBundle != null) {
            try {
                String photoJsonString = newFragmentBundle.getString("photo");
                JSONArray photosArray = new JSONArray(photoJsonString);
                AppLog.showLogI("Daily Studio", "album array: " + photosArray);
                parseJson(photosArray);
            } catch (JSONException e) {
                AppLog.showLogI("Daily Studio", "Error to Convert JSON Album : " + e.getLocalizedMessage());
            }

        }

        // Sets the first visible state from the seeded items, before onResume runs.
        if (mPhotoArrayList.size() > 0) {
            mEmptyView.setVisibility(View.INVISIBLE);
            mNoInternetView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mPhotoSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            mPhotoSwipeRefreshLayout.setVisibility(View.GONE);
        }

        return v;
    }

}
