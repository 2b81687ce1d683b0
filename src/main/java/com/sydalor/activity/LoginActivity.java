/*
 * Signs a user in from the login form and then loads that user's subject list before it opens
 * MainActivity. login_click checks the trimmed fields and starts LoginRunnable on a worker thread.
 * That thread posts the server's result code as a Message to LoginHandler. On code 200 the handler
 * either sends the user to CityActivity or starts SubjectsDataAsyncTask. The task fetches the
 * subjects, picks the one saved from the last session, and passes the list and its index to
 * MainActivity. The static credentials, request map and message are written by login_click and
 * read by LoginRunnable.
 */
package com.sydalor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.FirstScreenJsonData;
import com.sydalor.data.LoginJsonData;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.method.UserInfo;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.FirstScreenJsonDataUtils;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User login
 */
public class LoginActivity extends BaseActivity{
	public EditText et_userName, et_passWord;
	/**
	 * Set on each login click and read on the worker thread. Being static, they are shared by
	 * every instance of this activity.
	 */
	private static String userName, passWord;
	private static Map<String, Object> data;
	private static Message message;
	/**
	 * Replaced on every login click. LoginRunnable posts its result to whichever handler was set
	 * last.
	 */
	private Handler LoginHandler;
	private Context context;
	private ProgressDialogLoader loader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login);
		
		et_userName = (EditText) findViewById(R.id.editText_userName_login);
		et_passWord = (EditText) findViewById(R.id.editText_passWord_login);
		context = LoginActivity.this;
		// Shown when a request starts and dismissed first in handleMessage, whatever the result
		// code.
		loader = new ProgressDialogLoader(this);
		
		//注册点击监听
		TextView tv_Register = (TextView) findViewById(R.id.button_freeSignup);
		tv_Register.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(intent);
			}
		});
		
		//忘记密码监听
		TextView tv_FindPwd = (TextView) findViewById(R.id.button_register_findpwd);
		tv_FindPwd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();        
		        // ACTION_VIEW with a web URI hands the password-recovery page to whatever app
		        // handles links, usually a browser.
		        intent.setAction("android.intent.action.VIEW");    
		        Uri content_url = Uri.parse("http://www.exam-portal.example/index/step1.do");   
		        intent.setData(content_url);
		        startActivity(intent);
			}
		});
	}

	/**
	* 点击事件
	*/
	public void login_click(View view) {
		// Only the login button is handled, so clicks from any other view do nothing.
		switch (view.getId()) {
		case R.id.button_login:
			// Both fields are trimmed, so input made only of spaces counts as empty and fails the
			// checks below.
			userName = et_userName.getText().toString().trim();
			passWord = et_passWord.getText().toString().trim();
			
			data = new HashMap<String, Object>();
			data.put("userName", userName);
			data.put("passWord", passWord);
			// The category id comes from the application object and is sent to the server with the
			// credentials.
			data.put("categoryId", ((SydalorApp)getApplication()).getCategoryId());
			
			/**
			 * 处理登录结果
			 */
			LoginHandler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					loader.dismiss();
					switch (msg.what) {
					case 200:
						// The city step applies only when the app needs a city and none is stored
						// yet. That case opens CityActivity and breaks before the subject
						// download.
						if (((SydalorApp)getApplication()).hasCity()) {
							if (!UserInfo.hasCityValue(LoginActivity.this)) {
								//城市为空，进行选择城市
								Intent intent = new Intent(LoginActivity.this, CityActivity.class);
								startActivity(intent);
								finish();
								break;
							}
						}
						new SubjectsDataAsyncTask().execute();
						break;
					// Codes 201 to 203 show the server's own message text, taken from msg.obj.
					case 201:
						Toast.makeText(LoginActivity.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
						break;
					case 202:
						Toast.makeText(LoginActivity.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
						break;
					case 203:
						Toast.makeText(LoginActivity.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
						break;
					case 205:
						Intent intentCity = new Intent(LoginActivity.this, CityActivity.class);
						startActivity(intentCity);
						finish();
						break;
					case 400:
						Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			};
			// The handler is set before the request starts, since a quick failure answers at once.
			if (userName.length() != 0 && passWord.length() != 0) {
				loader.show();
				Toast.makeText(this, "正在登录中...", Toast.LENGTH_SHORT).show();
				new Thread(LoginRunnable).start();
			} else if (userName.length() == 0) {
				Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
			} else if (passWord.length() == 0) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 开辟一个线程进行数据传递
	 */
	Runnable LoginRunnable = new Runnable() {
		@Override
		public void run() {
			message = new Message();
			// A null response is treated as a network failure and reported with code 400.
			String result = RequestUrl.sendData("customer/login.do", data);
			if (result != null) {
				ReturnData returnData = ParseJsonUtils.parseJson(result);
				int c = returnData.getC();
				String m = returnData.getM();
				// On 200 the customer id is stored in the application before the message is sent,
				// because SubjectsDataAsyncTask reads it from there.
				if (c == 200) {
					// 登录成功，保存登录信息
					UserInfo.saveLoginInfo(context, userName, passWord);
					
					String resultData = returnData.getData();
					LoginJsonData	loginJsonData = JsonUtils.getObject(resultData, LoginJsonData.class);
					((SydalorApp)getApplication()).setCustomerId(loginJsonData.getCustomerId());
					
					message.what = 200;
					LoginHandler.sendMessage(message);
				} else if (c == 201) {
					message.what = 201;
					message.obj = m;
					LoginHandler.sendMessage(message);
				} else if (c == 202) {
					message.what = 202;
					message.obj = m;
					LoginHandler.sendMessage(message);
				} else if (c == 203) {
					message.what = 203;
					message.obj = m;
					LoginHandler.sendMessage(message);
				} else if (c == 205) {
					message.what = 205;
					message.obj = m;
					LoginHandler.sendMessage(message);
				}
			} else {
				message.what = 400;
				LoginHandler.sendMessage(message);
			}
		}
	};

	private int DisplayWidth() {
		final DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels;
	}

	/**
	 * Downloads the subject list for the signed-in customer and category. A null result from
	 * doInBackground means failure.
	 */
	public class SubjectsDataAsyncTask extends AsyncTask<Object, Object, List<FirstScreenJsonData>> {
		@Override
		protected List<FirstScreenJsonData> doInBackground(Object... params) {
			String customerId = ((SydalorApp)getApplication()).getCustomerId();
			String categoryId = ((SydalorApp)getApplication()).getCategoryId();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", ((SydalorApp)getApplication()).getCustomerId());
			data.put("categoryId", ((SydalorApp)getApplication()).getCategoryId());
			
			// If either id is missing, no request is made and null is returned, so onPostExecute
			// shows the network toast.
			if (customerId != null && categoryId != null) {
				String result = RequestUrl.sendData("common/getUserAllSubjects.do", data);
				if (result != null) {
					ReturnData returnData = ParseJsonUtils.parseJson(result);
					String resultData = returnData.getData();
					// Code 205 sends the user to city selection instead of parsing the data.
					if (returnData.getC() != 205) {
						return FirstScreenJsonDataUtils.parseJson(resultData);
					} else {
						Intent intent = new Intent(LoginActivity.this, CityActivity.class);
						startActivity(intent);
						finish();
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(List<FirstScreenJsonData> result) {
			super.onPostExecute(result);
			// A null or empty list is reported as a network problem.
			if (result != null && result.size() > 0) {
				int item = 0;
				String sId = UserInfo.getValue(LoginActivity.this, "subjectId");
				// Starts at index 0 and moves to the list entry whose id matches the stored
				// subjectId. If ids repeat, the last match wins. Example: stored "s2" in the ids
				// [s1, s2, s3] gives item 1.
				if (!TextUtils.isEmpty(sId)) {
					for (int i = 0; i < result.size(); ++i) {
						String item_sId = result.get(i).getSubjectId();
						if (sId.equals(item_sId)) {
							item = i;
						}
					}
				}
				
				((SydalorApp)getApplication()).setSubjectId(result.get(item).getSubjectId());
				Intent intent = new Intent();
				intent.putExtra("SectionNumber", 0);
				// MainActivity reads SubjectIndex and SubjectList from these extras in its
				// onCreate.
				intent.putExtra("SubjectIndex", item);
				intent.putExtra("SubjectList", (Serializable)result);
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				// Passing zero for both resources turns off the transition animation into
				// MainActivity.
				overridePendingTransition(0, 0);
				finish();
			} else {
				Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
