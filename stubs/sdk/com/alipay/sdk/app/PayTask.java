package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (not served by any registry). It pays nothing: every
 * payment answers unpaid (resultStatus 6001, cancelled) unless a test's own call sets another
 * status with {@link #setResultStatus(String)}.
 */
public class PayTask {
	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** For tests only: the status the next payments answer with, e.g. "9000". */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	/**
	 * Returns at once; Alipay's pay blocks during payment.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		String memo = "9000".equals(resultStatus) ? "" : "用户中途取消";
		String result = "9000".equals(resultStatus) ? orderInfo + "&success=\"true\"" : "";
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
