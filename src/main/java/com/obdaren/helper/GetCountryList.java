/*
 * Callback that receives parsed countries keyed by id, plus a status flag.
 */
package com.obdaren.helper;

import android.util.SparseArray;

import com.obdaren.model.Countries;

public interface GetCountryList {

	public void getCountryApiResponseProcessing(
			SparseArray<Countries> tmpArrayList, int flag);

}
