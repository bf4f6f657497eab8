/*
 * Loads the member's request notifications from the server and shows them in a list. onCreateView
 * binds the views and starts a NotificationTask at once, and the no-internet refresh button starts
 * another. Each task fetches on a background thread, refreshes the access token and retries once
 * when access is denied, and on success appends the parsed rows to notificationList, which the
 * adapter reads. A failed token refresh clears the stored member data and sends the user to the
 * login screen.
 */
package com.obdaren.fragments.notification;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.obdaren.adapter.RequestNotificationAdapter;
import com.obdaren.model.Notification;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.utils.InternetConnection;
import com.obdaren.variable.Fields;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestNotificationFragment extends Fragment {

    public View mNoInternetView = null;
    
    public 	ProgressBar mProgressBar,		
						mProgressBarBottom;
	/**
	 * Static, so it refers to the empty-state view of whichever instance last ran bindView.
	 */
	public static View mEmptyView = null;

    private RecyclerView 	mRecyclerView;
	private	RecyclerView.Adapter<RequestNotificationAdapter.ViewHolder> mAdapter;
	private LinearLayoutManager mLayoutManager;
	
	/**
	 * Only the task adds to this list and nothing here clears it, so each successful run appends
	 * to the rows already shown.
	 */
	private ArrayList<Notification> notificationList = new ArrayList<Notification>();
	
	private Context mContext;

	/**
	 * Starts at 0 and is passed unchanged to every notification request.
	 */
	private int nextItems = 0;
	private int limit;

	private int previousTotal = 0;
	private boolean loading = true;
	private int visibleThreshold = 1;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_notification, container, false);
		mContext = getActivity().getApplicationContext();
		
	    bindView(view);
        
        // The first fetch starts as soon as the views are bound; executeTask uses mNoInternetView
        // and mEmptyView, so bindView must run first.
        executeTask();
        		
		return view;
	}

	private void bindView(View view){
		mRecyclerView = (RecyclerView) view.findViewById(R.id.notification_recycler_view);
		mLayoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(mLayoutManager);
		
		mProgressBar = (ProgressBar)view.findViewById(R.id.notification_progressbar);
		mProgressBarBottom = (ProgressBar)view.findViewById(R.id.notification_progressbar_bottom);
		mEmptyView = view.findViewById(R.id.no_data_found_layout);
		TextView noDataFound = (TextView) view.findViewById(R.id.no_data_found_second_text);
        noDataFound.setText(R.string.string_no_album_request);
		noDataFound.setTextSize(22);
		
		// The empty view stays hidden until a successful response yields no rows.
		mEmptyView.setVisibility(View.GONE);
		
		mNoInternetView = view.findViewById(R.id.no_internet_connection_layout);
		View refreshButton = view.findViewById(R.id.button_no_internet_connection_refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                executeTask();
            }
        });
	    
		// The adapter shares notificationList with the task, whose onPostExecute adds the new
		// rows and then calls notifyDataSetChanged.
		mAdapter = new RequestNotificationAdapter(getActivity(),notificationList);
		mRecyclerView.setAdapter(mAdapter);
		
		
	}

	/**
	 * A task starts only when a connection is found; otherwise the no-internet panel is shown in
	 * place of the list.
	 */
	private void executeTask(){
		
		boolean connected = InternetConnection.checkConnection(mContext);
		if (connected) {
			mNoInternetView.setVisibility(View.GONE);
			new NotificationTask().execute();
		} else {
			mNoInternetView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Result codes: 1 means the data was read (onPostExecute parses it), though the list may still
	 * be empty. -1 means the session could not be recovered, so the user is logged out. 0 means no
	 * response or unreadable JSON, and only the spinners are hidden.
	 */
	private class NotificationTask extends AsyncTask<Void, Void, Integer>{
		JSONObject json;
		String errorMessage = "Something went wrong, Try Again.";
		/**
		 * Both credentials are read from preferences when the task is constructed, on the UI
		 * thread, so the first request uses the token stored at that moment.
		 */
		final int memberId = MemberPreference.getMemberId(mContext);
		final String accessToken = MemberPreference.getAccessToken(mContext);
		JSONObject data;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// An existing list gets the small bottom spinner; an empty one gets the full spinner.
			if(notificationList.size() > 0){
				mProgressBarBottom.setVisibility(View.VISIBLE);
			}else{
				mProgressBar.setVisibility(View.VISIBLE);				
			}
		}
		/**
		 * Returns success only when a response has result "success", storing its data object for
		 * onPostExecute. A null first response, an error other than access_denied, or any
		 * JSONException ends with the general error code. After access_denied, a null refresh
		 * response, a refresh error, or a retry that fails or lacks success all give the
		 * refresh-token code.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			Integer responseCode = Fields.FLAG_ERROR_OTHER;
			
			Log.i("Daily Studio", "Member Id : "+ memberId);
			json = JSONParser.getNotification(memberId,accessToken,nextItems);
			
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
									
								// The token is read again from preferences after saveMember stored
								// the refresh response, rather than reusing the accessToken field
								// captured before the refresh.
								json = JSONParser.getNotification(memberId,MemberPreference.getAccessToken(mContext),nextItems);
								
								if(json != null){
									Log.i("Daily Studio", "Second Json : " +json);
									if(json.has("error")){	
										return Fields.FLAG_ERROR_REFRESH_TOKEN;
									}
									else{
										// A retry response with no "result" key throws here and is
										// reported as a general error, not a refresh failure.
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
			// Both spinners are hidden for every result code, including the general error, which
			// changes nothing else.
			mProgressBar.setVisibility(View.GONE);
			mProgressBarBottom.setVisibility(View.GONE);
			
			if (responseCode == Fields.FLAG_SUCCESS){
				parseJson(data);
				Log.i("Daily Studio", "notifications : " + notificationList.size());
				if(notificationList.size() > 0){
					mEmptyView.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
				}else{
					mEmptyView.setVisibility(View.VISIBLE);
				}				
			}
			else if(responseCode == Fields.FLAG_ERROR_REFRESH_TOKEN){
				MemberPreference.clearPreference(mContext);
				// getActivity is null once the fragment has left its activity; then only the
				// stored member data is cleared.
				if (getActivity() != null) {
					getActivity().finish();
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		}
		
		private void parseJson(JSONObject jsonData){
			try {				
				// A missing "request_notification" array throws, is only printed, and leaves the
				// list unchanged. Example: with 2 rows shown, an array of 3 objects makes 5 rows.
				JSONArray jRequests = jsonData.getJSONArray("request_notification");
				JSONObject jRequest;
				final int len = jRequests.length();
				
				if(len > 0 ){					
					for(int i=0; i< len; i++){
						jRequest = jRequests.getJSONObject(i);
						addNotification(jRequest, notificationList);
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		private void addNotification(JSONObject jResult, ArrayList<Notification> notificationList){
			Gson gson = new Gson();
			// Each object is turned back into text and bound to a Notification by Gson, then added
			// to the list the adapter displays.
			Notification notification = gson.fromJson(jResult.toString(), Notification.class);		
			notificationList.add(notification);
		}		
		
	}
}
