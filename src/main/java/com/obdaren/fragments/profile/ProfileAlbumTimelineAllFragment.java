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
import com.obdaren.adapter.ProfileAlbumTimelineAdapter;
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

public class ProfileAlbumTimelineAllFragment extends Fragment {

    private static final String LOG_TAG = "Daily Studio";

    private ArrayList<Album> albumArrayList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar mProgressBar, mProgressBarBottom;
    private View mEmptyView = null,
            mNoInternetView = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Context mContext;
    private int nextItems = 0;
    private String ALBUM_FILTER;
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 1; // The minimum amount of items to have below your current scroll position before loading more.
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private int limit;


    public ProfileAlbumTimelineAllFragment() {
    }

    /**
     * Creates a new instance of this fragment with the given album filter.
     *
     * @return A new instance of fragment ProfileAlbumTimelineAllFragment.
     */
    public static ProfileAlbumTimelineAllFragment newInstance(String albumFilter) {
        ProfileAlbumTimelineAllFragment fragment = new ProfileAlbumTimelineAllFragment();
        Bundle bundle = new Bundle();

        bundle.putString("album", albumFilter);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Add New Album to the List.
    private void addAlbum(JSONObject json, ArrayList<Album> albumArrayList) {
        // Each array element is turned back into a string and mapped onto Album with Gson.
        Album albumObject = new Gson().fromJson(json.toString(), Album.class);
        albumArrayList.add(albumObject);
    }

    /**
     * Parsing the JSON String to get the Album Objects.
     */
    private void parseJson(JSONArray albumJsonArray) {
        try {
            // Get array size.
            int jsonSize = albumJsonArray.length();
            if (jsonSize > 0) {
                // Since the array is not empty so prepare the next items
                nextItems = nextItems + jsonSize;
                // Check the length of json array for loading.
                loading = jsonSize >= limit;
                Log.i(LOG_TAG, "loading : " + loading + " : nextItem: " + jsonSize);
                // To add In the Album Array List
                for (int i = 0; i < jsonSize; i++) {
                    addAlbum(albumJsonArray.getJSONObject(i), albumArrayList);
                }
            }
        } catch (JSONException e) {
            // A malformed element stops parsing of the rest of the array. nextItems has already
            // advanced by the full array length by then.
            e.printStackTrace();
        }
    }

    // Execute the Task for getting the Albums.
    private void executeTask() {
        // To check the device has Internet connection or not.
        if (InternetConnection.checkConnection(mContext)) {
            // Going for fetch the data from online.
            mNoInternetView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            new AlbumTimelineTask().execute();
        } else {
            // No Internet Connection.
            Log.i(LOG_TAG, "no internet");

            // The no-internet view replaces the screen only when nothing has been loaded yet.
            if (albumArrayList.size() == 0) {
                mNoInternetView.setVisibility(View.VISIBLE);

                mProgressBarBottom.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.INVISIBLE);
            } else {
                // When offline with albums already shown, the list is kept and loading is cleared,
                // so a later scroll tries again.
                loading = false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_timeline, container, false);

        // The application context is kept for preference and connectivity checks, so those do not
        // depend on the activity instance.
        mContext = getActivity().getApplicationContext();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing or null "album" argument falls back to the "all" filter.
            ALBUM_FILTER = bundle.getString("album") != null ? bundle.getString("album") : getString(R.string.string_profile_album_all);
        } else {
            ALBUM_FILTER = getString(R.string.string_profile_album_all);
        }

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.album_timeline_progressbar);
        mProgressBarBottom = (ProgressBar) rootView.findViewById(R.id.album_timeline_progressbar_bottom);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.album_timeline_swipe_refresh_layout);
        // Pull-to-refresh stays off. The layout is only shown or hidden together with the list.
        mSwipeRefreshLayout.setEnabled(false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.album_timeline_recyclerview);

        // empty view.
        mEmptyView = rootView.findViewById(R.id.no_data_found_layout);
        mEmptyView.setVisibility(View.GONE);

        // no internet.
        mNoInternetView = rootView.findViewById(R.id.no_internet_connection_layout);
        mNoInternetView.setVisibility(View.GONE);

        mNoInternetView.findViewById(R.id.button_no_internet_connection_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refresh the Album list again.
                executeTask();
            }
        });

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new ProfileAlbumTimelineAdapter(getActivity(), albumArrayList);
        mRecyclerView.setAdapter(mAdapter);

        // Scroll Listener for implementing Infinite Scrolling.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    visibleItemCount = mRecyclerView.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // The in-flight flag clears only once the adapter reports more items than
                        // at the last load. previousTotal records that count, so a scroll without
                        // new data does not clear it.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // This fires when the last item comes within visibleThreshold of the screen.
                    // With 20 items, 5 visible and the first visible at 14, 20 - 5 = 15 <= 14 + 1,
                    // so the next page is requested. Setting loading first stops repeated scroll
                    // events from starting more tasks.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                        loading = true;
                        Log.i(LOG_TAG, "loading true");
                        // End has been reached
                        executeTask();
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Scroll Error : " + e.getLocalizedMessage());
                }
            }
        });

        // Execute the Task for getting all the Albums with offset and Limit.
        executeTask();
        return  rootView;
    }

    /**
     * The task reads and updates the fragment's nextItems, limit, loading flag and album list.
     */
    private class AlbumTimelineTask extends AsyncTask<Void, Void, Integer> {

        /**
         * errorMessage is set from a resource when the task is constructed on the main thread, so
         * the fragment must be attached at that point.
         */
        String memberId, accessToken, errorMessage = getString(R.string.string_something_went_wrong);
        JSONArray recentJsonArray;

        @Override
        protected Integer doInBackground(Void... params) {
            // Getting the MemberId and AccessToken from the Pref.
            memberId = String.valueOf(MemberPreference.getMemberId(mContext));
            accessToken = MemberPreference.getAccessToken(mContext);
            JSONObject json;

            // It at 0-index = All Albums, 1-index = Albums created by me, 2-index = Albums Shared with me
            if (ALBUM_FILTER.equals(mContext.getString(R.string.string_profile_album_created_by_me))) {
                json = JSONParser.getProfileAlbumTimeline(memberId, accessToken, nextItems, 1);
            } else if (ALBUM_FILTER.equals(mContext.getString(R.string.string_profile_album_shared_with_me))) {
                json = JSONParser.getProfileAlbumTimeline(memberId, accessToken, nextItems, 2);
            } else {
                json = JSONParser.getProfileAlbumTimeline(memberId, accessToken, nextItems, 0);
            }

            Log.i(LOG_TAG, "album Member Id : " + memberId);
            try {
                if (json != null) {
                    Log.i(LOG_TAG, "Result Album Timeline : " + json);
                    if (json.has("error")) {
                        // An access_denied response leads to one login with the stored refresh
                        // token and one retry of the same page. A second error on the retry
                        // returns -1 without another refresh.
                        if (json.getString("error").equals("access_denied")) {
                            String oldRefreshToken = MemberPreference.getRefreshToken(mContext);
                            errorMessage = mContext.getString(R.string.string_error_unauthorized_request);
                            Log.i(LOG_TAG, "Requesting again with Refresh Token");
                            JSONObject refreshJson = JSONParser.loginMemberWithRefreshToken(oldRefreshToken, memberId);
                            Log.i(LOG_TAG, "New JSON received ... " + (refreshJson != null));
                            if (refreshJson != null) {
                                if (refreshJson.has("error")) {
                                    errorMessage = refreshJson.getString("error_description");
                                    return Fields.FLAG_ERROR_REFRESH_TOKEN;
                                } else {
                                    Log.i(LOG_TAG, "Member Pref with refresh Token Saved ... " + MemberPreference.saveMember(mContext, refreshJson.toString()));
                                    // Again Calling the Album Timeline Json for getting all albums.
                                    memberId = String.valueOf(MemberPreference.getMemberId(mContext));
                                    accessToken = MemberPreference.getAccessToken(mContext);

                                    // It at 0-index = All Albums, 1-index = Albums created by me, 2-index = Albums Shared with me
                                    if (ALBUM_FILTER.equals(mContext.getString(R.string.string_profile_album_created_by_me))) {
                                        json = JSONParser.getProfileAlbumTimeline(memberId, accessToken, nextItems, 1);
                                    } else if (ALBUM_FILTER.equals(mContext.getString(R.string.string_profile_album_shared_with_me))) {
                                        json = JSONParser.getProfileAlbumTimeline(memberId, accessToken, nextItems, 2);
                                    } else {
                                        json = JSONParser.getProfileAlbumTimeline(memberId, accessToken, nextItems, 0);
                                    }

                                    if (json != null) {
                                        Log.i(LOG_TAG, "Result Album Timeline : " + json);
                                        if (json.has("error")) {
                                            return Fields.FLAG_ERROR_REFRESH_TOKEN;
                                        } else if (json.getString("result").equalsIgnoreCase("success")) {
                                            // This is a static field on JSONParser, so every
                                            // successful page overwrites it for everything that
                                            // reads it.
                                            JSONParser.ALBUM_MED_IMAGE_URL = json.getString("url");
                                            recentJsonArray = json.getJSONArray("data");
                                            // A missing or null limit becomes 0, and then any
                                            // non-empty page keeps loading true.
                                            limit = json.isNull("limit") ? 0 : json.getInt("limit");
                                            return Fields.FLAG_SUCCESS;
                                        }
                                    } else {
                                        return Fields.FLAG_ERROR_REFRESH_TOKEN;
                                    }
                                }
                            } else {
                                return Fields.FLAG_ERROR_REFRESH_TOKEN;
                            }
                        } else {
                            errorMessage = json.getString("error_description");
                            return Fields.FLAG_ERROR_OTHER;
                        }
                    } else if (json.getString("result").equalsIgnoreCase("success")) {
                        JSONParser.ALBUM_MED_IMAGE_URL = json.getString("url");
                        recentJsonArray = json.getJSONArray("data");
                        limit = json.isNull("limit") ? 0 : json.getInt("limit");
                        return Fields.FLAG_SUCCESS;
                    }
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "JSON Error : " + e.getLocalizedMessage());
            }
            // The result codes are 1 for a page read (onPostExecute parses it) and -1 for an auth
            // failure, which logs the member out. Everything else gives 0: a null response, a
            // result other than success, or a JSON error.
            return Fields.FLAG_ERROR_OTHER;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }

            if (mProgressBarBottom != null) {
                mProgressBarBottom.setVisibility(View.GONE);
            }

            if (integer == Fields.FLAG_SUCCESS) {
                parseJson(recentJsonArray);
                if (albumArrayList.size() > 0) {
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
            } else {
                // Code -1 clears all member preferences and, while the fragment still has its
                // activity, closes it and opens the login screen.
                if (integer == Fields.FLAG_ERROR_REFRESH_TOKEN) {
                    // Clear the Preference.
                    MemberPreference.clearPreference(mContext);
                    // Return to the Login Page.
                    if (getActivity() != null) {
                        getActivity().finish();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } else {
                    // A failed page clears loading, so a later scroll asks again. The error
                    // replaces the list only when no album is shown.
                    loading = false;
                    ((TextView) mEmptyView.findViewById(R.id.no_data_found_second_text)).setText(errorMessage);
                    if (albumArrayList.size() == 0) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                    mNoInternetView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The first page shows the central progress bar, and later pages show the bottom one.
            if (albumArrayList.size() == 0) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBarBottom.setVisibility(View.VISIBLE);
            }
        }
    }

}
