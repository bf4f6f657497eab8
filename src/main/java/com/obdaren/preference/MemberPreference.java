/*
 * Stores the signed-in member's reply JSON in one SharedPreferences entry and reads fields back
 * from it. saveMember lays each key of a new reply over the stored object and writes the result
 * with commit. Every reader goes through getMemberJSON, which yields null for a missing or
 * unreadable entry. The string getters turn absent or JSON-null fields into "", getMemberId falls
 * back to 0, and getMember maps the whole object to Member with Gson.
 */
package com.obdaren.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdaren.app.AppLog;
import com.obdaren.model.Member;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Keeps the signed-in member as one JSON object (profile fields and tokens, as the login,
 * createMember and refresh replies give them). A new reply is merged into the stored object, so
 * fields it does not repeat (e.g. the uploaded image) are kept.
 */
public class MemberPreference {

    private static final String PREF_NAME = "member_preference";
    private static final String KEY_MEMBER = "member";
    /**
     * A separate preferences file, cleared only by cleatQuantityPreference and not by
     * clearPreference.
     */
    private static final String QUANTITY_PREF_NAME = "quantity_preference";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static JSONObject getMemberJSON(Context context) {
        String member = getPreferences(context).getString(KEY_MEMBER, null);
        if (member == null) {
            return null;
        }
        try {
            return new JSONObject(member);
        } catch (JSONException e) {
            // Unreadable stored text counts as no member, so the next saveMember starts from a
            // fresh object and overwrites it.
            return null;
        }
    }

    public static boolean saveMember(Context context, String memberJson) {
        try {
            JSONObject member = getMemberJSON(context);
            if (member == null) {
                member = new JSONObject();
            }
            // Merge example: stored {"name":"A","image":"x"} plus reply
            // {"name":"B","access_token":"t"} gives {"name":"B","image":"x","access_token":"t"}.
            JSONObject newMember = new JSONObject(memberJson);
            Iterator<String> keys = newMember.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                member.put(key, newMember.get(key));
            }
            // commit writes synchronously and its boolean becomes the result; on a JSON error
            // nothing is written and false is returned.
            return getPreferences(context).edit().putString(KEY_MEMBER, member.toString()).commit();
        } catch (JSONException | NullPointerException e) {
            AppLog.showLogE("MemberPreference", "Error JSON : " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * null when no member is saved.
     */
    public static Member getMember(Context context) {
        JSONObject member = getMemberJSON(context);
        return member == null ? null : new Gson().fromJson(member.toString(), Member.class);
    }

    public static int getMemberId(Context context) {
        JSONObject member = getMemberJSON(context);
        // optInt also gives 0 when the stored object has no id.
        return member == null ? 0 : member.optInt("id");
    }

    /**
     * Never null: the requests cannot send a null form value.
     */
    public static String getAccessToken(Context context) {
        return getString(context, "access_token");
    }

    public static String getRefreshToken(Context context) {
        return getString(context, "refresh_token");
    }

    public static String getMemberName(Context context) {
        return getString(context, "name");
    }

    public static String getMemberImageURL(Context context) {
        return getString(context, "image");
    }

    public static void setImage(Context context, String imageUrl) {
        try {
            // Saves {"image": url} through saveMember, so only the image field changes.
            saveMember(context, new JSONObject().put("image", imageUrl).toString());
        } catch (JSONException e) {
            AppLog.showLogE("MemberPreference", "Error JSON : " + e.getLocalizedMessage());
        }
    }

    public static void clearPreference(Context context) {
        getPreferences(context).edit().clear().commit();
    }

    public static void cleatQuantityPreference(Context context) {
        context.getSharedPreferences(QUANTITY_PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    private static String getString(Context context, String key) {
        JSONObject member = getMemberJSON(context);
        // isNull is true for a missing key and for a JSON null alike, so both give "" rather than
        // the text "null".
        if (member == null || member.isNull(key)) {
            return "";
        }
        // optString turns non-string values into text; a stored number 5 becomes "5".
        return member.optString(key);
    }
}
