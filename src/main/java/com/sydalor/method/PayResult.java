/*
 * Splits a payment result string at semicolons and pulls each known key's braced value into the
 * three public fields; keys not present stay null.
 */
package com.sydalor.method;

/**
 * 支付宝返回结果：resultStatus={..};memo={..};result={..}
 */
public class PayResult {
	public String resultStatus;
	public String memo;
	public String result;

	public PayResult(String rawResult) {
		for (String param : rawResult.split(";")) {
			// resultStatus is tested before result because both start with result; reversed,
			// resultStatus would land in result, cut at the wrong offset.
			if (param.startsWith("resultStatus")) {
				resultStatus = getValue(param, "resultStatus");
			} else if (param.startsWith("memo")) {
				memo = getValue(param, "memo");
			} else if (param.startsWith("result")) {
				result = getValue(param, "result");
			}
		}
	}

	// 去掉 key={ 和末尾的 }
	private String getValue(String param, String key) {
		String prefix = key + "={";
		return param.substring(prefix.length(), param.lastIndexOf("}"));
	}
}
