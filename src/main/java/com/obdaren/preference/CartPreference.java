/*
 * Saves the cart's print selection in its own SharedPreferences file as one JSON string and reads
 * it back. setFilterItemArray builds each photo's media_id object and adds the hard_copy list from
 * CartItemAdapter.getCheckoutDataList. getFilterItemsJSONArray returns the stored array for
 * sending. getFilterItemArray rebuilds the SparseArrays from that array.
 */
package com.obdaren.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.obdaren.adapter.CartItemAdapter;
import com.obdaren.app.AppLog;
import com.obdaren.model.checkout.CartCheckoutData;
import com.obdaren.model.checkout.CartCheckoutItems;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the cart's checkout selection (print quantities per photo and size) as the JSON array that
 * is sent as {"photos": [...]}: one {"media_id":..,"hard_copy":[{"studio_size_id":..,"quantity":..}]}
 * per photo, in ascending media id order.
 */
public class CartPreference {

    private static final String PREF_NAME = "cart_preference";
    private static final String KEY_FILTER_ITEMS = "filter_items";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void clearFilters(Context context) {
        // Clears every key in this file, not only the selection.
        getPreferences(context).edit().clear().apply();
    }

    public static void setFilterItemArray(Context context, SparseArray<CartCheckoutData> items) {
        Gson gson = new Gson();
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < items.size(); i++) {
                CartCheckoutData data = items.valueAt(i);
                // Gson writes only media_id here, because the quantities field is transient.
                JSONObject object = new JSONObject(gson.toJson(data));
                object.put("hard_copy", new JSONArray(gson.toJson(CartItemAdapter.getCheckoutDataList(data.getCartCheckoutItems()))));
                array.put(object);
            }
        } catch (JSONException e) {
            AppLog.showLogE("CartPreference", "Error JSON : " + e.getLocalizedMessage());
        }
        getPreferences(context).edit().putString(KEY_FILTER_ITEMS, array.toString()).apply();
    }

    /**
     * Never null: an empty selection gives an empty array.
     */
    public static JSONArray getFilterItemsJSONArray(Context context) {
        try {
            // Nothing stored gives "[]", and stored text that is not a JSON array also falls back
            // to an empty array.
            return new JSONArray(getPreferences(context).getString(KEY_FILTER_ITEMS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Never null: an empty selection gives an empty SparseArray.
     */
    public static SparseArray<CartCheckoutData> getFilterItemArray(Context context) {
        SparseArray<CartCheckoutData> items = new SparseArray<>();
        JSONArray array = getFilterItemsJSONArray(context);
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                JSONArray hardCopy = object.getJSONArray("hard_copy");
                SparseArray<CartCheckoutItems> sizes = new SparseArray<>();
                for (int j = 0; j < hardCopy.length(); j++) {
                    // Sizes are keyed by studio_size_id, so a repeated id keeps only its last
                    // quantity.
                    int sizeId = hardCopy.getJSONObject(j).getInt("studio_size_id");
                    sizes.put(sizeId, new CartCheckoutItems(sizeId, hardCopy.getJSONObject(j).getInt("quantity")));
                }
                // Photos are keyed by media_id the same way. An entry missing hard_copy or a
                // number stops parsing, and the photos read before it are returned.
                items.put(object.getInt("media_id"), new CartCheckoutData(object.getInt("media_id"), sizes));
            }
        } catch (JSONException e) {
            AppLog.showLogE("CartPreference", "Error JSON : " + e.getLocalizedMessage());
        }
        return items;
    }
}
