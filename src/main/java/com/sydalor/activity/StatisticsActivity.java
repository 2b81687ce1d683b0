/*
 * Learning-statistics screen. onCreate binds the text views, shows a progress dialog and starts
 * LearnAnalyzeMainTask. That task posts the current customer id and subject id, taken from the
 * application object, to the analysis endpoint and parses the data part of the reply into
 * LearnAnalyzeData. onPostExecute writes the total, the per-category counts and the rates into the
 * views, then closes the dialog. The back button only finishes the screen.
 */
package com.sydalor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.LearnAnalyzeData;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：学习统计主界面
 */
public class StatisticsActivity extends BaseActivity {

	private ImageButton ib_back;
	private TextView tv_Total, tv_noRealNoPayNum, tv_RealNum, tv_PayNum,tv_noRealNoPayNumRight, tv_RealNumRight, tv_PayNumRight, tv_noRealNoPayNumRightRate,
			tv_RealNumRightRate, tv_PayNumRightRate;
	/**
	 * Set on the worker thread in doInBackground from the ids the application holds at that
	 * moment, such as the subject chosen at startup.
	 */
	private String customerId, subjectId;

	private ProgressDialogLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);

		initViews();
		initDatas();
		initClick();
	}

	private void initViews() {
		ib_back = (ImageButton) findViewById(R.id.imageButton_AnalyzeMain_back);
		tv_Total = (TextView) findViewById(R.id.textview_AnalyzeMain_score);
		tv_noRealNoPayNum = (TextView) findViewById(R.id.textview_AnalyzeMain_section);
		tv_RealNum = (TextView) findViewById(R.id.textview_AnalyzeMain_topic);
		tv_PayNum = (TextView) findViewById(R.id.textview_AnalyzeMain_pay);
		tv_noRealNoPayNumRightRate = (TextView) findViewById(R.id.textview_AnalyzeMain_section_probability);
		tv_RealNumRightRate = (TextView) findViewById(R.id.textview_AnalyzeMain_topic_probability);
		tv_PayNumRightRate = (TextView) findViewById(R.id.textview_AnalyzeMain_pay_probability);
	}

	private void initDatas() {

		loader = new ProgressDialogLoader(StatisticsActivity.this);
		// The dialog is shown before the task starts, so it covers the whole request;
		// LearnAnalyzeMainTask dismisses it when it finishes.
		loader.show();
		new LearnAnalyzeMainTask().execute();
	}

	// 初始化点击事件
	private void initClick() {
		ClickListener clickListener = new ClickListener();
		ib_back.setOnClickListener(clickListener);

	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageButton_AnalyzeMain_back:
				finish();
				break;
			}
		}
	}

	/**
	 * 获取学习统计的后台任务
	 */
	private class LearnAnalyzeMainTask extends
			AsyncTask<String, Void, LearnAnalyzeData> {

		@Override
		protected LearnAnalyzeData doInBackground(String... params) {

			customerId = ((SydalorApp) getApplication()).getCustomerId();
			subjectId = ((SydalorApp) getApplication()).getSubjectId();

			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", customerId);
			data.put("subjectId", subjectId);

			LearnAnalyzeData mLearnAnalyzeData;

			String str = RequestUrl.sendData("exam/analysis.do", data);
			// A null response string yields a null result, and the views then keep the text given
			// by the layout.
			if (str != null) {
				ReturnData mReturnData = ParseJsonUtils.parseJson(str);
				String resultData = mReturnData.getData();
				mLearnAnalyzeData = JsonUtils.getObject(resultData,
						LearnAnalyzeData.class);

			} else {
				mLearnAnalyzeData = null;
			}
			return mLearnAnalyzeData;
		}

		@Override
		protected void onPostExecute(LearnAnalyzeData result) {
			super.onPostExecute(result);
			if (result != null) {
				tv_Total.setText(result.getTotal());
				tv_noRealNoPayNum.setText("章节练习: " + result.getNoRealNoPayNum());
				tv_RealNum.setText("历年真题: " + result.getRealNum());
				tv_PayNum.setText("付费题库: " + result.getPayNum());
				// Rates get a percent sign appended, so a rate value of 85 is shown as "章节练习:
				// 85%".
				tv_noRealNoPayNumRightRate.setText("章节练习: "
						+ result.getNoRealNoPayNumRightRate() + "%");
				tv_RealNumRightRate.setText("历年真题: "
						+ result.getRealNumRightRate() + "%");
				tv_PayNumRightRate.setText("付费题库: "
						+ result.getPayNumRightRate() + "%");
			}
			// This call sits outside the null check, so the dialog closes whether or not data
			// arrived.
			loader.dismiss();
		}
	}
}
