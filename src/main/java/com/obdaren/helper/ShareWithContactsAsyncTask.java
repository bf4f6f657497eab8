/*
 * Sends selected contacts for an album to the server while a progress dialog blocks the screen.
 * The dialog is shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
 * doInBackground posts the contacts. On an access_denied error it trades the stored refresh token
 * for a new member record, saves it, reads the token back and posts once more. The result string
 * ("success", "access_denied" or "error") goes to the ApiResponse callback with 1 as its int.
 */
package com.obdaren.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.obdaren.model.Photo;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareWithContactsAsyncTask extends AsyncTask<Void, Void, String> {

	private Activity context;
	private String accessToken;
	private JSONObject json;
	private int memberId, albumId;
	private ApiResponse objIBaseApi;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute; each run of the task creates its
	 * own.
	 */
	private ProgressDialog mProgressDialog;
	private JsonObject contactJson;

	// AsyncTask for send selected contact detail to server
	public ShareWithContactsAsyncTask(Activity context,
			ApiResponse objIBaseApi, int id, int albumId, JsonObject contactJson) {

		this.context = context;
		// Get member details from preference
		this.memberId = MemberPreference.getMemberId(context);
		this.accessToken = MemberPreference.getAccessToken(context);
		this.objIBaseApi = objIBaseApi;
		this.albumId = albumId;
		this.contactJson = contactJson;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Progressbar initialization
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("Sharing with Contacts...");
		// Not cancelable, so it stays until onPostExecute dismisses it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	@Override
	protected String doInBackground(Void... params) {

		json = JSONParser.shareAlbumWithContact(accessToken, memberId, albumId,
				contactJson);

		if (json != null) {
			Gson gson = new Gson();
			Photo objPhoto = gson
					.fromJson(json.toString(), Photo.class);

			Log.i("Daily Studio", "First Json : " + objPhoto);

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
					// A null refresh reply, or one rejected with access_denied, returns at once
					// without a second post.
					if (jsonObj == null)
						return "access_denied";

					if (jsonObj.optString("error").equalsIgnoreCase(
							"access_denied"))
						return "access_denied";

					// Save member in preference
					Log.i("Daily Studio",
							"Member Pref with refresh Token Saved ... "
									+ MemberPreference.saveMember(context,
											jsonObj.toString()));

					// Refresh the access token
					accessToken = MemberPreference.getAccessToken(context);

					// The second and last attempt; a further access_denied is returned instead of
					// triggering another refresh.
					json = JSONParser.shareAlbumWithContact(accessToken,
							memberId, albumId, contactJson);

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

		// Dismissed before the callback, so the dialog is already closed when the callback runs.
		mProgressDialog.dismiss();

		// The int is 1 whatever the outcome; only the result string tells the outcomes apart.
		objIBaseApi.apiResponseProcessing(result, 1);
	}
}
