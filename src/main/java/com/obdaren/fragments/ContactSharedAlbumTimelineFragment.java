/*
 * Shows a contact's shared albums in a scrolling list, seeded from a JSON page handed in as an
 * argument and then extended page by page from the server. An AsyncTask fetches each page in the
 * background, and onPostExecute appends it to the list on the main thread. Three fields coordinate
 * paging: mNextItems is the offset to request next, mLoading is the gate that stops duplicate
 * requests, and mPreviousTotal is the item count the gate waits to exceed. Pull to refresh, and
 * onResume when the static update flag is set, both reset those values and reload from zero. A
 * refused access token is renewed once; if that fails, stored login data is cleared and the login
 * screen opens.
 */
package com.obdaren.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class ContactSharedAlbumTimelineFragment extends Fragment {

	/**
	 * The adapter holds this same list instance, so each clear() or add here must be followed by
	 * notifyDataSetChanged() before the RecyclerView is touched again.
	 */
	private ArrayList<Album> mAlbumArrayList = new ArrayList<Album>();
	private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
	private Context mContext;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ProgressBar mProgressBar;
	private ProgressBar mProgressBarBottom;
	private View mEmptyView = null;
	private View mNoInternetView = null;
	private RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;

	/**
	 * These are snapshots of the layout state, rewritten on every onScrolled call and used only in
	 * its load-more check.
	 */
	int mVisibleItemCount;
	int mTotalItemCount;
	int mFirstVisibleItem;

	/**
	 * This is the offset sent with each request. parseJson adds each non-empty page's length to
	 * it, and a reload sets it back to 0.
	 */
	private int mNextItems = 0;
	/**
	 * This is the adapter item count recorded when the paging gate last reopened. The gate stays
	 * shut until the count grows past it.
	 */
	private int mPreviousTotal = 0;
	/**
	 * While true, scrolling never starts a request. It starts true so that the first scroll only
	 * records the item count.
	 */
	private boolean mLoading = true;
	private int mVisibleThreshold = 1 ; //the number of items when you want new items to load before the user reached the end of the list.
	// It is 1 mean new items load when the left is only 1.
	private int mLimit;
	/**
	 * This is read from the arguments. On API 12 and newer a missing value becomes an empty
	 * string; on older versions it stays null.
	 */
	private String contactMemberId;

	/**
	 * The first page travels as raw JSON text. onCreateView parses it, so no request is needed
	 * before the list can show.
	 */
	public static ContactSharedAlbumTimelineFragment newInstance(String sharedAlbum, String contactMemberId) {
		ContactSharedAlbumTimelineFragment fragment = new ContactSharedAlbumTimelineFragment();
		Bundle params = new Bundle();
		params.putString("shared_album", sharedAlbum);
		params.putString("contact_member_id", contactMemberId);
		fragment.setArguments(params);
		return fragment;
	}

	public ContactSharedAlbumTimelineFragment() {	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_album_timeline, container, false);
		// The application context is used for preferences, connectivity checks and the layout
		// manager, so none of them holds on to the activity.
		mContext = getActivity().getApplicationContext();
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.album_timeline_progressbar);
		mProgressBarBottom = (ProgressBar) rootView.findViewById(R.id.album_timeline_progressbar_bottom);
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.album_timeline_swipe_refresh_layout);
		mRecyclerView = (RecyclerView)rootView.findViewById(R.id.album_timeline_recyclerview);
		/**
		 * Reload the timeline from the start when the user pulls to refresh.
		 */

		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The offset and the recorded total are reset before the list is emptied, so the
				// next request asks for items from 0 and the scroll gate can reopen at small
				// counts.
				mNextItems = 0;
				mPreviousTotal = 0;
				mAlbumArrayList.clear();
				mAdapter.notifyDataSetChanged();
				executeTask();
			}
		});
		/**
		 * Setting the refresh holo colors.
		 */
		mSwipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
				R.color.holo_orange_light, R.color.holo_red_light);
		/**
		 * Add Empty View
		 */

		mEmptyView = rootView.findViewById(R.id.no_data_found_layout);
		mEmptyView.setVisibility(View.GONE);

		/**
		 * Now Below line of code will come when no connectivity is available in mobile
		 */
		mNoInternetView = rootView.findViewById(R.id.no_internet_connection_layout);
		mNoInternetView.setVisibility(View.GONE);
		// Retrying keeps the current offset, so the same page that failed for lack of connection
		// is requested again.
		mNoInternetView.findViewById(R.id.button_no_internet_connection_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				executeTask();
			}
		});

		/**
		 * Init Layout Manager and setting to recyclerview
		 */
		mLayoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(mLayoutManager);

		/**
		 * Init Adapter and setting to recyclerview
		 */
		mAdapter = new AlbumTimelineAdapter(getActivity(),mAlbumArrayList);
		mRecyclerView.setAdapter(mAdapter);

		/**
		 * Load with Shared albums
		 */
		Bundle bundle = getArguments();
		if (bundle != null) {
			JSONArray albumArray = null;
			try {
				// When the argument is missing, albumArray stays null and parseJson ignores it, so
				// the empty view shows.
				if (bundle.getString("shared_album") != null)
					albumArray = new JSONArray(bundle.getString("shared_album"));
				// Bundle.getString with a default value exists only from API 12 (HONEYCOMB_MR1),
				// which is why this check is here.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
					contactMemberId = bundle.getString("contact_member_id", "");
				else
					contactMemberId = bundle.getString("contact_member_id");
				AppLog.showLogI("Daily Studio","album array: "+albumArray);
				// Parsing the argument page moves mNextItems past it. For example, 10 albums here
				// make the first server request start at offset 10.
				parseJson(albumArray);
			} catch (JSONException e) {
				AppLog.showLogI("Daily Studio", "Error to Convert JSON Album : "	+ e.getLocalizedMessage());
			}
		}
		if (mAlbumArrayList.size()>0) {
			mEmptyView.setVisibility(View.INVISIBLE);
			mNoInternetView.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			/**
			 * Update new records to adapter.
			 */
			mAdapter.notifyDataSetChanged();

		} else {
			mEmptyView.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
			mSwipeRefreshLayout.setVisibility(View.GONE);
		}

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				try {
					/**
					 * for Disable Pull to refresh layout, when list is scrolling.
					 */
					if (mLayoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
						mSwipeRefreshLayout.setEnabled(false);
					} else {
						mSwipeRefreshLayout.setEnabled(true);
						/**
						 * Stop the list from scrolling when the user drags it while the pull to refresh
						 * layout is still refreshing.
						 */
						if(mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING && mSwipeRefreshLayout.isRefreshing())
						{
							// Stopping the drag keeps the list from moving while a refresh is
							// about to replace its contents.
							mRecyclerView.stopScroll();
						}

					}

				} catch (Exception e) {
					AppLog.showLogE("Daily Studio","Scroll Error : " + e.getLocalizedMessage());
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int scrollX, int scrollY) {
				super.onScrolled(recyclerView, scrollX, scrollY);

				try {
					mVisibleItemCount = mRecyclerView.getChildCount();
					mTotalItemCount = mLayoutManager.getItemCount();
					mFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

					// Loading is true when : total feels items retrieve & updated
					// Update the total record items to local variable
					if (mLoading && (mTotalItemCount > mPreviousTotal)) {
						mLoading = false;
						mPreviousTotal = mTotalItemCount;
					}

					// If Loading is not true and scroll reaches to last visible Item
					// then load more data
					if (!mLoading && ((mTotalItemCount - mVisibleItemCount) <= (mFirstVisibleItem + mVisibleThreshold))) {
						// Loading is True
						mLoading = true;
						// set loading is true when data is loading
						AppLog.showLogI("Daily Studio", "loading true");
						// The request fires when the last rows are within the threshold of the
						// screen. For example, with a total of 20, 5 children and first visible
						// position 14: 20 - 5 = 15 <= 14 + 1, so the next page loads.
						executeTask();
					}
				} catch (Exception e) {
					AppLog.showLogE("Daily Studio","Scroll Error : " + e.getLocalizedMessage());
				}
			}
		});

		return rootView;
	}

	/**
	 * Timeline AsyncTask to fetch data from server.
	 */

	private class AlbumTimelineTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * These initializers run when the task is constructed on the main thread. getString needs
		 * the fragment to be attached at that moment.
		 */
		String errorMessage = getString(R.string.string_something_went_wrong);
		String accessToken = MemberPreference.getAccessToken(mContext);
		String currentMemberId = Integer.toString(MemberPreference.getMemberId(mContext));
		// The page read in doInBackground. onPostExecute adds it to the list on the main thread.
		JSONArray page;
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// mNextItems is read when the request is made, so a reset done before execute()
				// takes effect.
				JSONObject jsonObject = JSONParser.getUserScrollSharedAlbumTimeline(accessToken, currentMemberId, contactMemberId, mNextItems);
				if (jsonObject != null) {
					AppLog.showLogI("Daily Studio","Result Album Timeline : " + jsonObject);

					if (jsonObject.has("error")) {
						// Only access_denied triggers a token renewal. Any other error keeps its
						// error_description as the message and falls through to FLAG_ERROR_OTHER.
						if (jsonObject.getString("error").equals("access_denied")) {
							errorMessage = mContext.getString(R.string.string_error_unauthorized_request);

							String refreshToken = MemberPreference.getRefreshToken(mContext);
							AppLog.showLogI("Daily Studio", "Requesting again with Refresh Token");
							JSONObject refreshTokenObject = JSONParser.loginMemberWithRefreshToken(refreshToken,	String.valueOf(MemberPreference.getMemberId(mContext)));

							AppLog.showLogI("Daily Studio", "New JSON ... " + (refreshTokenObject != null));
							// A missing reply from the renewal call is handled the same way as a
							// refused renewal, which leads to logout.
							if (refreshTokenObject == null)
								return Fields.FLAG_ERROR_REFRESH_TOKEN;

							if (refreshTokenObject.has("error")) {
								errorMessage = refreshTokenObject.getString("error_description");
								return Fields.FLAG_ERROR_REFRESH_TOKEN;
							} else {
								// The renewal reply is stored as the member record, and the access
								// token is then read back from it for the retry.
								boolean isPrefSaved = MemberPreference.saveMember(mContext,	refreshTokenObject.toString());
								AppLog.showLogI("Daily Studio", "Member Pref with refresh Token Saved ... "	+ isPrefSaved);

								accessToken = MemberPreference.getAccessToken(mContext);

								// There is exactly one retry. An error in this reply also leads to
								// logout, not a second renewal.
								JSONObject jsonObjectTokenRefresh = JSONParser.getUserScrollSharedAlbumTimeline(accessToken, currentMemberId, contactMemberId, mNextItems);
								if (jsonObjectTokenRefresh != null) {
									AppLog.showLogI("Daily Studio","Result Album Timeline : " + jsonObjectTokenRefresh);
									if (jsonObjectTokenRefresh.has("error"))
										return Fields.FLAG_ERROR_REFRESH_TOKEN;
									else {
										// A result other than success drops out to
										// FLAG_ERROR_OTHER with the generic message.
										if (jsonObjectTokenRefresh.getString("result").equalsIgnoreCase("success")) {
											// This static base URL is shared with every reader of
											// JSONParser and is overwritten by each successful
											// reply.
											JSONParser.ALBUM_MED_IMAGE_URL = jsonObjectTokenRefresh.getString("url");
											JSONObject jsonObjectData = jsonObjectTokenRefresh.getJSONObject("data");
											JSONArray albumArray = jsonObjectData.getJSONArray("shared_album");
											// A missing limit becomes 0, and then any non-empty
											// page counts as full in parseJson.
											mLimit = jsonObjectData.isNull("limit") ? 0 : jsonObjectData.getInt("limit");
											page = albumArray;
											return Fields.FLAG_SUCCESS;
										}
									}
								} else {
									return Fields.FLAG_ERROR_REFRESH_TOKEN;
								}
							}
						} else
						{
							errorMessage = jsonObject.getString("error_description");
						}
					} else {
						// This is the same success path as the retry above, applied to the first
						// reply.
						if (jsonObject.getString("result").equalsIgnoreCase("success")) {
							JSONParser.ALBUM_MED_IMAGE_URL = jsonObject.getString("url");
							JSONObject jsonObjectData = jsonObject.getJSONObject("data");
							JSONArray albumArray = jsonObjectData.getJSONArray("shared_album");
							mLimit = jsonObjectData.isNull("limit") ? 0 : jsonObjectData.getInt("limit");
							page = albumArray;
							return Fields.FLAG_SUCCESS;
						}
					}
				}
			} catch (JSONException e) {
				AppLog.showLogE("Daily Studio", "JSON Error : "	+ e.getLocalizedMessage());
			}
			// This return is reached for a null reply, a non-success result, errors other than
			// access_denied and any JSON exception.
			return Fields.FLAG_ERROR_OTHER;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (mProgressBar != null)
				mProgressBar.setVisibility(View.GONE);

			if (mProgressBarBottom != null)
				mProgressBarBottom.setVisibility(View.GONE);

			/**
			 * Stop refresh recycler view
			 */
			if (mSwipeRefreshLayout.isRefreshing()) {
				mSwipeRefreshLayout.setRefreshing(false);
			}

			// The page is appended here, on the main thread, because the list is owned by the
			// adapter.
			if(result == Fields.FLAG_SUCCESS)
			{
				parseJson(page);
				if (mAlbumArrayList.size() > 0) {
					mEmptyView.setVisibility(View.INVISIBLE);
					mNoInternetView.setVisibility(View.GONE);
					mRecyclerView.setVisibility(View.VISIBLE);
					mSwipeRefreshLayout.setVisibility(View.VISIBLE);
					mAdapter.notifyDataSetChanged();
				} else {
					mEmptyView.setVisibility(View.VISIBLE);
					mRecyclerView.setVisibility(View.INVISIBLE);
					mSwipeRefreshLayout.setVisibility(View.GONE);
				}
			}  else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
				// A failed renewal wipes the stored member before returning to login, so the next
				// start asks for credentials again.
				MemberPreference.clearPreference(mContext);
				// A fragment left before the reply has no activity to finish or start from.
				if (getActivity() != null) {
					getActivity().finish();
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			} else {
				((TextView) mEmptyView.findViewById(R.id.no_data_found_second_text)).setText(errorMessage);
				// On other failures the error text goes into the empty view while the current rows
				// stay where they are.
				mEmptyView.setVisibility(View.VISIBLE);
				mNoInternetView.setVisibility(View.GONE);
			}



		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The first load shows the centre spinner unless the swipe spinner is already showing;
			// later pages use the bottom spinner.
			if (mAlbumArrayList.size() == 0) {
				if (!mSwipeRefreshLayout.isRefreshing())
					mProgressBar.setVisibility(View.VISIBLE);
			} else {
				mProgressBarBottom.setVisibility(View.VISIBLE);
			}

		}
	}


	/**
	 * Checks connectivity before starting AlbumTimelineTask. Offline, it shows the full-screen
	 * notice only if there is nothing to show, otherwise it keeps the rows.
	 */
	private void executeTask() {

		if (InternetConnection.checkConnection(mContext)) {

			if (mSwipeRefreshLayout.isRefreshing())
			{
				// The list is emptied only here; resetting the offset is up to the callers, as the
				// refresh listener does.
				mAlbumArrayList.clear();
			}

			mNoInternetView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);

			// Paging waits until this request's page is added, so no second request asks for the
			// same offset meanwhile.
			mLoading = true;
			/**
			 * Album timeline AsyncTask to loadData from server.
			 */
			new AlbumTimelineTask().execute();

		} else {

			AppLog.showLogI("Daily Studio", "no internet");

			// With no rows, the offline screen replaces everything. With rows, the gate is
			// reopened so that the next scroll tries again.
			if (mAlbumArrayList.size() == 0) {
				mNoInternetView.setVisibility(View.VISIBLE);
				mProgressBarBottom.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.GONE);
				mSwipeRefreshLayout.setVisibility(View.GONE);
			} else {
                /**
                 * incase of internet fail again while loading at that time set loading to false to perform next time
                 */
				mLoading = false;
			}

			// The spinner has to be stopped here because no task will run to stop it in
			// onPostExecute.
			if (mSwipeRefreshLayout.isRefreshing())
				mSwipeRefreshLayout.setRefreshing(false);

		}
	}

	/**
	 * Parsing JSON data
	 * @param timelineArray the shared albums to add to the list
	 */
	private void parseJson(JSONArray timelineArray) {
		try {
			// A null or empty page leaves mNextItems and mLoading unchanged and adds nothing.
			if (timelineArray != null) {
				int lenArray = timelineArray.length();
				if (lenArray > 0) {
					/**
					 * Adding Feed to next item
					 */
					mNextItems += lenArray;
					// A page of at least mLimit items leaves the gate shut until the scroll check
					// sees the count grow. For example, 10 items with a limit of 10 gives true,
					// while 4 items with a limit of 10 gives false and reopens the gate at once.
					mLoading = (lenArray >= mLimit);
					AppLog.showLogI("Daily Studio","loading : "	+ mLoading + " : nextItem: " + lenArray);
					for (int jIndex = 0; jIndex < lenArray; jIndex++) {
						JSONObject JAlbumObject = timelineArray	.getJSONObject(jIndex);
						addAlbum(JAlbumObject, mAlbumArrayList);

					}
				}

			}
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}

	private void addAlbum(JSONObject JAlbumObject, ArrayList<Album> mAlbumList) {
		// Each element is turned back into text and mapped onto Album by Gson field names. A JSON
		// element that is not an object throws, and the catch in parseJson logs it.
		Gson gson = new Gson();
		Album model = gson.fromJson(JAlbumObject.toString(), Album.class);
		mAlbumList.add(model);
	}



	@Override
	public void onResume() {
		super.onResume();

		// The reload clears this static flag afterwards, so one setting triggers one reload.
		if (ObdaRen.isAlbumUpdated == true) {
			/**
			 * Reload the album timeline
			 */
			mNextItems = 0;
			mPreviousTotal = 0;
			mAlbumArrayList.clear();
			// The reset order matches the refresh listener: the offset and baseline are cleared,
			// then the rows, then a fresh request is sent.
			mAdapter.notifyDataSetChanged();
			executeTask();
			ObdaRen.isAlbumUpdated = false;
		}
	}
}
