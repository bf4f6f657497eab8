/*
 * Returns true whenever the system reports an active network, without checking that the network
 * reaches anything.
 */
package com.obdaren.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnection
{
	public static boolean checkConnection(Context context)
	{
		final ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo net = manager.getActiveNetworkInfo();
		
		return (net != null);
	}
}
