/*
 * Callback that receives a task's result string and an integer value.
 */
package com.obdaren.helper;

public interface ApiResponse {

	public void apiResponseProcessing(String result, int flag);

}
