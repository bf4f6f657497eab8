/*
 * Deletes a notification on a background thread and refreshes the access token once if the server
 * answers access_denied. It checks for an "error" key before it looks at "result", so a reply that
 * carries both takes the error path. The member id and token come from preferences at
 * construction. Only a "success" result reaches the ApiResponse callback, always with 1 as its
 * int. "error" and "access_denied" end without a callback.
 */
package com.obdaren.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obdaren.app.AppLog;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveNotificationAsyncTask extends AsyncTask<Void, Void, String> {

	private Context context;
	private String accessToken;
	private JSONObject json;
	private int memberId, notificationId;
	private ApiResponse objIBaseApi;

	// AsyncTask for delete a notification
	public RemoveNotificationAsyncTask(Context context,
			ApiResponse objIBaseApi, int notificationId) {
		AppLog.showLogI("Daily Studio", "notification id : " + notificationId);
		this.context = context;

		this.accessToken = MemberPreference.getAccessToken(context);
		// Used only for the refresh login; the delete call sends just the token and the
		// notification id.
		this.memberId = MemberPreference.getMemberId(context);
		this.objIBaseApi = objIBaseApi;
		this.notificationId = notificationId;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {

		json = JSONParser.deleteNotification(accessToken, notificationId);

		if (json != null) {
			Log.i("Daily Studio", "First Json : " + json.toString());

			try {
				// Error returned
				if (json.has("error")) {
					// Access Denied
					if (json.getString("error").equalsIgnoreCase(
							"access_denied")) {
						JSONObject jsonObj = JSONParser
								.loginMemberWithRefreshToken(MemberPreference
										.getRefreshToken(context), Integer
										.toString(memberId));
						if (jsonObj == null)
							return "access_denied";

						if (jsonObj.optString("error")
								.equalsIgnoreCase("access_denied"))
							return "access_denied";

						// Save member in preference
						Log.i("Daily Studio",
								"Member Pref with refresh Token Saved ... "
										+ MemberPreference.saveMember(context,
												jsonObj.toString()));

						// Read again after saveMember so the retry uses the new token.
						accessToken = MemberPreference.getAccessToken(context);
						json = JSONParser.deleteNotification(accessToken,
								notificationId);

						if (json != null) {
							Log.i("Daily Studio",
									"Second Json : " + json.toString());
							// A second access_denied is returned as is; no further refresh is
							// attempted.
							if (json.has("error")) {
								if (json.getString("error")
										.equalsIgnoreCase(
												"access_denied")) {
									return "access_denied";

								} else {
									return "error";
								}
							} else {
								if (json.has("result")) {
									if (json.getString("result")
											.equalsIgnoreCase("success")) {
										return "success";
									} else if (json.getString("result")
											.equalsIgnoreCase("success")) {
										return "error";
									} else {
										return "error";
									}
								} else {
									return "error";
								}

							}
						} else {
							return "error";
						}
					} else {
						return "error";
					}
				}
				// No error, check the result
				else {
					// A reply with neither "error" nor "result" ends as "error".
					if (json.has("result")) {
						if (json.getString("result").equalsIgnoreCase(
								"success")) {
							return "success";
						} else if (json.getString("result")
								.equalsIgnoreCase("error")) {
							return "error";
						} else {
							return "error";
						}
					} else {
						return "error";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return "error";
			}
		} else
			return "error";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Failed deletes produce no callback at all.
		if (result.equals("success")) {
			objIBaseApi.apiResponseProcessing(result, 1);
		}

	}
}
