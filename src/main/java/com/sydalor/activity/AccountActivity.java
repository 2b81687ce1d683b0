/*
 * Shows the signed-in customer's email, mobile and QQ, and lets the user fill in the missing ones
 * and submit them. A load task fetches the profile for the application's customer id and caches
 * the three values in static fields. It then builds an input box for each empty value. The submit
 * task builds its request from those cached values and the inputs, and maps the server's result
 * codes to messages for a handler that reloads the profile on success. While no mobile is stored,
 * a code button starts a worker thread that requests a phone verification code and, on success,
 * blocks the button for a 60-second countdown.
 */
package com.sydalor.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.ReturnData;
import com.sydalor.data.UserMainData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户账户
 */

public class AccountActivity extends BaseActivity {
  
	/**
	 * These three are static, so each successful profile load overwrites values shared by every
	 * instance of this activity; an empty string marks a value the account does not have yet.
	 */
	private static String tempEmail;  //记录邮箱
	private static String tempMobile;  //记录手机
	private static String tempQQ;     //记录QQ
	private EditText et_email;  //输入邮箱的控件
	private EditText et_mobile;  //输入手机的控件
	private EditText et_qq;   //输入QQ的控件
	private EditText et_verificationCode;  //输入手机验证码的控件
	private Button infos_submit;  //提交按钮
	private ImageButton ib_back;  //返回按钮
	private TextView tv_email;  //记录邮箱
	private TextView tv_mobile;  //记录手机
	private LinearLayout layout_email;  //邮箱布局
	private LinearLayout layout_mobile;	 //手机布局
	private LinearLayout layout_qq;     //QQ布局
	private LinearLayout layout_verificationCode;   //手机验证码布局
	private Button bt_phoneNumber;   //获取手机验证码的按钮
	private Chronometer ch_time;	//倒数计时的控件
	/**
	 * Seconds left in the countdown; set by initTimerSubtract and decremented once per chronometer
	 * tick.
	 */
	private long totalTime = 0;    //计时的总时长
	private String mobile;	//记录输入的手机号
	private ProgressDialogLoader loader; //自定义加载对话框
	/**
	 * Created anew on each submit click; the bind task's result reaches the UI through it.
	 */
	private Handler handler;   //修改个人信息消息传递器
	/**
	 * Shared by the bind task and the code thread; each send builds a fresh Message because a
	 * Message that has been sent cannot be sent again.
	 */
	private Message message;   //消息
	/**
	 * Created in the code button's click on the main thread before the worker starts, so the
	 * worker's replies are handled on the main thread.
	 */
	private Handler phoneNumberHandler;   //获取手机验证码消息传递器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		
		// initViews must run before initDatas, which attaches listeners to the buttons that
		// initViews finds.
		initViews();   //初始化控件
		
