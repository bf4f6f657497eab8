/*
 * Shows a contact's open albums in a paged RecyclerView. The first page comes as JSON text in the
 * fragment arguments, and later pages are fetched as the user scrolls near the end, pulls to
 * refresh or returns after ObdaRen.isAlbumUpdated is set. executeTask checks connectivity and
 * starts AlbumTimelineTask, which reads the page at offset mNextItems off the main thread. Its
 * onPostExecute hands the page to parseJson, which appends albums to the list the adapter reads.
 * mNextItems, mLimit, mLoading and mPreviousTotal are shared between parseJson, the scroll
 * listener and the refresh paths, and together they decide when the next request fires.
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

/**
 * A fragment representing a list of {@link com.obdaren.model.Album}
 * from a contact's open albums.
 */
public class ContactOpenAlbumTimelineFragment extends Fragment {

	/**
	 * Backing list passed to the adapter; every path clears or appends to this same object in
	 * place and then calls notifyDataSetChanged, so it must not be replaced by a new list.
	 */
	private ArrayList<Album> mAlbumArrayList = new ArrayList<Album>();
	private Context mContext;
	private ProgressBar mProgressBar;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private View mEmptyView = null, mNoInternetView = null;

	// The RecyclerView
	private RecyclerView mRecyclerView;

	// The Layout Manager
	private LinearLayoutManager mLayoutManager;

	// The Adapter
	private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

	/**
	 * mNextItems is the offset sent with the next request and grows by each parsed page length;
	 * mLimit is the page size from the last server reply, 0 until a reply arrives or when the
	 * reply's limit is null.
	 */
	private int mNextItems = 0, mLimit;
	/**
	 * Adapter item count recorded when the scroll listener last cleared mLoading; the flag clears
	 * again only after the count grows past it.
	 */
	private int mPreviousTotal = 0;
	/**
	 * parseJson sets this to true when a page's length is at least mLimit, and executeTask sets it
	 * before each request; the scroll listener requests a page only while it is false.
	 */
	private boolean mLoading = true;
	/**
	 * How many items from the end the first visible position may be before the next page is
	 * requested.
	 */
	private int mVisibleThreshold = 1;
	int mFirstVisibleItem, mVisibleItemCount, mTotalItemCount;

	// Bottom ProgressBar
	private ProgressBar mProgressBarBottom;
	/**
	 * Read from the arguments in onCreateView and sent with every page request, including the
	 * retry after a token refresh.
	 */
	private String contactMemberId;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ContactOpenAlbumTimelineFragment() {
	}

	/**
	 * Gson maps the object's keys onto Album's fields by name; each call appends exactly one
	 * album.
	 */
	private void addAlbum(JSONObject root, ArrayList<Album> albumList) {

		Gson gson = new Gson();
		Album album = gson.fromJson(root.toString(), Album.class);
		albumList.add(album);

	}

