/*
 * Sends a report that an exam question's answer is wrong. actionStart opens the screen with the
 * question id as an intent extra. The submit button requires non-empty trimmed text, shows a
 * progress dialog and starts CorrectionMainAsyncTask, which posts the customer id, question id,
 * the fixed correction type and the text to exam/correct.do. Any parsed reply produces a toast and
 * closes the screen, while a missing reply only hides the dialog.
 */
package com.sydalor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.NoContentDialog;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.ParseJsonUtils;

import java.util.HashMap;
import java.util.Map;

public class CorrectionActivity extends BaseActivity implements View.OnClickListener {
	// 声明文本编辑框
	private EditText et_content;

	// 声明提交按钮
	private Button bu_submit;

	// 实例化用户编号
	private String customerId;

	// 声明详细内容
	private String mark;

	// 实例化纠错试题编号
	private String examQuestionId;

	// 声明纠错类型
	private String correctionType;

	// 声明进度条窗口
	private ProgressDialogLoader loader;
	// 声明返回键
	private ImageButton im_back;

	// 声明跳入当前页面的方法
	public static void actionStart(Context context, String examQuestionId) {

		// 实例化意图
		Intent intent = new Intent(context, CorrectionActivity.class);
		// 通过意图传输过来的试题ID
		intent.putExtra("examQuestionId", examQuestionId);
		// 跳入页面
		context.startActivity(intent);
	}

	/**
	 * initViews must run before initClick, because initClick attaches this activity as the click
	 * listener of the buttons that initViews finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correction);
		initViews();
		initDatas();
		initParams();
		initClick();
	}

	private void initViews() {
		// 实例化返回键
		im_back = (ImageButton) findViewById(R.id.imageButton_correction_back);

		// 实例化文本编辑框
		et_content = (EditText) findViewById(R.id.editText_correction_content);

		// 实例化提交按钮
		bu_submit = (Button) findViewById(R.id.button_correction_content_submit);

	}

	public void initDatas() {
		// 实例化进度条窗口
		loader = new ProgressDialogLoader(this);
	}

	public void initParams() {
		// 纠错类型：答案错误---WrongAnswer
		correctionType = "WrongAnswer";
	}

	private void initClick() {
		// 返回键点击事件
		im_back.setOnClickListener(this);

		// 提交按钮点击事件
		bu_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton_correction_back:
			finish();
			break;

		case R.id.button_correction_content_submit:
			// 获得详细内容
			mark = et_content.getText().toString().trim();
			// The text is trimmed first, so input made only of spaces counts as empty and shows
			// the dialog instead of sending.
			if (!mark.equals("")) {
				// 进度条
				loader.show();
				// 开启子线程
				new CorrectionMainAsyncTask().execute();
			} else {
				new NoContentDialog(this, false).showDialog("内容不能为空");
			}
			break;

		default:
			break;
		}
	}

	// 联网访问纠错页面模块私有线程
	public class CorrectionMainAsyncTask extends AsyncTask<String, Void, ReturnData> {
		@Override
		protected ReturnData doInBackground(String... params) {

			// 实例化用户Id
			customerId = ((SydalorApp) getApplication()).getCustomerId();

			// The question id comes from the extra set by actionStart; if the screen was started
			// without it, the value is null and is still put in the map.
			examQuestionId = getIntent().getStringExtra("examQuestionId");

			Map<String, Object> data = new HashMap<String, Object>();

			// 上传customerId
			data.put("customerId", customerId);

			// 上传examQuestionId
			data.put("examQuestionId", examQuestionId);

			// 上传correctionType
			data.put("correctionType", correctionType);

			// 上传详细内容
			data.put("mark", mark);

			// 将接收到的数据变为字符串
			String result = RequestUrl.sendData("exam/correct.do",
					data);
			if (result != null) {
				return ParseJsonUtils.parseJson(result);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ReturnData result) {
			super.onPostExecute(result);
			// After any parsed reply the screen closes, with the success toast only for code 200;
			// a null result, from no response, keeps the screen open along with the typed text.
			if (result != null) {
				if (result.getC() == 200) {
					Toast.makeText(CorrectionActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CorrectionActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				}
				finish();
			}

			// The dialog shown on submit is dismissed on every path, including after finish() has
			// already been called.
			loader.dismiss();
		}
	}

}
