/*
 * Shows the signed-in member's photos in a vertical list that pages in more from the server as the
 * user scrolls. Photos passed as a JSON string through the arguments are parsed into
 * photoArrayList first, and a PhotoTimelineTask is then started to fetch the next page. Each fetch
 * sends nextItems as the offset, and its result is appended to the same list before the adapter is
 * notified. The loading flag is shared by parseJson, executeTask, the scroll listener and the
 * task's error path, and it decides when scrolling may start another fetch. An access_denied reply
 * is retried once after a refresh-token login; if that fails, the member is sent to LoginActivity.
 */
package com.obdaren.fragments.profile;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdaren.R;
import com.obdaren.activities.LoginActivity;
import com.obdaren.adapter.PhotoTimelineAdapter;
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

public class ProfilePhotoTimelineMainFragment extends Fragment {
    /**
     * Set to the application context in onCreateView; executeTask and the background task read
     * preferences and connectivity through it, so neither may run before onCreateView.
     */
    private Context mContext;
    public ProfilePhotoTimelineMainFragment() {
    }

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;


    private SwipeRefreshLayout mPhotoSwipeRefreshLayout;
    private RecyclerView.Adapter mAdapter;
    private ProgressBar mProgressBar;
    private ProgressBar mProgressBarBottom;
    /**
     * Photos are only ever appended to this list and never removed; the adapter is built over this
     * list object, so new pages become visible through notifyDataSetChanged.
     */
    private ArrayList<Photo> photoArrayList = new ArrayList<>();
    /**
     * Page size reported by the last successful response, or 0 if it was null; it stays 0 while
     * the argument photos are parsed, because no response has arrived yet.
     */
    private int limit;

    private View mEmptyView = null;
    private View mNoInternetView = null;

    /**
     * Running count of parsed photos, including those from the arguments; it is sent to the server
     * as the offset of the next page.
     */
    private int nextItems = 0;

    // The total number of items in the data set after the last load
    private int previousTotal = 0;

    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 1;


    /**
     * Filled on each scroll event from the RecyclerView and its layout manager, then used only for
     * the end-of-list test.
     */
    int visibleItemCount, totalItemCount, firstVisibleItem;

