/*
 * Trades a refresh token for a new member record and saves it. Returns -3 after saving, -1 when
 * the reply contains an "error" key, and -5 when no reply comes back.
 */
package com.obdaren.helper;

import android.content.Context;
import android.util.Log;

import com.obdaren.parser.JSONParser;
import com.obdaren.preference.MemberPreference;

import org.json.JSONObject;

public class GetNewRefreshToken {

	public static int getNewRefreshToken(Context context,
			String memberId, String refreshToken) {

		int flag = 0;

		JSONObject jsonObj = JSONParser
				.loginMemberWithRefreshToken(refreshToken, memberId);
		if (jsonObj != null) {
			if (jsonObj.has("error")) {
				flag = -1;

			} else {
				Log.i("Daily Studio",
						"Member Pref with refresh Token Saved ... "
								+ MemberPreference.saveMember(context,
										jsonObj.toString()));
				flag = -3;

			}
		} else {
			flag = -5;
		}

		return flag;

	}

}
