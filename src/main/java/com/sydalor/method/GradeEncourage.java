/*
 * Asks the user to rate the app and keeps a count of finished papers in a small properties file.
 * GradeDialog reuses the exit dialog layout with new texts; its OK button opens the app's market
 * page and its cancel button only closes. getGradeNumber and saveGradeNumber share one file in the
 * app's private files directory under the key GradeNumber, and get returns null until a save has
 * succeeded.
 */
package com.sydalor.method;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 评分鼓励：去应用市场评分，并记录完成的试卷数
 */
public class GradeEncourage {

	private static final String FILE_NAME = "grade.properties";

	public void GradeDialog(final Context context) {
		// 把dialog_exit这个xml布局转化成可视view对象
		RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.dialog_exit, null);
		TextView tv_reminderContent = (TextView) dialogLayout
				.findViewById(R.id.textview_exit_content);
		tv_reminderContent.setText("喜欢这个应用吗？去给个好评吧！");

		final Dialog gradeDialog = new AlertDialog.Builder(context).create();
		gradeDialog.show();
		// The custom layout is set only after show(), because an AlertDialog installs its own
		// content when first shown and would overwrite a layout set earlier.
		gradeDialog.getWindow().setContentView(dialogLayout);

		Button btnCancel = (Button) dialogLayout
				.findViewById(R.id.button_exit_cancel);
		btnCancel.setText("以后再说");
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gradeDialog.dismiss();
			}
		});

		Button btnOK = (Button) dialogLayout.findViewById(R.id.button_exit_ok);
		btnOK.setText("去评分");
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gradeDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + context.getPackageName()));
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, "没有找到应用市场", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 还没有保存过时返回null
	public static Properties getGradeNumber(Context context) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (!file.exists()) {
			// Null means nothing was ever saved; a read failure also returns null, so callers
			// cannot tell the two apart.
			return null;
		}
		try {
			FileInputStream fis = new FileInputStream(file);
			Properties pro = new Properties();
			pro.load(fis);
			fis.close();
			return pro;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void saveGradeNumber(Context context, String number) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		try {
			// FileOutputStream truncates the file and the new Properties holds only GradeNumber,
			// so each save replaces the whole file.
			FileOutputStream fos = new FileOutputStream(file);
			Properties pro = new Properties();
			pro.setProperty("GradeNumber", number);
			pro.store(fos, null);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
