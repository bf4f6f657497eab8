/*
 * Uploads a contacts JSON payload and parses the contacts the server sends back. It is not an
 * AsyncTask: everything runs inside the constructor on the calling thread. sendAllContact makes
 * the request, refreshes the token and retries once on access_denied, and leaves the last reply in
 * the json field. sendContact then reads "data" from that field, so the two must run in this
 * order. Success delivers the parsed list. A rejected refresh clears member data and opens
 * LoginActivity with no callback. Anything else delivers an empty list with FLAG_ERROR_OTHER.
 */
package com.obdaren.helper;

import android.content.Context;
import android.content.Intent;

import com.obdaren.activities.LoginActivity;
import com.obdaren.app.AppLog;
import com.obdaren.model.Contacts;
import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;
import com.obdaren.variable.Fields;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendContactAsyncTask {

	private Context context;
	private String accessToken;
	/**
	 * Holds the latest server reply; sendContact parses its "data" array after sendAllContact
	 * returns.
	 */
	private JSONObject json;
	private int memberId;
	private SendContactApiResponse objIBaseApi;
	private JsonObject contactObj;

	// Sends all contacts to the server and reports the result to the callback
	public SendContactAsyncTask(Context context,
			SendContactApiResponse objIBaseApi, int id, JsonObject contactObj) {

		this.context = context;
		this.memberId = id;
		this.accessToken = MemberPreference.getAccessToken(context);
		this.objIBaseApi = objIBaseApi;
		this.contactObj = contactObj;

		sendContact();
	}

	private void jsonAddToList(final JSONObject contactJson,
			ArrayList<Contacts> contactList) {
		Gson gson = new Gson();
		Contacts objContacts = gson.fromJson(contactJson.toString(),
				Contacts.class);
		contactList.add(objContacts);

	}

	public int sendAllContact() {
		// Default result. Any path that neither sets success nor returns early reports
		// FLAG_ERROR_OTHER, a JSONException included.
		int flag = Fields.FLAG_ERROR_OTHER;

		json = JSONParser.sendAllContacts(contactObj, accessToken, memberId);

		if (json != null) {
			AppLog.showLogI("Daily Studio", "First Json : " + json.toString());

			try {
				// Result = Success
				if (json.optString("result").equalsIgnoreCase(
						"success")) {
					flag = Fields.FLAG_SUCCESS;
				}
				// Access Denied
				else if (json.getString("error").equalsIgnoreCase(
						"access_denied")) {
					JSONObject jsonObj = JSONParser
							.loginMemberWithRefreshToken(
									MemberPreference
											.getRefreshToken(context), Integer
											.toString(memberId));
					// A null refresh reply is a plain error, but a refresh reply with
					// access_denied becomes FLAG_ERROR_REFRESH_TOKEN.
					if (jsonObj == null)
						return flag;

					if (jsonObj.optString("error").equalsIgnoreCase(
							"access_denied"))
						return Fields.FLAG_ERROR_REFRESH_TOKEN;

					// Save member in preference
					AppLog.showLogI("Daily Studio",
							"Member Pref with refresh Token Saved ... "
									+ MemberPreference.saveMember(context,
											jsonObj.toString()));

					// Uses the token saveMember just stored; the accessToken field keeps its old
					// value.
					json = JSONParser.sendAllContacts(contactObj,
							MemberPreference.getAccessToken(context), memberId);

					if (json != null) {
						AppLog.showLogI("Daily Studio",
								"Second Json : " + json.toString());
						if (json.optString("result").equalsIgnoreCase(
								"success")) {
							flag = Fields.FLAG_SUCCESS;
						} else if (json.getString("error")
								.equalsIgnoreCase("access_denied")) {
							// A second access_denied is handled like a rejected refresh. Any other
							// failed second reply falls through to FLAG_ERROR_OTHER.
							return Fields.FLAG_ERROR_REFRESH_TOKEN;
						}
					} else
						return flag;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	public void sendContact() {
		int result = sendAllContact();
		// Built on every path, so the error callback gets an empty list, not null.
		ArrayList<Contacts> tmoContactList = new ArrayList<Contacts>();
		if (result == Fields.FLAG_SUCCESS) {
			// Parse the response
			try {
				// Get the contact array
				final JSONArray contactArray = json.getJSONArray("data");
				AppLog.showLogI("Daily Studio", contactArray.toString());
				final int NUMBER_OF_CONTACTS = contactArray.length();

				// Check if it has elements
				if (NUMBER_OF_CONTACTS > 0) {
					// A malformed element stops this loop; the catch keeps the contacts already
					// added.
					for (int i = 0; i < NUMBER_OF_CONTACTS; i++) {
						final JSONObject contactJson = contactArray.getJSONObject(i);
						jsonAddToList(contactJson, tmoContactList);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Also reached after the catch, so a reply with no "data" still gives FLAG_SUCCESS
			// with an empty list.
			objIBaseApi.sendContactApiResponseProcessing(tmoContactList, Fields.FLAG_SUCCESS);
		} else if (result == Fields.FLAG_ERROR_REFRESH_TOKEN) {
			// Member data is cleared before LoginActivity starts; this path calls no callback.
			MemberPreference.clearPreference(context);

			context.startActivity(new Intent(context, LoginActivity.class));
		} else {
			objIBaseApi.sendContactApiResponseProcessing(tmoContactList, Fields.FLAG_ERROR_OTHER);
		}
	}

}
