/*
 * Removes a photo from the member's cart on a background thread, with one retry after refreshing
 * the access token. doInBackground calls removeCartItem. When the reply's error is
 * "access_denied", it logs in with the stored refresh token, saves the returned member record, and
 * calls removeCartItem again with the newly stored token. Each path ends in "success",
 * "access_denied" or "error", which onPostExecute passes to the ApiResponse callback together with
 * the constructor's position.
 */
package com.obdaren.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveCartItemAsyncTask extends AsyncTask<Void, Void, String> {

	private Context context;
	private String accessToken;
	private JSONObject json;
	private int memberId, photoId, position;
	private ApiResponse objIBaseApi;

	// AsyncTask for remove photo from cart
	public RemoveCartItemAsyncTask(Context context, ApiResponse objIBaseApi,
			int id, int photoId, int position) {
		this.context = context;

		this.memberId = id;
		this.photoId = photoId;
		// Captured once; the retry below does not update this field but reads preferences
		// directly.
		this.accessToken = MemberPreference.getAccessToken(context);
		this.objIBaseApi = objIBaseApi;
		this.position = position;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected String doInBackground(Void... params) {

		json = JSONParser.removeCartItem(accessToken, memberId, photoId);

		if (json != null) {
			Log.i("Daily Studio", "First Json : " + json.toString());

			// optString gives "" for a missing "result", so a reply with only "error" reaches the
			// access_denied check. getString throws when "error" is absent too, which ends in
			// "error".
			try {
				// Result = Success
				if (json.optString("result").equalsIgnoreCase(
						"success")) {
					return "success";
				}
				// Access Denied
				else if (json.getString("error").equalsIgnoreCase(
						"access_denied")) {
					JSONObject jsonObj = JSONParser
							.loginMemberWithRefreshToken(
									MemberPreference
											.getRefreshToken(context), Integer
											.toString(memberId));
					// A null refresh reply, or one that is itself access_denied, returns here
					// before any second removal.
					if (jsonObj == null)
						return "access_denied";

					if (jsonObj.optString("error").equalsIgnoreCase(
							"access_denied"))
						return "access_denied";

					// Save member in preference
					Log.i("Daily Studio", "Member Pref with refresh Token Saved ... "
							+ MemberPreference.saveMember(context,
									jsonObj.toString()));
					// Reads the token saved just above, so saveMember has to run first.
					json = JSONParser.removeCartItem(
							MemberPreference.getAccessToken(context), memberId,
							photoId);

					if (json != null) {
						Log.i("Daily Studio", "Second Json : " + json.toString());
						// The second reply is judged like the first, but a further access_denied
						// is returned instead of refreshing again, so there is at most one retry.
						if (json.optString("result").equalsIgnoreCase(
								"success")) {
							return "success";
						} else if (json.getString("error")
								.equalsIgnoreCase("access_denied")) {
							return "access_denied";
						} else
							return "error";
					} else
						return "error";
				}
				// Error
				else
					return "error";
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

		objIBaseApi.apiResponseProcessing(result, position);
	}

}