	/**
	 * Online, it hides both placeholder views and starts a request; offline, an empty list turns
	 * into the full-screen no-internet view, while a non-empty list stays visible.
	 */
	private void executeTask() {

		if (InternetConnection.checkConnection(mContext)) {
			if (mSwipeRefreshLayout.isRefreshing()) {
				mAlbumArrayList.clear();
			}
			mNoInternetView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
			// Paging waits until this request's page is added, so no second request asks for the
			// same offset meanwhile.
			mLoading = true;
			new AlbumTimelineTask().execute();
		} else {
			AppLog.showLogI("Daily Studio", "no internet");
			if (mAlbumArrayList.size() == 0) {
				mNoInternetView.setVisibility(View.VISIBLE);
				mProgressBarBottom.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.GONE);
				mSwipeRefreshLayout.setVisibility(View.GONE);
			} else {
				// Clearing the flag lets the next scroll near the end call executeTask again, so
				// loading retries once the connection returns.
				mLoading = false;
			}
			// Stops the pull-to-refresh spinner, which would otherwise keep spinning because no
			// task will reach onPostExecute.
			if (mSwipeRefreshLayout.isRefreshing())
				mSwipeRefreshLayout.setRefreshing(false);
		}

	}

	/**
	 * "open_album" carries the first page as JSON array text and "contact_member_id" names the
	 * contact whose albums are requested.
	 */
	public static ContactOpenAlbumTimelineFragment newInstance(String albumStringParam, String contactMemberId) {
		ContactOpenAlbumTimelineFragment fragment = new ContactOpenAlbumTimelineFragment();
		Bundle args = new Bundle();
		args.putString("open_album", albumStringParam);
		args.putString("contact_member_id", contactMemberId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * A null or empty array changes nothing. Otherwise the offset grows before the loop: with
	 * mLimit 10 and a page of 4, mNextItems goes from 20 to 24 and mLoading becomes false, and a
	 * JSONException mid-loop still leaves the offset advanced by the whole page.
	 */
	private void parseJson(JSONArray albumArray) {

		try {
			if (albumArray != null) {
				int length = albumArray.length();
				if (length > 0) {
					mNextItems += length;
					mLoading = length >= mLimit;
					AppLog.showLogI("Daily Studio", "loading : " + mLoading + " : nextItem: " + length);
					for (int i = 0; i < length; i++) {
						addAlbum(albumArray.getJSONObject(i), mAlbumArrayList);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_album_timeline, container, false);
		// The application context is kept for preferences and connectivity checks made from the
		// task after the view exists.
		mContext = getActivity().getApplicationContext();
		mProgressBar = (ProgressBar)rootView.findViewById(R.id.album_timeline_progressbar);
		mProgressBarBottom = (ProgressBar)rootView.findViewById(R.id.album_timeline_progressbar_bottom);

		mSwipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.album_timeline_swipe_refresh_layout);
		mRecyclerView = (RecyclerView)rootView.findViewById(R.id.album_timeline_recyclerview);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh restarts paging from offset 0 and empties the list before the request,
				// so the adapter is notified at once and shows no stale rows meanwhile.
				mNextItems = 0;
				mPreviousTotal = 0;
				mAlbumArrayList.clear();
				mAdapter.notifyDataSetChanged();
				executeTask();
			}
		});

		mSwipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		mEmptyView = rootView.findViewById(R.id.no_data_found_layout);
		mEmptyView.setVisibility(View.GONE);
		mNoInternetView = rootView.findViewById(R.id.no_internet_connection_layout);
		mNoInternetView.setVisibility(View.GONE);
		mNoInternetView.findViewById(R.id.button_no_internet_connection_refresh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						executeTask();
					}
				});

		mLayoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mAdapter = new AlbumTimelineAdapter(getActivity(), mAlbumArrayList);
		mRecyclerView.setAdapter(mAdapter);

		Bundle arg = getArguments();
		if (arg != null) {
			JSONArray albumArray = null;
			try {
				// Without "open_album" the array stays null, parseJson ignores it, and the empty
				// view is shown below.
				if (arg.getString("open_album") != null)
					albumArray = new JSONArray(arg.getString("open_album"));
				// Bundle.getString with a default value exists only from API 12; older devices get
				// null when the key is missing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					contactMemberId =arg.getString("contact_member_id", "");
				} else {
					contactMemberId =arg.getString("contact_member_id");
				}

				AppLog.showLogI("Daily Studio", "album array: " + albumArray);
				// The seed page is parsed before any reply, so mLimit is still 0 and any non-empty
				// seed leaves mLoading true until the scroll listener sees the item count grow.
				parseJson(albumArray);
			} catch (JSONException e) {
				AppLog.showLogI("Daily Studio", "Error to Convert JSON Album : " + e.getLocalizedMessage());
			}

		}

		AppLog.showLogI("Daily Studio", "mAlbumArrayList size " + mAlbumArrayList.size());
		if (mAlbumArrayList.size() > 0) {
			mEmptyView.setVisibility(View.GONE);
			mNoInternetView.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		} else {
			mNoInternetView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
			mSwipeRefreshLayout.setVisibility(View.GONE);
		}

		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				try {
					// Pull-to-refresh is allowed only when the first item is fully visible (or
					// none is), so pulling down mid-list scrolls instead; a drag during a refresh
					// is stopped.
					if (mLayoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
						mSwipeRefreshLayout.setEnabled(false);
					} else {
						mSwipeRefreshLayout.setEnabled(true);
						if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING && mSwipeRefreshLayout.isRefreshing()) {
							mRecyclerView.stopScroll();
						}
					}
				} catch (Exception e) {
					AppLog.showLogE("Daily Studio",
							"Scroll Error : " + e.getLocalizedMessage());
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				try {
					mVisibleItemCount = mRecyclerView.getChildCount();
					mTotalItemCount = mLayoutManager.getItemCount();
					mFirstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

					// mLoading clears once the adapter holds more items than at the last clear,
					// meaning a new page has been added.
					if (mLoading) {
						if (mTotalItemCount > mPreviousTotal) {
							mLoading = false;
							mPreviousTotal = mTotalItemCount;
						}
					}
					// Example: 24 items, 5 attached children, first visible position 18 gives 24 -
					// 5 = 19 <= 18 + 1, so the next page is requested.
					if (!mLoading && (mTotalItemCount - mVisibleItemCount) <= (mFirstVisibleItem + mVisibleThreshold)) {
						mLoading = true;
						AppLog.showLogI("Daily Studio", "loading true");

						executeTask();

					}
				} catch (Exception e) {
					AppLog.showLogE("Daily Studio",
							"Scroll Error : " + e.getLocalizedMessage());
				}
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The global flag makes the list reload from offset 0 on return; clearing it afterwards
		// limits this to one reload per change.
		if (ObdaRen.isAlbumUpdated) {
			mNextItems = 0;
			mPreviousTotal = 0;
			mAlbumArrayList.clear();
			mAdapter.notifyDataSetChanged();
			executeTask();
			ObdaRen.isAlbumUpdated = false;
		}
	}

	/**
	 * Loads the contact's open album timeline.
	 */
	private class AlbumTimelineTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * These initialisers run when executeTask creates the task on the main thread, so the
		 * access token is read then, and getString needs the fragment attached.
		 */
		String errorMessage = getString(R.string.string_something_went_wrong);
		String accessToken = MemberPreference.getAccessToken(mContext);
		String memberId = Integer.toString(MemberPreference
				.getMemberId(mContext));
		// The page read in doInBackground. onPostExecute adds it to the list on the main thread.
		JSONArray page;

		/**
		 * Returns 1 when a page was read, -1 when the session cannot be restored (the user is
		 * sent to login), and 0 for other failures, shown with errorMessage.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			// The offset is read on the background thread, so it is whatever mNextItems holds when
			// the request is built.
			JSONObject result = JSONParser.getUserScrollOpenAlbumTimeline(accessToken,
					contactMemberId, mNextItems);
			try {
				if (result != null) {
					AppLog.showLogI("Daily Studio",
							"Result Album Timeline : " + result);
					if (result.has("error")) {
						// On access_denied it logs in again with the stored refresh token, saves
						// the new member data, re-reads the access token and retries once with the
						// same offset; any failure along this path returns
						// FLAG_ERROR_REFRESH_TOKEN, which sends the user to login.
						if (result.getString("error").equals("access_denied")) {
							errorMessage = mContext.getString(R.string.string_error_unauthorized_request);

							// Request with Refreshed Token
							String refreshToken = MemberPreference
									.getRefreshToken(mContext);
							AppLog.showLogI("Daily Studio",
									"Requesting again with Refresh Token");
							JSONObject rf_result = JSONParser
									.loginMemberWithRefreshToken(refreshToken,
											String.valueOf(MemberPreference
													.getMemberId(mContext)));

							AppLog.showLogI("Daily Studio",
									"New JSON ... " + (rf_result != null));
							if (rf_result != null) {

								if (rf_result.has("error")) {
									errorMessage = rf_result
											.getString("error_description");
									return Fields.FLAG_ERROR_REFRESH_TOKEN;
								} else {
									boolean isSaved = MemberPreference.saveMember(mContext,
											rf_result.toString());

									AppLog.showLogI("Daily Studio",
											"Member Pref with refresh Token Saved ... " + isSaved);
									accessToken = MemberPreference
											.getAccessToken(mContext);

									JSONObject secondTry = JSONParser
											.getUserScrollOpenAlbumTimeline(accessToken,
													contactMemberId, mNextItems);

									if (secondTry != null) {
										AppLog.showLogI("Daily Studio",
												"Result Album Timeline : "
														+ secondTry);
										if (secondTry.has("error")) {

											return Fields.FLAG_ERROR_REFRESH_TOKEN;
										} else {
											if (secondTry
													.getString("result")
													.equalsIgnoreCase("success")) {
												// Each successful reply overwrites this static field
												// on JSONParser.
												JSONParser.ALBUM_MED_IMAGE_URL = secondTry
														.getString("url");
												JSONObject itemData = secondTry
														.getJSONObject("data");

												JSONArray albumArray = itemData
														.getJSONArray("open_album");
												// A null limit becomes 0, so in parseJson any
												// non-empty page counts as full.
												mLimit = itemData.isNull("limit") ? 0 : itemData.getInt("limit");
												// The page is only stored here; parseJson changes
												// the list the adapter reads, so it runs in
												// onPostExecute on the main thread.
												page = albumArray;
												return Fields.FLAG_SUCCESS;

											} else {
												return Fields.FLAG_ERROR_OTHER;
											}
										}
									} else
										return Fields.FLAG_ERROR_REFRESH_TOKEN;
								}
							} else {
								return Fields.FLAG_ERROR_REFRESH_TOKEN;
							}

						} else {
							// Other error codes keep the server's description as the message and
							// fall through to FLAG_ERROR_OTHER at the end of the method.
							errorMessage = result.getString("error_description");
						}
					} else {
						if (result.getString("result").equalsIgnoreCase(
								"success")) {
							JSONParser.ALBUM_MED_IMAGE_URL = result.getString("url");
							JSONObject itemData = result.getJSONObject("data");

							JSONArray albumArray = itemData.getJSONArray("open_album");
							mLimit = itemData.isNull("limit") ? 0 : itemData.getInt("limit");
							page = albumArray;
							return Fields.FLAG_SUCCESS;

						} else {
							return Fields.FLAG_ERROR_OTHER;
						}
					}
				} else {
					return Fields.FLAG_ERROR_OTHER;
				}
			} catch (JSONException e) {
				// A missing key such as "result", "url" or "data" lands here and yields
				// FLAG_ERROR_OTHER with the default message.
				AppLog.showLogE("Daily Studio",
						"JSON Error : " + e.getLocalizedMessage());
			}
			return Fields.FLAG_ERROR_OTHER;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (mProgressBar != null){
				mProgressBar.setVisibility(View.GONE);
			}
			if (mProgressBarBottom != null)
				mProgressBarBottom.setVisibility(View.GONE);
			if (mSwipeRefreshLayout.isRefreshing())
				mSwipeRefreshLayout.setRefreshing(false);

			if (result == Fields.FLAG_SUCCESS) {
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
			} else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
				// Stored member data is cleared before the login screen opens, so the rejected
				// tokens are not reused.
				MemberPreference.clearPreference(mContext);
				// A fragment left before the reply has no activity to finish or start from.
				if (getActivity() != null) {
					getActivity().finish();
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			} else {
				// Other failures show errorMessage in the empty view's second line and leave the
				// list's contents as they were.
				TextView tvSecondText = (TextView)mEmptyView
						.findViewById(R.id.no_data_found_second_text);
				tvSecondText.setText(errorMessage);
				mEmptyView.setVisibility(View.VISIBLE);
				mNoInternetView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first page shows the centre progress bar unless the refresh spinner already
			// shows; later pages show the bottom bar under the list.
			if (mAlbumArrayList.size() == 0) {
				if(!mSwipeRefreshLayout.isRefreshing())
					mProgressBar.setVisibility(View.VISIBLE);
			} else {
				mProgressBarBottom.setVisibility(View.VISIBLE);
			}
		}

	}
}
