package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/** Stand-in for the WeChat SDK's API interface (not served by any registry): the members the app calls. */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/**
	 * Takes only PayReq here; the WeChat SDK takes any BaseReq.
	 */
	boolean sendReq(PayReq req);
}
