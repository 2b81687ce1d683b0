/*
 * Adds each screen to ActivityCollector after the platform's onCreate and removes it after
 * onDestroy, so finishAll reaches every live subclass.
 */
package com.sydalor.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * 所有普通界面的基类：登记到ActivityCollector，退出登录时一起关闭
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
