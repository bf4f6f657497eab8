/*
 * Callback that receives the contacts parsed from the server reply, plus a status flag.
 */
package com.obdaren.helper;

import com.obdaren.model.Contacts;

import java.util.ArrayList;

public interface SendContactApiResponse {

	public void sendContactApiResponseProcessing(
			ArrayList<Contacts> albumDetailList, int flag);

}
