/*
 * Wraps one untitled Dialog showing the loading layout on a transparent background, built once
 * here and then shown and hidden repeatedly; both calls check isShowing, so repeated or unmatched
 * calls do nothing.
 */
package com.sydalor.method;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.sydalor.categoryId_1.R;

/**
 * 自定义加载对话框（布局loading）
 */
public class ProgressDialogLoader {

	private Dialog dialog;

	public ProgressDialogLoader(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.loading);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCanceledOnTouchOutside(false);
	}

	// 已在显示时不再重复显示
	public void show() {
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	// 没有显示时什么也不做
	public void dismiss() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
