/*
 * Validates a registration form, sends it to the server on a background thread, and then routes
 * the user on. Register_click checks the password, then treats the user name as an email when it
 * contains "@" and as an 11-digit mobile number otherwise. Valid input fills the shared data map,
 * and the click creates registerHandler before it starts registerRunnable, because the runnable
 * posts its result to that handler. On success the handler stores the login and customer id, then
 * opens the city picker or runs SubjectsDataAsyncTask, which loads the user's subjects and opens
 * MainActivity on the chosen one.
 */
package com.sydalor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.FirstScreenJsonData;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.method.UserInfo;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.FirstScreenJsonDataUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	private EditText et_userName, et_passWord_new, et_passWord_Repeat;
	private CheckBox cb_consent;
	private TextView tv_clause;
	private String userName, passWord_new, passWord_Repeat;
	private Button bt_phoneNumber;
	private Map<String, Object> data;
	private Intent intent;
	private Message message;
	private Handler registerHandler;
	private ProgressDialogLoader loader;
	private long totalTime = 0L;

	/**
	 * Matches the whole string against a fixed prefix and then exactly 8 digits. The prefix is 13,
	 * 15 followed by any digit except 4, or 18, which gives 11 digits in all. For example,
	 * "13812345678" passes, while "15412345678" and "12812345678" fail.
	 */
	public static boolean isValidMobile(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	/**
	 * Uses the platform's EMAIL_ADDRESS pattern, which must match the entire string.
	 */
	public static boolean isValidEmail(String email) {
		 return   Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initViews();
	}

	private void initViews() {
		et_userName = (EditText) findViewById(R.id.editText_userName);
		et_passWord_new = (EditText) findViewById(R.id.editText_UserMain_passWord_news);
		et_passWord_Repeat = (EditText) findViewById(R.id.editText_UserMain_passWord_Repeat);
		tv_clause = (TextView) findViewById(R.id.textView_register_clause);
		cb_consent = (CheckBox) findViewById(R.id.checkBox_consent);
		loader = new ProgressDialogLoader(this);
		data = new HashMap<String, Object>();
		tv_clause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(RegisterActivity.this, LicenseActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * One click handler serves both the back image button and the register button and branches on
	 * the view id. All three fields are read and trimmed before the branch.
	 */
	public void Register_click(View view) {
		userName = et_userName.getText().toString().trim();
		passWord_new = et_passWord_new.getText().toString().trim();
		passWord_Repeat = et_passWord_Repeat.getText().toString().trim();
		switch (view.getId()) {
		case R.id.imageButton_personal_back:
			RegisterActivity.this.finish();
			break;
		case R.id.button_register:
			// The check runs on the trimmed password. A 5-character value is rejected, and 6
			// through 16 characters pass.
			if (passWord_new.length() > 16 || passWord_new.length() < 6) {
				Toast.makeText(RegisterActivity.this, "密码长度为6-16位数!",
						Toast.LENGTH_SHORT).show();
			}else if (!passWord_new.equals(passWord_Repeat)) {
				Toast.makeText(RegisterActivity.this, "两次输入的密码不同!",
						Toast.LENGTH_SHORT).show();
			} else {
				// Any "@" sends the name down the email path. A phone number is checked for length
				// before format, so "12345" gets the length message and not the format one.
				if(userName.indexOf("@")!=-1){
					if(!isValidEmail(userName)){
						Toast.makeText(RegisterActivity.this, "你输入的邮箱格式不正确，请重新检查输入!", Toast.LENGTH_SHORT).show();
						// This break leaves the switch, so no request is sent.
						break;
					}
				}else {
					if (userName.length() != 11) {
						Toast.makeText(RegisterActivity.this,
								"你输入的手机号长度不对，请输入正确的11位手机号码!", Toast.LENGTH_SHORT).show();
						break;
					}
					if (!isValidMobile(userName)) {
						Toast.makeText(RegisterActivity.this,
								"你输入的手机号码格式不正确，请重新检查输入!", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				// The map is kept across clicks, and each put replaces the earlier value for the
				// same key.
				data.put("userName", userName);
				data.put("passWord", passWord_new);
				data.put("phoneCode", "-1");
				data.put("categoryId",((SydalorApp)getApplication())
							.getCategoryId());
				// The loader is dismissed in handleMessage for every result code.
				loader.show();
				// The handler is created here on the UI thread, so handleMessage runs on that
				// thread. It must be assigned before the thread starts, because the runnable reads
				// this field.
				registerHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						loader.dismiss();
						switch (msg.what) {
						// These cases are codes set by registerRunnable. Server code 201 becomes
						// -1, 202 becomes -5, 203 and any other code become 500, and a null response
						// becomes 400.
						case -1:
							Toast.makeText(RegisterActivity.this, "该用户已存在!",
									Toast.LENGTH_SHORT).show();
							break;
						case -5:
							Toast.makeText(RegisterActivity.this, "手机验证码错误!",
									Toast.LENGTH_SHORT).show();
							break;
						case 200:
							Toast.makeText(RegisterActivity.this, "注册成功",
									Toast.LENGTH_SHORT).show();
							// The credentials are saved before the reply body is parsed. If
							// parsing fails, the user goes to LoginActivity instead of continuing.
							UserInfo.saveLoginInfo(RegisterActivity.this,
									userName, passWord_new);
							try {
								JSONObject jsonObject = new JSONObject(msg.obj
										.toString());
								((SydalorApp) getApplication())
										.setCustomerId(jsonObject
												.getString("customerId"));
								// The city picker opens only when the app needs a city and none is
								// stored yet. Otherwise the subject list is fetched.
								if(((SydalorApp)getApplication()).hasCity() && !UserInfo.hasCityValue(RegisterActivity.this)){
									Intent intent = new Intent(RegisterActivity.this,CityActivity.class);
									startActivity(intent);
									finish();
								}else {
									new SubjectsDataAsyncTask().execute();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
								startActivity(intent);
								finish();
							}
							break;
						case 400:
							Toast.makeText(RegisterActivity.this, "网络异常!",
									Toast.LENGTH_SHORT).show();
							break;
						case 500:
							Toast.makeText(RegisterActivity.this,
									msg.obj.toString(), Toast.LENGTH_SHORT)
									.show();
							break;
						}
					}
				};
				new Thread(registerRunnable).start();
			}

			break;
		}
	}

	/**
	 * Runs off the UI thread. It reads the data map filled by the click and writes the activity's
	 * message field, which the handler then receives.
	 */
	Runnable registerRunnable = new Runnable() {

		@Override
		public void run() {
			message = new Message();
			String jsonResult = RequestUrl.sendData("customer/register.do",
					data);
			if (jsonResult != null) {
				ReturnData returnData = ParseJsonUtils.parseJson(jsonResult);
				int code = returnData.getC();
				// This local String shadows the Message field, which is why the field is reached
				// through RegisterActivity.this.message.
				String message = returnData.getM();
				String info = returnData.getData();
				if (code == 200) {
					RegisterActivity.this.message.what = 200;
					RegisterActivity.this.message.obj = info;
					registerHandler.sendMessage(RegisterActivity.this.message);
				} else if (code == 201) {
					RegisterActivity.this.message.what = -1;
					registerHandler.sendMessage(RegisterActivity.this.message);
				} else if (code == 202) {
					RegisterActivity.this.message.what = -5;
					registerHandler.sendMessage(RegisterActivity.this.message);
				} else {
					RegisterActivity.this.message.what = 500;
					// For unrecognised codes, the server's message text becomes obj and is shown
					// as a toast by case 500.
					RegisterActivity.this.message.obj = message;
					registerHandler.sendMessage(RegisterActivity.this.message);
				}
			} else {
				RegisterActivity.this.message.what = 400;
				registerHandler.sendMessage(RegisterActivity.this.message);
			}
		}
	};
	/**
	 * 动态获取屏幕宽度
	 */
	@SuppressWarnings("unused")
	private int DisplayWidth() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		return metric.widthPixels; // 屏幕宽度（像素）
	}
	
	/**
	 * 获取用户的全部科目
	 */
	public class SubjectsDataAsyncTask extends
			AsyncTask<Object, Object, List<FirstScreenJsonData>> {

		@Override
		protected List<FirstScreenJsonData> doInBackground(Object... params) {
			// If either id is missing, the task returns null without a request, and onPostExecute
			// then shows the network toast.
			String customerId = ((SydalorApp) getApplication()).getCustomerId();
			String categoryId = ((SydalorApp) getApplication()).getCategoryId();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", ((SydalorApp) getApplication()).getCustomerId());
			data.put("categoryId", ((SydalorApp) getApplication()).getCategoryId());
			List<FirstScreenJsonData> list = null;
			if (customerId == null || categoryId == null) {
				return list;
			} else {
				String jsonData = RequestUrl.sendData(
						"common/getUserAllSubjects.do", data);
				if (jsonData != null) {
					ReturnData returnData = ParseJsonUtils.parseJson(jsonData);
					String jsonResultData = returnData.getData();
					int code = returnData.getC();
					// Code 205 opens the city picker and finishes this activity from the
					// background thread. The list stays null.
					if (code == 205) {
						Intent intent = new Intent(RegisterActivity.this,
								CityActivity.class);
						startActivity(intent);
						finish();
					} else {
						list = FirstScreenJsonDataUtils
								.parseJson(jsonResultData);
					}
				}
			}
			return list;
		}
		@Override
		protected void onPostExecute(List<FirstScreenJsonData> result) {
			super.onPostExecute(result);
			
			// Picks the index whose subjectId equals the stored one, and the last match wins. It
			// defaults to 0 when nothing is stored or nothing matches. For example, a stored "7"
			// with ids ["3","7"] gives item 1.
			if (result != null && result.size() > 0) {
				int item = 0;
				String sId = UserInfo.getValue(RegisterActivity.this, "subjectId");
				if(!TextUtils.isEmpty(sId)){
					for(int i =0;i<result.size();i++){
						String s =result.get(i).getSubjectId();
						if(sId.equals(s)){
							item = i;
						}
					}
				}
				((SydalorApp)getApplication()).setSubjectId(result.get(item).getSubjectId());
				// MainActivity receives section 0, the chosen index and the whole subject list.
				Intent intent = new Intent();
				intent.putExtra("SectionNumber", 0);
				intent.putExtra("SubjectIndex", item);
				intent.putExtra("SubjectList", (Serializable) result);
				intent.setClass(RegisterActivity.this, MainActivity.class);
				startActivity(intent);
				// Passing 0 for both animations turns off the transition animation.
				overridePendingTransition(0, 0);
				RegisterActivity.this.finish();
			} else if (!isFinishing()) { // code 205 has already opened the city picker
				Toast.makeText(RegisterActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
