/*
 * Checks the server for a newer build and, on request, downloads it and hands it to the system
 * installer. checkUpdate shows an optional loader, runs UpDataMainExamineTask and builds two
 * handlers; the task's reply code becomes a message on mCheckUpdateHandler, which opens a notice
 * or plain dialog and stores apkUrl. Choosing to update opens the progress dialog and starts
 * downloadApkThread, which writes into the cache directory and reports through mDownloadHandler,
 * whose finish message passes the file to installAPk. The download thread and the handlers share
 * progress, saveFileName and cancelUpdate.
 */
package com.sydalor.method;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.UpDataData;
import com.sydalor.global.SydalorApp;
import com.sydalor.utils.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

// 升级管理
public class UpdateManager {

	/**
	 * When false the check is silent: the loader is not shown and up-to-date replies (-13 and -17)
	 * produce no dialog.
	 */
	private boolean isShow;

	private boolean cancelUpdate;

	private Context mContext;

	private Dialog downloadDialog;

	private ProgressBar mProgress;

	/**
	 * Created in checkUpdate and dismissed when a result dialog replaces it or the request fails.
	 */
	private ProgressDialogLoader loader;

	private static final int DOWN_UPDATE = 1;

	private static final int DOWNLOAD_FINISH = 2;

	/**
	 * Whole-number percentage set by the download thread and drawn by mDownloadHandler on
	 * DOWN_UPDATE.
	 */
	private int progress;
	/**
	 * Target path, set before any bytes are written so the DOWNLOAD_FINISH handler can find the
	 * file.
	 */
	private String saveFileName;

	private String categoryId;
	private String version;
	private String appType;
	private String apkUrl;

	/**
	 * Set only for reply code 202; it turns showOtherDialog's button into one that starts the
	 * download.
	 */
	private boolean isMust;

	private Handler mDownloadHandler;
	private Handler mCheckUpdateHandler;

	public UpdateManager(Context context, boolean isShow) {
		this.mContext = context;
		this.isShow = isShow;
	}

