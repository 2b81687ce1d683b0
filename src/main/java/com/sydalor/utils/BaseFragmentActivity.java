/*
 * Gives fragment-hosting screens the same ActivityCollector bookkeeping as BaseActivity: added in
 * onCreate and removed in onDestroy, so finishAll closes them too.
 */
package com.sydalor.utils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 带Fragment界面的基类：同BaseActivity一样登记到ActivityCollector
 */
public class BaseFragmentActivity extends FragmentActivity {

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
