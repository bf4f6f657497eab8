/*
 * Adds a photo to the member's cart on a background thread and retries once if the server denies
 * access. The access token is read from preferences when the task is built. doInBackground calls
 * the cart endpoint. On an "access_denied" error it trades the stored refresh token for a new
 * member record, saves it, reads the token back and repeats the call. Every outcome becomes
 * "success", "access_denied" or "error", and the UI thread passes it to the ApiResponse callback.
 */
package com.obdaren.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundAsyncTask extends AsyncTask<Void, Void, String> {

	private Context context;
	private String accessToken;
	private JSONObject json;
	private int memberId, photoId, position;
	private ApiResponse objIBaseApi;
	private String ownerId;

	// AsyncTask for add photo to cart
	public BackgroundAsyncTask(Context context, ApiResponse objIBaseApi,
			int id, int photoId, int position, String ownerId) {
		this.context = context;

		this.memberId = id;
		this.photoId = photoId;
		// Token captured at construction; it is replaced only inside the refresh branch.
		this.accessToken = MemberPreference.getAccessToken(context);
		this.objIBaseApi = objIBaseApi;
		this.position = position;
		this.ownerId = ownerId;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected String doInBackground(Void... params) {

		json = JSONParser.addToCartPhoto(accessToken, memberId, photoId,
				ownerId);

		if (json != null) {
			Log.i("Daily Studio", "First Json : " + json.toString());

			// optString gives "" for a missing "result", so a reply with only "error" reaches the
			// access_denied check. getString throws JSONException when "error" is absent too, and
			// that path ends in "error".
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
					// Two cases return "access_denied" before any second cart call: a null refresh
					// reply, or a refresh reply that is itself access_denied.
					if (jsonObj == null)
						return "access_denied";

					if (jsonObj.optString("error").equalsIgnoreCase(
							"access_denied"))
						return "access_denied";

					// Must run before the next line, which reads the new token back from
					// preferences rather than from jsonObj.
					MemberPreference.saveMember(context, jsonObj.toString());
					accessToken = MemberPreference.getAccessToken(context);

					json = JSONParser.addToCartPhoto(accessToken, memberId,
							photoId, ownerId);

					if (json != null) {
						Log.i("Daily Studio", "Second Json : " + json.toString());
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

		// position is passed unchanged as the callback's int argument.
		objIBaseApi.apiResponseProcessing(result, position);
	}

}