	/**
	 * Expects the main thread: new Handler() needs the caller's Looper, and because execute only
	 * queues the task, its onPostExecute on that same thread cannot run before both handlers below
	 * are assigned.
	 */
	public void checkUpdate()  {
		loader = new ProgressDialogLoader(mContext);
		if (isShow) {
			loader.show();
		}
		// 检查更新
		new UpDataMainExamineTask().execute();

		mCheckUpdateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes come from UpDataMainExamineTask: -13 and -17 mean up to date, -14 an
				// optional update, -15 a required one, -16 another reply and 500 a server error.
				switch (msg.what) {
					case -13:
						if (isShow) {
							showOtherDialog("当前为最新版本！");
						}
						break;
					case -14:
						showNoticeDialog("发现新版本是否更新？");
						// Set after the dialog is built but before either button can be pressed,
						// since clicks are handled later on this same thread.
						apkUrl = msg.obj.toString();
						break;
					case -15:
						isMust = true;
						showOtherDialog("亲，有重大更改必须更新哟！");
						apkUrl = msg.obj.toString();
						break;
					case -16:
						showOtherDialog("其他");
						break;
					case -17:
						if (isShow) {
							showOtherDialog("当前为最新版本！");
						}
						break;
					case 500:
						showOtherDialog("抱歉，服务器异常！");
						break;

					default:
						break;
				}
			}
		};
		initDownloadHandler();
	}

	/**
	 * 获取应用版本
	 */
	private String getAppVersionName() {
		String versionName = "";
		try {
			// versionName所在的包名信息
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
			versionName = pInfo.versionName;
			if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private String getAppVersionCode() {
		// Fallback reported to the server when the package lookup fails.
		String rs = "100";
		try {
			// versionCode所在的包名信息
			PackageManager pManager = mContext.getPackageManager();
			PackageInfo pInfo = pManager.getPackageInfo(mContext.getPackageName(), 0);
			rs = String.valueOf(pInfo.versionCode);
			if (TextUtils.isEmpty(rs)) {
				rs = "100";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * 第一层dialog 有新版本公告，是否更新
	 */
	private void showNoticeDialog(String hint) {
		// 创建LayouInflater对象
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// 把dialog_exit这个xml布局转化成可视view对象
		RelativeLayout dialogLayout = (RelativeLayout) inflater
				.inflate(R.layout.dialog_exit, null);
		// 初始化
		TextView tv_reminderContent = (TextView) dialogLayout
				.findViewById(R.id.textview_exit_content);
		// 设置相关参数
		tv_reminderContent.setText(hint);

		final Dialog optionalDialog = new AlertDialog.Builder(mContext)
				.create();
		optionalDialog.setCancelable(false);
		optionalDialog.show();
		// 为Dialog设置View
		optionalDialog.getWindow().setContentView(dialogLayout);

		// The loader gives way to this dialog; dismissing one that was never shown does nothing.
		loader.dismiss();
		// 初始化
		Button btnCancel = (Button) dialogLayout
				.findViewById(R.id.button_exit_cancel);
		// 设置相关参数
		btnCancel.setText("忽略");
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				optionalDialog.dismiss();
			}
		});

		Button btnOK = (Button) dialogLayout
				.findViewById(R.id.button_exit_ok);
		btnOK.setText("更新");
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				optionalDialog.dismiss();
				showDownloadDialog();
			}
		});
	}

	/**
	 * 提示对话框，必须更新时点击按钮开始下载
	 */
	private void showOtherDialog(String hint) {
		// 创建LayouInflater对象
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// 把dialog_update这个xml布局转化成可视view对象
		RelativeLayout dialogLayout = (RelativeLayout) inflater.inflate(
				R.layout.dialog_update, null);
		// 初始化
		TextView tv_reminderContent = (TextView) dialogLayout
				.findViewById(R.id.textview_updata_dialog_reminder_content);
		// 设置相关参数
		tv_reminderContent.setText(hint);

		final Dialog otherDialog = new AlertDialog.Builder(mContext).create();
		otherDialog.setCancelable(false);
		otherDialog.show();
		// 为Dialog设置View
		otherDialog.getWindow().setContentView(dialogLayout);

		loader.dismiss();
		// 初始化
		Button btnOk = (Button) dialogLayout
				.findViewById(R.id.button_updata_Otherdialog_OK);
		// A required update relabels the only button so pressing it starts the download before
		// this dialog closes; otherwise it just closes.
		if (isMust) {
			btnOk.setText("立即更新");
		} else {
			btnOk.setText("确认");
		}
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMust) {
					showDownloadDialog();
				}
				otherDialog.dismiss();
			}
		});
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		// 给下载对话框增加进度条
		LayoutInflater inflater = LayoutInflater.from(mContext);

		LinearLayout downloadLayout = (LinearLayout) inflater.inflate(
				R.layout.update_progress, null);
		downloadDialog = new AlertDialog.Builder(mContext).create();
		// Not cancelable, so the cancel button is the only way to stop the download from the UI.
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		downloadDialog.getWindow().setContentView(downloadLayout);

		mProgress = (ProgressBar) downloadLayout
				.findViewById(R.id.progress_updata);

		Button btnCancel = (Button) downloadLayout
				.findViewById(R.id.button_updata_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is polled by the download loop after each written chunk, and the
				// partial file is then deleted.
				downloadDialog.dismiss();
				// 设置取消状态
				cancelUpdate = true;
			}
		});
		// Network and file work run off the main thread; UI updates go back through
		// mDownloadHandler.
		new downloadApkThread().start();
	}

	
	private void initDownloadHandler() {
		mDownloadHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_UPDATE:
					mProgress.setProgress(progress);
					break;
				case DOWNLOAD_FINISH:
					// 安装文件
					File apkfile = new File(saveFileName);
					if (apkfile.exists()) {
						installAPk(apkfile);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			// 获取缓存目录
			File parentFile = StorageUtils.getCacheDirectory(mContext);
			if (parentFile != null) {
				try {
					URL url = new URL(apkUrl);

				HttpURLConnection conn =(HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoOutput(false);
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Accept-Encoding", "identity");
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// 获取文件名
				String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
				// Named after the last path segment of apkUrl, so a URL ending in /app-2.apk saves
				// as app-2.apk in the cache directory.
				File ApkFile = new File(parentFile, fileName);

					saveFileName = ApkFile.toString();
					FileOutputStream fos = new FileOutputStream(ApkFile);
					int count = 0;
					byte[] buf = new byte[1024];
					boolean bInstall = false;
					int numread = 0;
					do {
						numread = is.read(buf);
						count += Math.max(numread, 0);
						// Percentage of bytes read so far: 512000 of 2048000 gives 25; the float
						// cast stops integer division from truncating to 0, and an unknown length
						// of -1 yields a negative value.
						progress = (int) ((((float) count / length) * 100));
						// 更新进度
						mDownloadHandler
								.sendEmptyMessage(DOWN_UPDATE);
						// read returns -1 at end of stream, the only way bInstall becomes true; a
						// cancel instead ends the loop through the while condition.
						if (numread <= 0) {
							bInstall = true;
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
					// Only a complete download is passed on for install; a cancelled one is
					// deleted.
					if (bInstall)
						mDownloadHandler
									.sendEmptyMessage(DOWNLOAD_FINISH);
					else
						ApkFile.delete();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 取消下载对话框显示
				downloadDialog.dismiss();
			}
		}

	}

	/**
	 * 获取sd卡根目录路径
	 */
	private String getSDCardDir() {
		// 判断sd卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			// 获取根目录
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/**
	 * 安装应用
	 * 
	 * @param apkFile
	 *            新版本应用文件路径
	 */
	private void installAPk(File apkFile) {
		Intent intent = new Intent("android.intent.action.VIEW");
		try {
			// chmod 644 共享apk文件读权限
			String[] command = {"chmod", "644", apkFile.toString()};
			// Makes the file readable by other users so the installer, running in another process,
			// can read it from this app's cache directory; a failure is ignored.
			ProcessBuilder builder = new ProcessBuilder(command);
			builder.start();
		} catch (IOException e) {
		}
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		// NEW_TASK lets the activity start from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	public class UpDataMainExamineTask extends AsyncTask<String, Void, UpDataData> {
		@Override
		protected UpDataData doInBackground(String... params) {
			String result;
			// These fields are filled here on the background thread as a side effect of building
			// the request.
			categoryId = SydalorApp.getInstance().getCategoryId();
			version = getAppVersionCode();
			appType = "Android";
			Map<String, Object> data = new HashMap<>();
			data.put("categoryId", categoryId);
			data.put("version", version);
			data.put("appType", appType);
			data.put("product", "qiming");
			result = RequestUrl.sendData("version/checkVersion2.do", data);
			// A null reply becomes null, which onPostExecute treats as a network failure.
			return result != null ? JsonUtils.getObject(result, UpDataData.class) : null;
		}

		@Override
		protected void onPostExecute(UpDataData result){
			super.onPostExecute(result);
			int c;
			if (result != null){
				c = result.getC();
				String url = result.getUrl();
				Message message = new Message();
				// Reply codes map to handler messages: 200 to -13, 201 to -14 with the URL, 202 to
				// -15 with the URL, 203 to 500, 204 to -16, 205 and 206 to -17; any other code
				// sends nothing.
				if (c == 200) {
					message.what = -13;
					mCheckUpdateHandler.sendMessage(message);
				} else if (c == 201) {
					message.what = -14;
					message.obj = url;
					mCheckUpdateHandler.sendMessage(message);
				} else if (c == 202) {
					message.what = -15;
					message.obj = url;
					mCheckUpdateHandler.sendMessage(message);
				} else if (c == 203) {
					message.what = 500;
					mCheckUpdateHandler.sendMessage(message);
				} else if (c == 204) {
					message .what = -16;
					mCheckUpdateHandler.sendMessage(message);
				} else if (c == 205) {
					message.what = -17;
					mCheckUpdateHandler.sendMessage(message);
				} else if (c == 206) {
					message.what = -17;
					mCheckUpdateHandler.sendMessage(message);
				}
			}else {
				loader.dismiss();
				Toast.makeText(mContext,"网络异常",Toast.LENGTH_SHORT).show();
			}
		}

	}


}
