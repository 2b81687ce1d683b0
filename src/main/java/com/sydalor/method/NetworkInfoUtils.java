/*
 * Reports whether the device is online: it asks the connectivity service for the active network,
 * and having none counts as offline.
 */
package com.sydalor.method;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检查
 */
public class NetworkInfoUtils {

	// 有已连接的网络时返回true
	public static boolean checkNetState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
