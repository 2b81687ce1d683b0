/*
 * Keeps one static list of live activities, filled and emptied by the base activities' lifecycle
 * calls, so finishAll can close every listed screen at once.
 */
package com.sydalor.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录所有打开的界面，finishAll关闭全部
 */
public class ActivityCollector {

	public static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		// 先复制一份：finish可能同步走到onDestroy而修改列表
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// Activities already finishing are left alone.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing here also drops screens whose onDestroy has not run yet; their later remove
		// calls find nothing.
		activities.clear();
	}
}
