/*
 * Downloads the country list on the constructing thread and reports it through GetCountryList.
 * getAllCountries fetches the JSON, and only when "result" is "success" does it parse the "data"
 * array into tmpArrayList, keyed by country id. fetchCountries then passes that same map to the
 * callback with FLAG_SUCCESS or FLAG_ERROR_OTHER. The network call runs inside the constructor, so
 * the caller's thread does the work.
 */
package com.obdaren.helper;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.obdaren.model.Countries;
import com.obdaren.parser.JSONParser;
import com.obdaren.variable.Fields;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllCountry {

	private Context mContext;
	private JSONObject countryObj;
	private GetCountryList objIBaseApi;
	/**
	 * Filled by parseCountries and handed to the callback on both outcomes; on failure it is
	 * empty.
	 */
	SparseArray<Countries> tmpArrayList = new SparseArray<Countries>();

	// Gets the countries from the server and reports them to the callback
	public GetAllCountry(Context context, GetCountryList objIBaseApi) {
		this.mContext = context;
		this.objIBaseApi = objIBaseApi;

		fetchCountries();
	}

	private void addCountry(final JSONObject countryJson, SparseArray<Countries> countries) {
		Gson gson = new Gson();
		Countries objCountryList = gson.fromJson(countryJson.toString(),
				Countries.class);
		// Keyed by id, so when two entries share an id only the later one stays.
		countries.put(objCountryList.getId(), objCountryList);

	}

	private void parseCountries(final JSONArray countryObj) {
		try {

			final int NUMBER_OF_COUNTRIES = countryObj.length();
			if (NUMBER_OF_COUNTRIES > 0) {

				for (int i = 0; i < NUMBER_OF_COUNTRIES; i++) {
					final JSONObject countryJson = countryObj.getJSONObject(i);
					addCountry(countryJson, tmpArrayList);
				}
			}
		} catch (JSONException je) {

			// A bad element ends the loop here without rethrowing. getAllCountries still sets
			// FLAG_SUCCESS, and the countries read so far are reported.
			Log.i("Daily Studio", "JSON Exception " + je.getLocalizedMessage());
		}
	}

	public int getAllCountries() {
		int flag = Fields.FLAG_ERROR_OTHER;

		countryObj = JSONParser.getCountries();
		try {
			if (countryObj != null) {
				Log.i("Daily Studio", "Result : " + countryObj.toString());
				// getString throws when "result" is missing; the catch below then leaves the flag
				// at FLAG_ERROR_OTHER.
				if (countryObj.getString("result").equalsIgnoreCase(
						"success")) {

					parseCountries(countryObj.getJSONArray("data"));

					flag = Fields.FLAG_SUCCESS;
				}

			}
		} catch (Exception e) {
			Log.i("Daily Studio", "Exception " + e.getLocalizedMessage());
		}
		return flag;
	}

	public void fetchCountries() {
		int result = getAllCountries();

		if (result == Fields.FLAG_SUCCESS) {
			objIBaseApi.getCountryApiResponseProcessing(tmpArrayList, Fields.FLAG_SUCCESS);

		} else {
			objIBaseApi.getCountryApiResponseProcessing(tmpArrayList, Fields.FLAG_ERROR_OTHER);
		}
	}

}
