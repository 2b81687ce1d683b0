package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push SDK (not served by any registry): it keeps the app id, key and
 * account it is given and sends nothing.
 */
public class MiPushClient {
	public static String appId;
	public static String appKey;
	public static String userAccount;

	public static void registerPush(Context context, String appId, String appKey) {
		MiPushClient.appId = appId;
		MiPushClient.appKey = appKey;
	}

	public static void setUserAccount(Context context, String userAccount, String category) {
		MiPushClient.userAccount = userAccount;
	}
}
