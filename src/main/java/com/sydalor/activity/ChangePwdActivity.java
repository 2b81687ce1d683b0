/*
 * Lets a signed-in user change the password: the submit handler checks the new password locally,
 * shows a progress dialog and starts UserMainchangeCustomerPswTask. That task posts the customer
 * id with the old and new passwords and parses the reply into ReturnData. onPostExecute turns the
 * server code into a Message whose what value differs from that code, and the Handler built in the
 * click callback answers it with a toast. On success the new password is written through UserInfo
 * and the screen closes, or, when no preferences are found, the login screen is opened and
 * ActivityCollector.finishAll is called.
 */
package com.sydalor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.method.UserInfo;
import com.sydalor.utils.ActivityCollector;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.ParseJsonUtils;

import java.util.HashMap;
import java.util.Map;

public class ChangePwdActivity extends BaseActivity {

	// 声明原本的密码控件
	private EditText et_original = null;
	// 声明新的密码控件
	private EditText et_news = null;
	// 声明重复新密码的控件
	private EditText et_repeat = null;
	// 实例化返回键
	private ImageButton ib_back;
	// 实例化提交按钮
	private Button alter_submit;
	// 实例化进度条窗口
	private ProgressDialogLoader loader;
	// 实例化登陆页面的intent
	private Intent intent;
	// 消息管理
	private Message message;
	// 消息处理
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepwd);

		/**
		 * 初始化组件
		 */
		initViews();
		/**
		 * 初始化活动
		 */
		initDatas();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		// 实例化原来的密码的控件
		et_original = (EditText) findViewById(R.id.editText_UserMain_passWord_original);
		// 实例化新的密码的控件
		et_news = (EditText) findViewById(R.id.editText_UserMain_passWord_news);
		// 实例化重复新密码的控件
		et_repeat = (EditText) findViewById(R.id.editText_UserMain_passWord_Repeat);
		// 实例化返回键
		ib_back = (ImageButton) findViewById(R.id.imageButton_personal_alter_back);
		// 实例化提交按钮
		alter_submit = (Button) findViewById(R.id.button_personal_alter_submit);
		// 实例化进度条窗口
		loader = new ProgressDialogLoader(this);
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// 返回键点击事件
		ib_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 关闭当前活动
				ChangePwdActivity.this.finish();
			}
		});
		// 点击提交事件
		alter_submit.setOnClickListener(new View.OnClickListener() {
			// Length is counted on the raw text before trimming, while the match check and the
			// value sent use trimmed text; 5 characters gives the length toast, and 6 to 16 go on
			// to the match check. The original password is not checked here and is sent trimmed,
			// as typed.
			public void onClick(View v) {
				// 先判断密码控件内的字符串长度
				if (et_news.getText().length() >= 6 && et_news.getText().length() <= 16) {
					// 再判断两次输入的密码是否一致
					if (et_news.getText().toString().trim().equals(et_repeat.getText().toString().trim())) {
						// 显示进度条窗口
						loader.show();
						// 执行异步处理
						new UserMainchangeCustomerPswTask().execute();
						// 处理异步成功后的数据
						handler = new Handler() {
							// The handler is assigned after execute() is called, yet it is in
							// place before the task's onPostExecute reads it, because that
							// callback runs on the main thread only after this click callback
							// returns. Each submit replaces it with a new instance.
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								// The cases are the what values chosen in onPostExecute, not raw
								// server codes: server 202 arrives as 201, 203 as 500, 201 as -10
								// and 204 as -12, and each of these shows the server message
								// carried in obj.
								switch (msg.what) {

								// A non-null SharedPreferences from UserInfo.getPref decides
								// whether the new password can be stored locally; the value saved
								// is the same trimmed text that was sent.
								case 200:
									// 提示显示成功
									Toast.makeText(ChangePwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();

									// 得到配置文件的储存对象
									SharedPreferences pref = UserInfo.getPref(ChangePwdActivity.this);
									// 有配置文件时保存修改后的密码，否则重新登录
									if (pref != null) {
										// 得到修改后的密码
										String passWord = et_news.getText().toString().trim();
										// 保存密码到配置文件中
										UserInfo.savePassword(ChangePwdActivity.this, passWord);
										// 关闭页面
										ChangePwdActivity.this.finish();
									} else {
										// Without preferences the user has to sign in again, so
										// LoginActivity is started first and
										// ActivityCollector.finishAll is called after it.
										intent = new Intent(ChangePwdActivity.this, LoginActivity.class);
										startActivity(intent);
										ActivityCollector.finishAll();
									}
									break;

								case 201:
									Toast.makeText(ChangePwdActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
									break;

								case 500:
									Toast.makeText(ChangePwdActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
									break;

								case -10:
									Toast.makeText(ChangePwdActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
									break;

								case -12:
									Toast.makeText(ChangePwdActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
									break;

								default:
									break;
								}
							}
						};
					} else {
						// 如果不一致需要提示用户重新输入
						Toast.makeText(ChangePwdActivity.this, "两次输入的密码不同", Toast.LENGTH_SHORT).show();
					}
				} else {
					// 如果不为6-16位数，则需要提示用户
					Toast.makeText(ChangePwdActivity.this, "密码长度为6-16位数", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	// 联网修改密码的异步任务
	public class UserMainchangeCustomerPswTask extends AsyncTask<String, Void, ReturnData> {
		/**
		 * Runs off the main thread and reads the EditText contents directly, with the customer id
		 * taken from SydalorApp. Returns null when RequestUrl.sendData gives no response,
		 * otherwise whatever ParseJsonUtils.parseJson builds.
		 */
		@Override
		protected ReturnData doInBackground(String... params) {
			// 实例化参数map
			Map<String, Object> data = new HashMap<String, Object>();
			// 上传CustomerId
			data.put("customerId", ((SydalorApp) getApplication()).getCustomerId());
			// 上传新密码
			data.put("newpsw", et_news.getText().toString().trim());
			// 上传原来的密码
			data.put("oldpsw", et_original.getText().toString().trim());

			// 将接收到的数据变为字符串
			String result = RequestUrl.sendData("customer/changeCustomerPsw.do",
					data);

			if (result != null) {
				// 解析数据
				return ParseJsonUtils.parseJson(result);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ReturnData result) {
			// A null result, or a code outside 200 to 204, sends no message, so the user sees no
			// toast; the progress dialog is still dismissed at the end in every case.
			super.onPostExecute(result);
			// 根据返回的返回码，和返回的信息显示相对应的Toast
			if (result != null) {
				// 获得服务器的返回码
				int c = result.getC();
				// 获得服务器的返回信息
				String m = result.getM();

				// 实例化消息管理
				message = new Message();

				// 如果返回的返回码等于200
				if (c == 200) {
					// 提示显示成功
					message.what = 200;
					// 发送消息
					handler.sendMessage(message);
				} else if (c == 201) {
					// Only the success branch leaves obj unset, because case 200 shows a fixed
					// text; every other branch must set obj, since the handler calls
					// msg.obj.toString().
					message.what = -10;
					// 获得提示详细信息
					message.obj = m;
					// 发送
					handler.sendMessage(message);
				} else if (c == 202) {
					message.what = 201;
					// 获得提示详细信息
					message.obj = m;
					// 发送
					handler.sendMessage(message);
				} else if (c == 203) {
					message.what = 500;
					// 获得提示详细信息
					message.obj = m;
					// 发送
					handler.sendMessage(message);
				} else if (c == 204) {
					message.what = -12;
					// 提示详细信息
					message.obj = m;
					// 发送
					handler.sendMessage(message);
				}
			}
			// 取消进度提醒窗口
			loader.dismiss();
		}
	}

}
