/*
 * Shows a user's earlier feedback messages with any replies and sends new feedback to a fixed
 * service. onCreate wires the views, builds FeedbackAdapter over feedbackList, creates a Handler
 * that replaces that list's contents, loads the history and registers the customer id with the
 * push client. FeedbackDataAsyncTask fetches the history by uid and passes a non-empty result to
 * the Handler. FeedbackSubmitAsyncTask posts the text held in msg with the uid, device info and
 * category id, and on status 200 clears the input and reloads. The adapter reads feedbackList
 * directly, so that list must stay the one it was built with.
 */
package com.sydalor.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.FeedbackData;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.NoContentDialog;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackActivity extends BaseActivity{

	private ImageButton ib_back;
	private EditText et_content;
	private Button bt_submit,bt_refresh;
	private ListView listView;
	FeedbackAdapter feedbackAdapter;
	/**
	 * Trimmed input captured by the submit click and read by FeedbackSubmitAsyncTask on its worker
	 * thread.
	 */
	private String msg;
	private List<FeedbackData> feedbackList;
	private String customerId;
	private ProgressDialogLoader loader;
	
	/**
	 * Created in onCreate on the main thread, so handleMessage runs there.
	 */
	private Handler feedbackHandler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initViews();
		initOnClick();
		
		loader = new ProgressDialogLoader(this);
		feedbackList = new ArrayList<FeedbackData>();
		
		feedbackAdapter = new FeedbackAdapter(this, R.layout.view_feedback, feedbackList);
		listView.setAdapter(feedbackAdapter);
		
		feedbackHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				// The list is cleared and refilled in place rather than replaced, because the
				// ArrayAdapter keeps a reference to this same list.
				feedbackList.clear();
				feedbackList.addAll((List<FeedbackData>) msg.obj);
				feedbackAdapter.notifyDataSetChanged();
			};
		};
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Tapping a history row hides the keyboard.
				clearSoft();
			}
		
		});
		// Runs after the Handler is assigned, because the load task's onPostExecute sends to it.
		initDatas();
		
	  // Registers the current customer id as the push user account.
	  MiPushClient.setUserAccount(getApplicationContext(), SydalorApp.getInstance().getCustomerId(), null);
	}
	
	public void initViews(){
		ib_back = (ImageButton) findViewById(R.id.imageButton_FeedbackMain_back);
		et_content = (EditText) findViewById(R.id.edittext_feedback);
		bt_submit = (Button) findViewById(R.id.button_feedback_submit);
		bt_refresh = (Button) findViewById(R.id.button_feedback_refresh);
		listView = (ListView) findViewById(R.id.listview_feedback);
	}
	
	public void initOnClick(){
		ClickListener clickListener = new ClickListener();
		ib_back.setOnClickListener(clickListener);
		bt_submit.setOnClickListener(clickListener);
		bt_refresh.setOnClickListener(clickListener);
	}
	
	private void initDatas() {
		loader.show();
		new FeedbackDataAsyncTask().execute();
	}
	
	/**
	 * One listener serves back, refresh and submit by dispatching on the view id; refresh reruns
	 * initDatas.
	 */
	class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageButton_FeedbackMain_back:
				finish();
				break;
			case R.id.button_feedback_refresh:
				initDatas();
				break;
			case R.id.button_feedback_submit:
				msg = et_content.getText().toString().trim();
				// Whitespace-only input trims to empty and shows the "content cannot be empty"
				// dialog instead of sending.
				if (!msg.equals("")) {
					new FeedbackSubmitAsyncTask().execute();
				}else {
					new NoContentDialog(FeedbackActivity.this, false).showDialog("内容不能为空");
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	public void clearSoft(){
		et_content.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0); 
	}
	
	/**
	 * 获取设备信息
	 * 应用名称_包名/版本号_构建版本 (型号,Android系统版本号,Android系统版本名称)
	 * */
	public String getDeviceInfo(){
		// Builds "label_package/versionName_versionCode (MODEL,SDK,RELEASE)"; if a package lookup
		// fails, the parts appended before it are kept and the device part is still added.
		StringBuffer sb = new StringBuffer();
		try {  
		    // 获取packagemanager的实例  
		    PackageManager packageManager = getPackageManager();  
		    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
			String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
			sb.append(applicationName).append("_").append(getPackageName()).append("/");
		    // 获取本应用的包信息  
		    PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),  
		            0); 
		    String version = String.valueOf(packInfo.versionCode);  
		    String name = String.valueOf(packInfo.versionName);
		    sb.append(name).append("_").append(version);
		} catch (PackageManager.NameNotFoundException e) {  
		    e.printStackTrace();  
		}
		sb.append(" (");
		String versionDes = android.os.Build.MODEL+","+android.os.Build.VERSION.SDK+","+android.os.Build.VERSION.RELEASE;
		sb.append(versionDes).append(")");
		return sb.toString();
	}
	
	public class FeedbackDataAsyncTask extends AsyncTask<String, Object, List<FeedbackData>>{

		@Override
		protected List<FeedbackData> doInBackground(String... params) {
			List<FeedbackData> list = null;
			customerId = ((SydalorApp)FeedbackActivity.this.getApplication()).getCustomerId();
			String url = "http://service.example/feedbackqm.do?uid="+customerId;
			String result = RequestUrl.getRawData(url);
			if (result != null) {
				// The target list type is given through a Gson TypeToken, since a plain class
				// cannot carry the element type.
				list = JsonUtils.getObject(result, new TypeToken<List<FeedbackData>>(){}.getType());
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<FeedbackData> result) {
			loader.dismiss();
			if (result != null) {
				// A null or empty result leaves the list already on screen unchanged.
				if (result.size() > 0) {
					Message msg = feedbackHandler.obtainMessage();
					msg.obj = result;
					feedbackHandler.sendMessage(msg);
				}
			}
			
		}
	}
	
	public class FeedbackSubmitAsyncTask extends AsyncTask<String, Void, ReturnData>{

		@Override
		protected ReturnData doInBackground(String... params) {
			ReturnData object = null;
			customerId = ((SydalorApp) FeedbackActivity.this.getApplication()).getCustomerId();
			String url = "http://service.example/feedbackqm.do";
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("uid", customerId);
			data.put("msg", msg);
			data.put("deviceinfo",getDeviceInfo());
			data.put("pid", SydalorApp.getInstance().getCategoryId());
			String result = RequestUrl.postRawData(url, data);
			if (result != null) {
				object = ParseJsonUtils.parseJson(result);
			}
			return object;
		}
		
		protected void onPostExecute(ReturnData result) {
			if (result != null) {
				// Only status code 200 counts as sent; a null result (no response) shows no toast
				// at all.
				if (result.getC() == 200) {
					Toast.makeText(FeedbackActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
					et_content.setText("");
					clearSoft();
					// Reloads the history, showing the loader again.
					initDatas();
				}else {
					Toast.makeText(FeedbackActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	public class FeedbackAdapter extends ArrayAdapter<FeedbackData>{
		private int resourceid;
		public FeedbackAdapter(Context context, int textViewResourceId,
				List<FeedbackData> objects) {
			super(context, textViewResourceId, objects);
			resourceid = textViewResourceId;
		}
		
		public View getView(int position, View convertView, ViewGroup parent){
			View view;
			ViewHolder viewHolder;
			// Rows are inflated once, with their views cached in the tag; recycled rows reuse the
			// cached ViewHolder.
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resourceid, null);
				viewHolder = new ViewHolder();
				viewHolder.feedback_time = (TextView) view.findViewById(R.id.feedback_time);
				viewHolder.feedback_msg = (TextView) view.findViewById(R.id.feedback_msg);
				viewHolder.feedback_reply = (TextView) view.findViewById(R.id.feedback_reply);
				view.setTag(viewHolder);
			}else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}
			FeedbackData obj = feedbackList.get(position);
			// Each field is reset on every bind, so a recycled row never keeps text from a
			// previous item; a null time or message shows empty text.
			if (obj.getTime() != null) {
				viewHolder.feedback_time.setText(obj.getTime());
			}else {
				viewHolder.feedback_time.setText("");
			}
			if (obj.getMsg() != null) {
				viewHolder.feedback_msg.setText(obj.getMsg());
			}else {
				viewHolder.feedback_msg.setText("");
			}
			// The reply is prefixed with "客服回复:" (customer service reply), and the line is hidden
			// when there is no reply.
			if (obj.getReply() != null) {
				viewHolder.feedback_reply.setText("客服回复:"+obj.getReply());
				viewHolder.feedback_reply.setVisibility(View.VISIBLE);
			}else {
				viewHolder.feedback_reply.setVisibility(View.GONE);
			}
			return view;
		}
		
		class ViewHolder{
			TextView feedback_time;
			TextView feedback_msg;
			TextView feedback_reply;
		}
	}

}