		initDatas();   //初始化数据
	
	}
	
	/**
	 * 初始化控件函数
	 */
	private void initViews(){
		tv_email=(TextView)findViewById(R.id.textview_personal_infos_email);  //记录邮箱的文本框
		tv_mobile=(TextView)findViewById(R.id.textview_personal_infos_mobile);  //记录手机的文本框
		infos_submit = (Button) findViewById(R.id.button_personal_infos_submit);   //提交按钮
		ib_back=(ImageButton) findViewById(R.id.imageButton_personal_infos_back);    //返回按钮
		loader=new ProgressDialogLoader(this);  //自定义加载对话框
	}
	
	/**
	 * 初始化数据函数
	 */
	private void initDatas(){
		
		//异步任务，获取用户基本信息资料，再根据相应的信息初始化相应的控件
		new UserMainGetCustomerBaseInfoTask().execute();  
		
		//返回按钮单击事件
		ib_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
				
			}
		});
		
		//提交按钮单击事件：提交输入框输入的个人资料，修改个人资料
		infos_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The inputs come from the profile load, so nothing is sent before it succeeds.
				if (et_qq == null) {
					return;
				}
				loader.show();		//显示加载对话框		
				//异步任务，绑定用户信息
				new UserMainBindCustomerInfoTask().execute();
				//消息处理器
				handler = new Handler() {
					
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						
						switch (msg.what) {						
						// On success the profile is reloaded, which rebuilds the rows so newly
						// bound values show as plain text instead of input boxes.
						case 200:
							//绑定信息成功后重新获取个人基本信息，并根据所得到的信息初始化控件
							new UserMainGetCustomerBaseInfoTask().execute();
							Toast.makeText(AccountActivity.this,"修改成功", Toast.LENGTH_SHORT).show();
							break;
						// For 201, 500, -5 and -10 the task attaches the server's text as obj; -1
						// and -11 carry no obj, so fixed texts are shown.
						case 201:
							Toast.makeText(AccountActivity.this,msg.obj.toString(), Toast.LENGTH_SHORT).show();
							break;
						case 500:
							Toast.makeText(AccountActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
							break;
						case -1:
							Toast.makeText(AccountActivity.this, "手机号已存在", Toast.LENGTH_SHORT).show();
							break;
						case -5:
							Toast.makeText(AccountActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
							break;
						case -10:
							Toast.makeText(AccountActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
							break;
						case -11:
							Toast.makeText(AccountActivity.this, "邮箱已存在", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					}
				};
				
			}
		});
		
	}
	
	/**
	 * 倒计时函数
	 */
	public void initTimerSubtract(long totalTime){
		// Example: with 60, the first 60 ticks count the label down from 59 to 0, and the next
		// tick stops the chronometer and re-enables the button.
		this.totalTime=totalTime;
		ch_time.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
			public void onChronometerTick(Chronometer time) {
				if(AccountActivity.this.totalTime<=0){  //如果剩余时段为0，则停止计时	
					ch_time.stop();
					bt_phoneNumber.setText("获取手机验证码");
					bt_phoneNumber.setClickable(true);  //重新设置事件点击有效
				}else{//如果还有剩余时间，则递减1秒后重新刷新
					AccountActivity.this.totalTime--;
					refreshTimeLeft();						
				}
			}				
		});
	}
	
	/**
	 * 刷新获取手机验证码的按钮
	 */
	private void refreshTimeLeft() {
		bt_phoneNumber.setText(totalTime+"秒后重新获取");
	}
	
	
	//获取手机验证码的子线程
	Runnable phoneNumberRunnable=new Runnable() {
		
		// Runs on a worker thread and replies only by message: 200 and -1 carry the server's text,
		// 400 means no reply, and -4 means the number is not 11 characters long; any other server
		// code sends nothing.
		public void run() {
			
			Map<String,Object> data =new HashMap<String, Object>();
			data.put("phoneNumber", mobile);	
			message=new Message();	
			// Only the length is checked; for example, a trimmed 10-character input never reaches
			// the server.
			if(mobile.length()==11){				
				String json =RequestUrl.sendData("customer/mobileCode.do", data);
				if(json != null){
					ReturnData returnData = ParseJsonUtils.parseJson(json);
					int c = returnData.getC();
					String m = returnData.getM();
					if(c == 200){
						message.what=200;
						message.obj=m;
						phoneNumberHandler.sendMessage(message);
					}else if(c == 201){
						message.what=-1;
						message.obj=m;
						phoneNumberHandler.sendMessage(message);
					}
				}else{
					message.what=400;
					phoneNumberHandler.sendMessage(message);
				}
			}else if(mobile.length() != 11){
				message.what=-4;
				phoneNumberHandler.sendMessage(message);
			}
		}
	};
	
	/**
	 * Map结合函数（绑定用户信息使用）
	 * @return
	 */
	private Map<String,Object> customerInfoData(){
		
		// Builds the bind request: a stored email or mobile is resent unchanged, and only missing
		// ones come from the input boxes, so those boxes are read only when the last load created
		// them.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("customerId", ((SydalorApp)getApplication()).getCustomerId());
		if(tempEmail.equals("")){  //如果没有邮箱，则必须输入邮箱
			String email = et_email.getText().toString().trim();
			data.put("email",email);
		}else{		
			data.put("email",tempEmail);
		}	
		
		if(tempMobile.equals("")){   //如果没有手机号，则必须输入手机号
			data.put("mobile", et_mobile.getText().toString().trim());	
			// A code is sent only when a new mobile is being bound; with a stored mobile, an empty
			// phoneCode is sent.
			String phoneCode = et_verificationCode.getText().toString().trim();
			data.put("phoneCode", phoneCode);
		} else {
			data.put("mobile", tempMobile);
			data.put("phoneCode", "");
		}
		
		// The QQ box always exists, so its text is what gets sent and also replaces the cached
		// tempQQ; only an empty text reaches the trimmed branch, so a non-empty value is sent as
		// typed.
		tempQQ=et_qq.getText().toString();
		if(tempQQ.equals("")){  //如果没有QQ，则可选操作，输入与否都可以	
			String qq = et_qq.getText().toString().trim();
			data.put("qq", qq);	
		} else {
			data.put("qq", tempQQ);
		}
		
	    return data;	
	}
	/**
	 * Loads the profile off the main thread and rebuilds the email, mobile and QQ rows from it; it
	 * runs at start and again after each successful submit.
	 */
	private class UserMainGetCustomerBaseInfoTask extends AsyncTask<String, Void, UserMainData>{

		@Override
		protected UserMainData doInBackground(String... params) {
			
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", ((SydalorApp)getApplication()).getCustomerId());
			String json =RequestUrl.sendData("customer/getCustomerBaseInfo.do", data);
			UserMainData mainData=null;
			if (json!=null) {
				ReturnData returnData=ParseJsonUtils.parseJson(json);
				String returnDataData=returnData.getData();
				// The server's data field is itself JSON and is parsed a second time into
				// UserMainData; no reply leaves the result null.
				mainData = JsonUtils.getObject(returnDataData, UserMainData.class);			
			}
			return mainData;
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(UserMainData result) {
			super.onPostExecute(result);
			if(result == null){  //请求失败时没有数据可显示
				loader.dismiss();
				return;
			}
			tempMobile=result.getMobile();
			tempEmail=result.getEmail();
			tempQQ=result.getQq();
			// A reload replaces the inputs of the last load, and the code row shows only while no mobile is stored.
			((LinearLayout) findViewById(R.id.layout_personal_infos_email)).removeAllViews();
			((LinearLayout) findViewById(R.id.layout_personal_infos_mobile)).removeAllViews();
			((LinearLayout) findViewById(R.id.layout_personal_infos_qq)).removeAllViews();
			findViewById(R.id.layout_verificationCode).setVisibility(View.GONE);
			
			if(tempEmail.equals("")){  //如果没有邮箱信息，则创建EditText供用户输入			
				layout_email=(LinearLayout) findViewById(R.id.layout_personal_infos_email);				
				et_email=new EditText(AccountActivity.this);
				et_email.setWidth(layout_email.getWidth());
				et_email.setHeight(layout_email.getHeight());
				et_email.setHint("请输入您的邮箱");			
				et_email.setBackgroundResource(R.drawable.layout_border_cathetus);
				et_email.setTextSize(16);
				et_email.setTextColor(Color.BLUE);
				et_email.setSingleLine(true);
				layout_email.addView(et_email);					
			} else {				
				tv_email.setText("邮箱："+tempEmail);
			}	
			
			if(tempMobile.equals("")){  //如果没有手机信息，则创建EditText供用户输入				
				layout_mobile=(LinearLayout) findViewById(R.id.layout_personal_infos_mobile);				
				et_mobile=new EditText(AccountActivity.this);
				et_mobile.setWidth(layout_mobile.getWidth());
				et_mobile.setHeight(layout_mobile.getHeight());
				et_mobile.setHint("请输入您的手机");			
				et_mobile.setBackgroundResource(R.drawable.layout_border_cathetus);
				et_mobile.setTextSize(16);
				et_mobile.setTextColor(Color.BLUE);
				et_mobile.setSingleLine(true);
				layout_mobile.addView(et_mobile);
				
				// The verification row, chronometer and code button are looked up only here, so
				// they stay unset while a mobile is stored and no code can be requested.
				layout_verificationCode = (LinearLayout) findViewById(R.id.layout_verificationCode); //验证码布局
				layout_verificationCode.setVisibility(View.VISIBLE);  //输入验证码可见
				
				ch_time = (Chronometer) findViewById(R.id.chronometer_personal_infos_time);  //计时器
				bt_phoneNumber = (Button) findViewById(R.id.button_personal_infos_phoneNumber);   //获取验证码的按钮
				et_verificationCode=(EditText) findViewById(R.id.editText_personal_infos_verificationCode_box); //输入的验证码
				
				//获取手机验证码单击事件
				bt_phoneNumber.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// The number is read at click time and handed to the worker through the
						// mobile field.
						mobile=et_mobile.getText().toString().trim();
						phoneNumberHandler = new Handler(){
							
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								
								switch (msg.what) {
								case 200:		
									Toast.makeText(AccountActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
									bt_phoneNumber.setClickable(false);
									ch_time.start();  //开始倒计时
									// The button stays unclickable until the countdown reaches
									// zero.
									initTimerSubtract(60);  //倒计时60秒
									break;
									
								case -1:		
									Toast.makeText(AccountActivity.this, msg.obj.toString(),  Toast.LENGTH_SHORT).show();
									break;
									
								case -4:		
									Toast.makeText(AccountActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
									break;
									
								case 400:		
									Toast.makeText(AccountActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
									break;
									
								default:
									break;
								}
							}		
						};
						new Thread(phoneNumberRunnable).start();	//开启子线程
					}
				});
				
			}else{				
				tv_mobile.setText("手机："+tempMobile);
			}
			
			// The QQ box is created on every load and prefilled with the stored value, so QQ can
			// be changed even when already set; its existence is also what lets the submit click
			// proceed.
			layout_qq=(LinearLayout) findViewById(R.id.layout_personal_infos_qq);
			et_qq=new EditText(AccountActivity.this);
			et_qq.setWidth(layout_qq.getWidth());
			et_qq.setHeight(layout_qq.getHeight());
			et_qq.setHint("请输入您的QQ");
			et_qq.setBackgroundResource(R.drawable.layout_border_cathetus);
			et_qq.setTextSize(16);
			et_qq.setTextColor(Color.BLUE);
			et_qq.setSingleLine(true);
			et_qq.setInputType(InputType.TYPE_CLASS_NUMBER);  //设置QQ选择为数字型的
			et_qq.setText(tempQQ);
			layout_qq.addView(et_qq);

			
			loader.dismiss();   //隐藏加载对话框	
		}		
	}
	
	/**
	 * Sends the bind request off the main thread and translates server codes into handler codes:
	 * 200 to 200, 201 to -10, 202 to 201, 203 to 500, 204 to -5, 205 to -1, 206 to -11.
	 */
	private class UserMainBindCustomerInfoTask extends AsyncTask<String, Void, ReturnData>{

		@Override
		protected ReturnData doInBackground(String... params) {
			
			// customerInfoData is called here on the background thread, so the inputs are read
			// when the task runs, not at click time.
			String json =RequestUrl.sendData("customer/bindCustomerInfo.do", customerInfoData());
			ReturnData returnData=null;
			if(json != null){
				returnData = ParseJsonUtils.parseJson(json);
			}
			return returnData;
		}

		@Override
		protected void onPostExecute(ReturnData result) {
			super.onPostExecute(result);
			// No reply, or a code not listed here, sends no message, so the user only sees the
			// dialog close.
			if(result!=null){
				int c=result.getC();
				String m = result.getM();
				message=new Message();
				if(c == 200){
					message.what=200;
					handler.sendMessage(message);
				}else if(c == 201){
					message.what=-10;
					message.obj=m;
					handler.sendMessage(message);
				}else if(c == 202){
					message.what=201;
					message.obj=m;
					handler.sendMessage(message);
				}else if(c == 203){
					message.what=500;
					message.obj=m;
					handler.sendMessage(message);
				}else if(c == 204){
					message.what=-5;
					message.obj=m;
					handler.sendMessage(message);
				}else if(c == 205){
					message.what=-1;		
					handler.sendMessage(message);
				}else if(c == 206){
					message.what=-11;		
					handler.sendMessage(message);
				}
			}
			// Dismissed for every outcome before the queued message is handled, so the reload that
			// follows code 200 runs with the dialog already hidden.
			loader.dismiss();   //隐藏加载对话框
		}
		
	}

}
