/*
 * Decides where the app starts. If both the stored user name and password are non-empty, they are
 * posted with the category id to the login endpoint in WelcomeLoginMainTask. The task turns the
 * response code into a Message for loadingHandler, which routes to LoginActivity, to CityActivity
 * or, on 200, to SubjectsDataAsyncTask. That task uses the customer id saved during login to fetch
 * the subject list, then opens MainActivity on the remembered subject. Each path ends by finishing
 * the splash.
 */
package com.sydalor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.FirstScreenJsonData;
import com.sydalor.data.LoginJsonData;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.NetworkInfoUtils;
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
 * class describe：启动欢迎页面
 */
public class SplashActivity extends BaseActivity{

	private String userName;
	private String passWord;
	/**
	 * Request parameters built in initDatas on the main thread and read by WelcomeLoginMainTask on
	 * its worker thread.
	 */
	private Map<String, Object> data;
	/**
	 * Assigned only after the login task is executed. This works because onPostExecute is posted
	 * to the main thread and cannot run until initDatas and onCreate have returned.
	 */
	private Handler loadingHandler;
	private Message message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		//更新旧版本用户的用户信息
		UserInfo.updateOldUserInfo(this);
		
		initDatas();
	}

	private void initDatas() {
		
		SharedPreferences pref = UserInfo.getPref(this);
		// A null preferences object or an empty user name or password skips the network entirely
		// and goes straight to LoginActivity.
		if (pref != null) {
			userName = pref.getString("usr", "");
			passWord = pref.getString("pwd", "");

			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
				
				data = new HashMap<String, Object>();
				data.put("userName", userName);
				data.put("passWord", passWord);
				data.put("categoryId",
						((SydalorApp) getApplication()).getCategoryId());

				// 执行验证登录信息
				boolean checkNet = NetworkInfoUtils.checkNetState(SplashActivity.this);
				if (checkNet) {
					new WelcomeLoginMainTask().execute();
				} else {
					Toast.makeText(SplashActivity.this, "网络未连接,请检查您的网络", Toast.LENGTH_LONG)
							.show();
					startActivity(new Intent(SplashActivity.this,
							LoginActivity.class));
					finish();
				}
				loadingHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						// 400 is not a server code; WelcomeLoginMainTask sends it when the request
						// or its parsing produced null.
						case 400:
							Toast.makeText(SplashActivity.this, "网络异常",
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(SplashActivity.this,
									LoginActivity.class));
							finish();
							break;
						case 200:
							// When the app has cities but none is stored for this user, city
							// selection comes before the subjects are loaded.
							if (((SydalorApp)getApplication()).hasCity() && !UserInfo.hasCityValue(SplashActivity.this)) {
								Intent intent = new Intent(SplashActivity.this,CityActivity.class);
								SplashActivity.this.startActivity(intent);
								finish();
							} else {
								new SubjectsDataAsyncTask().execute();
							}
							break;
						// Codes 201, 202 and 203 behave the same way; each shows the server
						// message that onPostExecute placed in msg.obj.
						case 201:
							startActivity(new Intent(SplashActivity.this,
									LoginActivity.class));
							Toast.makeText(SplashActivity.this,
									msg.obj.toString(), Toast.LENGTH_SHORT)
									.show();
							finish();
							break;
						case 202:
							startActivity(new Intent(SplashActivity.this,
									LoginActivity.class));
							Toast.makeText(SplashActivity.this,
									msg.obj.toString(), Toast.LENGTH_SHORT)
									.show();
							finish();
							break;
						case 203:
							startActivity(new Intent(SplashActivity.this,
									LoginActivity.class));
							Toast.makeText(SplashActivity.this,
									msg.obj.toString(), Toast.LENGTH_SHORT)
									.show();
							finish();
							break;

						case 205:
							Intent intent = new Intent(SplashActivity.this,CityActivity.class);
							SplashActivity.this.startActivity(intent);
							finish();
							break;
						// Codes forwarded unchanged from the server land here with msg.obj left
						// unset, so no message is shown.
						default:
							startActivity(new Intent(SplashActivity.this,
									LoginActivity.class));
							finish();
							break;
						}
					}
				};

			} else {

				startActivity(new Intent(SplashActivity.this,
						LoginActivity.class));
				finish();
			}
		} else {
			startActivity(new Intent(SplashActivity.this, LoginActivity.class));
			finish();
		}

	}
    
	//开始登录
	private class WelcomeLoginMainTask extends
			AsyncTask<String, Void, ReturnData> {

		@Override
		protected ReturnData doInBackground(String... params) {
			// A null response string, or a null parse result, reaches onPostExecute as null and
			// becomes code 400.
			String str = RequestUrl.sendData("customer/login.do", data);
			if (str != null) {
				return ParseJsonUtils.parseJson(str);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ReturnData result) {
			super.onPostExecute(result);
			message = new Message();
			if (result != null) {
				int c = result.getC();
				String m = result.getM();
				// Codes 200, 201, 202, 203 and 205 have their own message; any other code goes to
				// the handler's default, the login screen.
				if (c == 200) {
					String resultData = result.getData();
					// The customer id must be stored before message 200 is sent, because
					// SubjectsDataAsyncTask, started from the handler, reads it from the
					// application object.
					LoginJsonData mLoginJsonData = JsonUtils.getObject(
							resultData, LoginJsonData.class);
					((SydalorApp) getApplication()).setCustomerId(mLoginJsonData
							.getCustomerId());
					message.what = 200;
					loadingHandler.sendMessage(message);

				} else if (c == 201) {
					message.what = 201;
					message.obj = m;
					loadingHandler.sendMessage(message);

				} else if (c == 202) {
					message.what = 202;
					message.obj = m;
					loadingHandler.sendMessage(message);

				} else if (c == 203) {
					message.what = 203;
					message.obj = m;
					loadingHandler.sendMessage(message);

				} else if (c == 205) {
					message.what = 205;
					message.obj = m;
					loadingHandler.sendMessage(message);
				} else {
					message.what = c;
					loadingHandler.sendMessage(message);
				}
			} else {
				message.what = 400;
				loadingHandler.sendMessage(message);
			}
		}

	}

	
	
	public class SubjectsDataAsyncTask extends
			AsyncTask<Object, Object, List<FirstScreenJsonData>> {

		@Override
		protected List<FirstScreenJsonData> doInBackground(
				Object... params) {
		

			List<FirstScreenJsonData> result;
			String customerId = ((SydalorApp)getApplication()).getCustomerId();
			String categoryId = ((SydalorApp)getApplication()).getCategoryId();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", ((SydalorApp)getApplication()).getCustomerId());
			data.put("categoryId", ((SydalorApp)getApplication()).getCategoryId());
			// Without a customer id or category id no request is made, and the null result makes
			// onPostExecute show the network error and return to login.
			if (customerId == null || categoryId == null) {
				result = null;
			} else {
				String str = RequestUrl.sendData("common/getUserAllSubjects.do", data);
				if (str != null) {
					ReturnData mReturnData = ParseJsonUtils.parseJson(str);
					String resultData = mReturnData.getData();
					if (mReturnData.getC() != 205) {
						result = FirstScreenJsonDataUtils.parseJson(resultData);
					} else {
						// This starts an activity and calls finish() from the background thread. A
						// null is then returned, and onPostExecute sees the screen finishing.
						Intent intent = new Intent(SplashActivity.this,CityActivity.class);
						SplashActivity.this.startActivity(intent);
						finish();
						result = null;
					}
				} else {
					result = null;
				}
			}

			return result;
		
		}

		@Override
		protected void onPostExecute(
				List<FirstScreenJsonData> result) {
			super.onPostExecute(result);
			
			if (result != null && result.size() > 0) {
				int item = 0;
				// The loop keeps the last index whose subjectId equals the saved one. With saved
				// "7" and subjects "3","7","9", item becomes 1; with no match or no saved id, item
				// stays 0, the first subject.
				final String sId = UserInfo.getValue(SplashActivity.this,"subjectId");
				if (!TextUtils.isEmpty(sId)) {
					for (int i = 0; i < result.size(); i++) {
						String s = result.get(i).getSubjectId();
						if (sId.equals(s)) {
							item = i;
						}
					}
				}
				((SydalorApp) getApplication()).setSubjectId(result.get(item).getSubjectId());
				
				final Intent intent = new Intent();
				intent.putExtra("SectionNumber", 0);
				intent.putExtra("SubjectIndex", item);
				// The cast compiles for any List but succeeds at runtime only if the list returned
				// by FirstScreenJsonDataUtils implements Serializable.
				intent.putExtra("SubjectList", (Serializable) result);
				intent.setClass(SplashActivity.this, MainActivity.class);
				SplashActivity.this.startActivity(intent);
				// Zero resource ids turn off the transition animation between the splash and the
				// main screen.
				SplashActivity.this.overridePendingTransition(0, 0);
				finish();
		
			} else if (!isFinishing()) {
				Toast.makeText(SplashActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
				SplashActivity.this.startActivity(intent);
				finish();
			}
		}

	}
}