    /**
     * The photo argument must be a JSON array of photo objects, because onCreateView parses it
     * with new JSONArray.
     */
    public static ProfilePhotoTimelineMainFragment newInstance(String photo) {
        ProfilePhotoTimelineMainFragment fragment = new ProfilePhotoTimelineMainFragment();
        Bundle bundle = new Bundle();
        bundle.putString("photo", photo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_photo_timeline, container, false);
        // The application context outlives the activity, so later background use of mContext does
        // not depend on this activity staying alive.
        mContext = getActivity().getApplicationContext();
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.photo_timeline_progressbar);
        mProgressBarBottom = (ProgressBar) rootView.findViewById(R.id.photo_timeline_progressbar_bottom);
        mPhotoSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.photo_timeline_swipe_refresh_layout);
        mPhotoSwipeRefreshLayout
                .setEnabled(false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.photo_timeline_recyclerview);

        mEmptyView = rootView.findViewById(R.id.no_data_found_layout);
        mEmptyView.setVisibility(View.GONE);

        mNoInternetView = rootView.findViewById(R.id.no_internet_connection_layout);
        mNoInternetView.setVisibility(View.GONE);
        View mRefreshButtonNoInternet = mNoInternetView.findViewById(R.id.button_no_internet_connection_refresh);
        mRefreshButtonNoInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                executeTask();
            }
        });

        // use a linear layout manager

        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Argument photos are parsed before the adapter is made, so the first layout already shows
        // them; if the string is not valid JSON, the error is logged and the list stays empty.
        Bundle args = getArguments();
        if (args != null) {
            try {
                JSONArray JSONPhotos = new JSONArray(args.getString("photo"));
                Log.i("Daily Studio", "album array: " + JSONPhotos);
                parseJson(JSONPhotos);

            } catch (JSONException e) {
                Log.i("Daily Studio", "Error to Convert JSON Album : " + e.getLocalizedMessage());
            }

        }
        mAdapter = new PhotoTimelineAdapter(getActivity(), photoArrayList);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                try {
                    // Example: with 20 items in total, 5 attached child views and a first visible
                    // position of 14, 20 - 5 = 15 <= 14 + 1, so a fetch starts. Setting loading to
                    // true first stops later scroll events from starting a second task, until the
                    // item count grows past previousTotal.
                    visibleItemCount = mRecyclerView.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    if (!loading
                            && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                        // End has been reached
                        loading = true;
                        executeTask();

                    }

                } catch (Exception e) {
                    Log.e("Daily Studio", "Scroll Error : " + e.getLocalizedMessage());
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
        // A fetch is always started here, even when the arguments already supplied photos; it asks
        // for the page that starts at nextItems.
        executeTask();
        return rootView;
    }


    /**
     * Each object is round-tripped through its JSON text so that Gson can map its fields onto a
     * Photo.
     */
    private void addPhoto(JSONObject jsonObjectLocalPhoto, ArrayList<Photo> photoArrayList) {
        Gson gson = new Gson();
        photoArrayList.add(gson.fromJson(jsonObjectLocalPhoto.toString(), Photo.class));
    }


    private void executeTask() {
        // With no connection, the no-internet view replaces the list only if nothing has been
        // loaded yet. Otherwise, loading is cleared so that a later scroll can try again.
        if (InternetConnection.checkConnection(mContext)) {

            mNoInternetView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);

            new PhotoTimelineTask().execute();

        } else {
            Log.i("Daily Studio", "no internet" + photoArrayList.size());
            if (photoArrayList.size() == 0) {
                mNoInternetView.setVisibility(View.VISIBLE);
                mProgressBarBottom.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                loading = false;

            }


        }
    }


    private void parseJson(JSONArray result) {

        try {


            // An empty array changes nothing: nextItems and loading keep their values, and no
            // photo is added.
            int length = result.length();
            if (length > 0) {

                nextItems += length;
                // A page at least as long as limit sets loading to true, and a shorter page sets
                // it to false. For example, with limit 10, a page of 10 gives true and a page of 4
                // gives false. For the argument photos, limit is still 0, so any non-empty array
                // gives true.
                loading = length < limit ? false : true;
                Log.i("Daily Studio", "loading : " + loading + " : nextItem: " + length);

                // nextItems has already been advanced by the full length, so a JSONException
                // part-way through leaves the offset ahead of the photos actually added.
                for (int i = 0; i < length; i++) {
                    addPhoto(result.getJSONObject(i), photoArrayList);

                }
            }
        } catch (JSONException ex) {
            Log.e("Daily Studio", "loading : " + loading + " : nextItem: ");
        }

    }


    /**
     * Runs one page request off the main thread and returns a flag from Fields; onPostExecute
     * updates the views from that flag.
     */
    private class PhotoTimelineTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Resolved when the task is constructed, so the fragment must be attached at that point;
         * later steps may replace it with a server message.
         */
        String errorMessage = getString(R.string.string_something_went_wrong);
        String accessToken;
        String memberId;
        JSONArray photoArray;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The full-screen bar is shown for the first page, and the bottom bar is shown when a
            // page is added below existing photos.
            if (photoArrayList.size() == 0)
                mProgressBar.setVisibility(View.VISIBLE);
            else
                mProgressBarBottom.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            JSONObject json;
            // Credentials are read fresh on every run, so a token saved by an earlier refresh is
            // picked up.
            memberId = String.valueOf(MemberPreference.getMemberId(mContext));
            accessToken = MemberPreference.getAccessToken(mContext);
            Log.i("Daily Studio", "Member Id : " + memberId);
            json = JSONParser.getMyPhotoTimeline(memberId, accessToken, nextItems);
            try {

                if (json != null) {
                    Log.i("Daily Studio", "Result : " + json);
                    if (json.has("error")) {
                        // Only access_denied triggers a refresh: the refresh token logs in again,
                        // the new member JSON is saved, the id and token are re-read, and the same
                        // page is requested once more. Any failure in this chain gives the
                        // refresh-token flag.
                        if (json.getString("error").equals("access_denied")) {
                            String refreshToken = MemberPreference.getRefreshToken(mContext);
                            errorMessage = mContext.getString(R.string.string_error_unauthorized_request);
                            JSONObject loginJson = JSONParser.loginMemberWithRefreshToken(refreshToken, memberId);

                            Log.i("Daily Studio", "Requesting again with Refresh Token");

                            Log.i("Daily Studio", "New JSON ... " + (loginJson == null ? "null" : "received"));

                            if (loginJson == null) {
                                return Fields.FLAG_ERROR_REFRESH_TOKEN; // unauthorised
                            }

                            if (loginJson.has("error")) {
                                errorMessage = loginJson.getString("error_description");
                                return Fields.FLAG_ERROR_REFRESH_TOKEN; // unauthorised
                            }
                            MemberPreference.saveMember(mContext, loginJson.toString());

                            memberId = String.valueOf(MemberPreference.getMemberId(mContext));
                            accessToken = MemberPreference.getAccessToken(mContext);
                            Log.i("Daily Studio", "Member Id : " + memberId);
                            json = JSONParser.getMyPhotoTimeline(memberId, accessToken, nextItems);
                            if (json == null) {
                                return Fields.FLAG_ERROR_REFRESH_TOKEN; // unauthorised
                            } else {
                                Log.i("Daily Studio", "Result : " + json);
                                if (json.has("error")) {
                                    return Fields.FLAG_ERROR_REFRESH_TOKEN; // unauthorised
                                } else {
                                    // If the retried reply's result is not success, control falls
                                    // through to the final FLAG_ERROR_OTHER with the unauthorized
                                    // message still set.
                                    if (json.getString("result").equalsIgnoreCase("success")) {
                                        photoArray = json.getJSONArray("data");
                                        // Written from the background thread, then read by
                                        // parseJson in onPostExecute on the main thread.
                                        limit = json.isNull("limit") ? 0 : json.getInt("limit");
                                        return Fields.FLAG_SUCCESS; // success
                                    }

                                }
                            }
                        } else {
                            errorMessage = json.getString("error_description");
                            return Fields.FLAG_ERROR_OTHER; // some error
                        }
                    } else {
                        // A reply without a result key throws a JSONException here, which is
                        // logged and ends in FLAG_ERROR_OTHER.
                        if (json.getString("result").equalsIgnoreCase("success")) {
                            photoArray = json.getJSONArray("data");
                            limit = json.isNull("limit") ? 0 : json.getInt("limit");
                            return Fields.FLAG_SUCCESS; // success
                        }
                    }

                }

            } catch (JSONException ex) {
                Log.e("Daily Studio", "JSON Error : " + ex.getLocalizedMessage());
            }
            // Reached for a null reply, a JSON error or a result other than success.
            return Fields.FLAG_ERROR_OTHER; // some error
        }


        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (mProgressBar != null)
                mProgressBar.setVisibility(View.GONE);

            if (mProgressBarBottom != null)
                mProgressBarBottom.setVisibility(View.GONE);

            if (result == Fields.FLAG_SUCCESS) {
                // parseJson appends the fetched page and updates nextItems and loading before the
                // visibility checks below.
                parseJson(photoArray);
                // An empty first page shows the empty view. An empty later page still leaves the
                // earlier photos on screen.
                if (photoArrayList.size() > 0) {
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

            } else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                // On -1 the stored member is cleared and, while the fragment still has its
                // activity, that activity finishes and LoginActivity is opened.
                MemberPreference.clearPreference(mContext);
                if (getActivity() != null) {
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            } else {
                // For result 0, the empty view's second text shows errorMessage, which may hold
                // the server's error_description. It replaces the list only when no photo is
                // shown, and loading is cleared so a later scroll asks again.
                loading = false;
                TextView textView = ((TextView) mEmptyView.findViewById(R.id.no_data_found_second_text));
                textView.setText(errorMessage);
                if (photoArrayList.size() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                mNoInternetView.setVisibility(View.GONE);

            }
        }


    }


}
