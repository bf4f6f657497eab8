/*
 * Loads the member's shared-album notifications into a swipeable list and lets the user delete
 * them. Each connected run of executeTask clears the list and starts a NotificationTask, which
 * fetches on a background thread, refreshes the access token and retries once when access is
 * denied, and fills the list from the response. Swiping a row left opens a confirmation dialog; a
 * confirmed delete runs RemoveNotificationAsyncTask, and on success reloads the list and lowers
 * the count shown by NotificationActivity. A failed token refresh clears the stored member data
 * and opens the login screen.
 */
package com.obdaren.fragments.notification;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdaren.R;
import com.obdaren.activities.LoginActivity;
import com.obdaren.activities.NotificationActivity;
import com.obdaren.adapter.ShareNotificationAdapter;
import com.obdaren.app.AppLog;
import com.obdaren.helper.ApiResponse;
import com.obdaren.helper.RemoveNotificationAsyncTask;
import com.obdaren.model.SharedNotification;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.InternetConnection;
import com.obdaren.variable.Fields;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareNotificationFragment extends Fragment {

    public View mNoInternetView = null;
	/**
	 * Static, so it refers to the empty-state view of whichever instance last ran bindView.
	 */
	public static View mEmptyView = null;
	
	public 	ProgressBar mProgressBar,		
						mProgressBarBottom;
    private RecyclerView 	mRecyclerView;
	private	RecyclerView.Adapter<ShareNotificationAdapter.ViewHolder> mAdapter;
	private LinearLayoutManager mLayoutManager;
	
	/**
	 * Cleared at the start of every connected executeTask and refilled by the task; the adapter
	 * and the swipe handler both index into it.
	 */
	private ArrayList<SharedNotification> sharedAlbumNotificationList = new ArrayList<SharedNotification>();
	
	Context mContext;

	private int nextItems = 0;
    private int limit;

	private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 1;
    int firstVisibleItem, visibleItemCount, totalItemCount;
		
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// Inflating with a null root means no layout parameters are generated for the root view
		// from a parent.
		View view = inflater.inflate(R.layout.fragment_notification, null);
		mContext = getActivity().getApplicationContext();
		
        bindView(view);
        
        executeTask();
		
		return view;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button closes the hosting activity; the item is still passed on to the
		// superclass.
		if (android.R.id.home == item.getItemId()) {
			getActivity().finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void bindView(View view){
		
		mRecyclerView = (RecyclerView) view.findViewById(R.id.notification_recycler_view);
		mLayoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(mLayoutManager);
		
		mProgressBar = (ProgressBar)view.findViewById(R.id.notification_progressbar);
		mProgressBarBottom = (ProgressBar)view.findViewById(R.id.notification_progressbar_bottom);
		mEmptyView = view.findViewById(R.id.no_data_found_layout);
		TextView noDataFound = (TextView) view.findViewById(R.id.no_data_found_second_text);


		
		noDataFound.setText(R.string.string_no_notifications);
		noDataFound.setTextSize(22);
		mEmptyView.setVisibility(View.GONE);
		
		mNoInternetView = view.findViewById(R.id.no_internet_connection_layout);
		View refreshButton = view.findViewById(R.id.button_no_internet_connection_refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	
                executeTask();

            }
        });
	    
		// The adapter reads sharedAlbumNotificationList directly, so changes made by executeTask
		// and the task appear after a notify call.
		mAdapter = new ShareNotificationAdapter(getActivity(),sharedAlbumNotificationList);
		mRecyclerView.setAdapter(mAdapter);


		// Swiping an item asks for confirmation before deleting the notification
		ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
			// Returning false declines every move; with zero drag directions only left swipes
			// reach this callback.
			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				return false;
			}
			@Override
			public void onSwiped(final RecyclerView.ViewHolder viewHolder, int i) {

				// The swiped row stays swiped away while this dialog is open; a successful delete
				// reloads the list, and cancel restores the row.
				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.alert_dialog_view);
				TextView textView = (TextView) dialog.findViewById (R.id.album_photo_detail_dialog_message);
				textView.setText(R.string.delete_notification_warrning_string);

				final Button deleteButton = (Button) dialog.findViewById(R.id.delete_button);
				deleteButton.setEnabled(true);
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A disabled button ignores further taps, so repeated taps cannot send
						// more delete requests for the same notification while the first is
						// pending.
						deleteButton.setEnabled(false);
					// The notification id is taken from sharedAlbumNotificationList at the swiped
					// holder's current adapter position when delete is tapped.
					new RemoveNotificationAsyncTask(getActivity() ,
												new ApiResponse() {
													@Override
													public void apiResponseProcessing(String response, int responseCode) {
														AppLog.showLogI("Daily Studio", "response : " + response);
														// Only the exact string "success" counts; any other
														// response leaves the dialog open with a toast.
														if (response.equals("success")){
															// When connected, executeTask clears the list and
															// fetches it again, which also drops the swiped row
															// from view.
															executeTask();
															// The badge text is parsed as an int and lowered by
															// one, floored at zero: "3" becomes "2", while "0"
															// stays "0".
															int cNumber = Integer.parseInt(NotificationActivity.notiCount.getText().toString());
															if (cNumber > 0)
																cNumber--;
															NotificationActivity.notiCount.setText(""+cNumber);
															NotificationActivity.updateShareNotificationCount();
															dialog.dismiss();
														}else {
															Toast toast = Toast.makeText(getActivity(),
																	"Try again", Toast.LENGTH_SHORT);
															toast.setGravity(Gravity.CENTER, 0, 0);
															toast.show();
														}
													}
												},sharedAlbumNotificationList.get(viewHolder.getAdapterPosition()).getShareNotificationId())
												.execute();
					}
				});

				Button cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Rebinding the swiped position and calling clearView bring the row back
						// into place before the dialog closes.
						mRecyclerView.getAdapter().notifyItemChanged(viewHolder.getAdapterPosition());
						clearView(mRecyclerView,viewHolder);
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		};
		ItemTouchHelper touchHelper = new ItemTouchHelper(itemTouchHelperCallback);
		touchHelper.attachToRecyclerView(mRecyclerView);
	}
	
	/**
	 * Clearing and notifying before the fetch means each connected run replaces the rows instead
	 * of appending. onPreExecute then runs on an empty list and shows the full spinner. Without a
	 * connection the current rows stay and the no-internet panel is shown.
	 */
	private void executeTask(){		
		boolean connected = InternetConnection.checkConnection(mContext);
		if (connected) {
			sharedAlbumNotificationList.clear();
			mAdapter.notifyDataSetChanged();
			mNoInternetView.setVisibility(View.GONE);
			new NotificationTask().execute();
		} else {
			mNoInternetView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Result codes: 1 means read (onPostExecute parses it), possibly empty. -1 means the user is
	 * logged out. 0 means only the spinners are hidden.
	 */
	private class NotificationTask extends AsyncTask<Void, Void, Integer>{
		JSONObject json;
		String errorMessage = "Something went wrong, Try Again.";
		/**
		 * Credentials are read from preferences when the task is constructed, on the UI thread.
		 */
		final int memberId = MemberPreference.getMemberId(mContext);
		final String accessToken = MemberPreference.getAccessToken(mContext);
		JSONObject data;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(sharedAlbumNotificationList.size() > 0){
				mProgressBarBottom.setVisibility(View.VISIBLE);
			}else{
				mProgressBar.setVisibility(View.VISIBLE);				
			}
		}
		/**
		 * Success stores the data object; access_denied triggers one refresh and retry, and any
		 * failure there gives the refresh-token code. A null first response, other errors or a
		 * JSONException give the general code. The shared-album request takes the token before the
		 * member id.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			Integer responseCode = Fields.FLAG_ERROR_OTHER;
			
			Log.i("Daily Studio", "Member Id : "+ memberId);
			json = JSONParser.getSharedAlbumNotificatoin(accessToken,memberId,nextItems);
			
			if(json != null){
				Log.i("Daily Studio", "First json : " +json.toString());
				try {
					if(json.has("error") && json.getString("error").equalsIgnoreCase("access_denied")){			
						// Access token rejected: refresh it and retry once
						final String refreshToken = MemberPreference.getRefreshToken(mContext);
						errorMessage = mContext.getString(R.string.string_error_unauthorized_request);
						
						JSONObject clientJson = JSONParser.loginMemberWithRefreshToken(refreshToken , Integer.toString(memberId));
						
						if(clientJson != null){
							Log.i("Daily Studio", "new Refresh Token Json received");
							
							if(clientJson.has("error")){
								errorMessage = clientJson.getString("error_description");
								responseCode = Fields.FLAG_ERROR_REFRESH_TOKEN;
							}
							else{
								Log.i("Daily Studio","Member Pref with refresh Token Saved ... "+MemberPreference.saveMember(mContext, clientJson.toString()));								
								// The token is read again after saveMember stored the refresh
								// response, rather than reusing the accessToken field captured
								// before the refresh.
								json = JSONParser.getSharedAlbumNotificatoin(MemberPreference.getAccessToken(mContext),memberId,nextItems);

								if(json != null){
									Log.i("Daily Studio", "Second Json : " +json);
									if(json.has("error")){	
										return Fields.FLAG_ERROR_REFRESH_TOKEN;
									}
									else{
										// A retry response with no "result" key throws here and
										// ends as the general error code, not a refresh failure.
										if(json.getString("result").equalsIgnoreCase("success")){
											data = json.getJSONObject("data");
											return Fields.FLAG_SUCCESS;
										}
									}
								}
								responseCode = Fields.FLAG_ERROR_REFRESH_TOKEN;
							}
						}
						else{
							responseCode = Fields.FLAG_ERROR_REFRESH_TOKEN;
						}
					}
					
					else if(json.has("result") && json.getString("result").equalsIgnoreCase("success")){
						data = json.getJSONObject("data");						
						
						return Fields.FLAG_SUCCESS;
					}
					
				} catch (JSONException e) {
					Log.e("Daily Studio", "JSON Exception : " + e.getLocalizedMessage());
					responseCode = Fields.FLAG_ERROR_OTHER;
				}				
			}

			return responseCode;
		
		}
		@Override
		protected void onPostExecute(Integer responseCode) {
			super.onPostExecute(responseCode);
			// Both spinners are hidden for every code; the general error changes nothing else, so
			// the list stays empty after executeTask cleared it.
			mProgressBar.setVisibility(View.GONE);
			mProgressBarBottom.setVisibility(View.GONE);
			
			if (responseCode == Fields.FLAG_SUCCESS){
				parseJson(data);
				Log.i("Daily Studio", "notifications : " + sharedAlbumNotificationList.size());
				if(sharedAlbumNotificationList.size() > 0){
					mEmptyView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
				}else{
					mEmptyView.setVisibility(View.VISIBLE);
				}				
			}
			else if(responseCode == Fields.FLAG_ERROR_REFRESH_TOKEN){
				MemberPreference.clearPreference(mContext);
				// getActivity is null once the fragment has been detached; then only the stored
				// member data is cleared.
				if (getActivity() != null) {
					getActivity().finish();
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		}
		
		private void parseJson(JSONObject jsonData){
			try {				
				// A missing "share_notification" array throws and is only printed, leaving the
				// list empty, so onPostExecute shows the empty view. Example: an array of 4
				// objects yields 4 rows.
				JSONArray jRequests = jsonData.getJSONArray("share_notification");
				JSONObject jRequest;
				final int len = jRequests.length();
				
				if(len > 0 ){					
					for(int i=0; i< len; i++){
						jRequest = jRequests.getJSONObject(i);
						addNotification(jRequest, sharedAlbumNotificationList);
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		private void addNotification(JSONObject jResult, ArrayList<SharedNotification> notificationList){
			Gson gson = new Gson();
			// Each object is turned back into text and bound to a SharedNotification by Gson
			// before being added.
			SharedNotification notification = gson.fromJson(jResult.toString(), SharedNotification.class);
			notificationList.add(notification);
		}		
		
	}
}
