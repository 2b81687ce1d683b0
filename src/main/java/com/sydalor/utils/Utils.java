/*
 * Small UI helpers that read screen width and density from a given Context or from the SydalorApp
 * instance, convert dip to pixels, scale images and show short toasts.
 */
package com.sydalor.utils;

import android.content.Context;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sydalor.global.SydalorApp;

/**
 * 屏幕尺寸、单位换算、提示等工具
 */
public class Utils {

	// 题目内嵌图片的加载参数：只缓存，不设占位图
	public static DisplayImageOptions optionsnull = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public static int getScreenWidth() {
		return SydalorApp.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	// 表情图片按屏幕密度放大的倍数
	public static float getPicFaceSize(int size) {
		return size * SydalorApp.getInstance().getDensity();
	}

	// 图片相对480px宽屏幕的缩放比例
	public static float getPicSizeByScreen(int width) {
		// 480 px is the base width, so a 720 px wide image or screen gives a factor of 1.5.
		return width / 480f;
	}

	public static int dip2px(Context context, int dip) {
		// Adding 0.5 before the cast rounds to nearest: 3 dip at density 1.5 is 4.5, which becomes
		// 5, where plain truncation would give 4.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dip2px(int dip) {
		return (int) (dip * SydalorApp.getInstance().getDensity() + 0.5f);
	}

	public static void toast(Context context, String text) {
		// A null Context shows nothing instead of failing.
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
