/*
 * Shows the result of one submitted exam paper, named by the paperResultId extra that actionStart
 * puts in the intent. onCreate binds views, shows a loader and starts GradeMainAsyncTask with the
 * endpoint path. The task posts resultId and customerId, and parses the reply's data into
 * GradeData. onPostExecute fills in the score, the submission time and the time taken, and adds
 * one clickable GradeItem row per knowledge point. The buttons and rows open AnalysisActivity for
 * the same result id with different filters.
 */
package com.sydalor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.GradeData;
import com.sydalor.data.GradeDataKnowledges;
import com.sydalor.data.GradeDataPaper;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.GradeItem;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/*
 * Report
 */
public class ReportActivity extends BaseActivity {
	private Intent intent;
	private ImageButton ib_back;
	private TextView textview_score_head, textview_score_value,
			textview_score_total, tv_paper_time, tv_answer_time;
	private Button bt_all_analysis, bt_analysis;
	private LinearLayout layoutKnowledge;
	private ProgressDialogLoader loader;
	
	public static void actionStart(Context context, String paperResultId) {
		Intent intent = new Intent(context, ReportActivity.class);
		intent.putExtra("paperResultId", paperResultId);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		initViews();
		initDatas();
		initClick();
	}

	private void initViews() {

		ib_back = (ImageButton) findViewById(R.id.imageButton_grade_back);
		textview_score_head = (TextView) findViewById(R.id.textview_score_head);
		textview_score_value = (TextView) findViewById(R.id.textview_score_value);
		textview_score_total = (TextView) findViewById(R.id.textview_score_total);
		tv_paper_time = (TextView) findViewById(R.id.textView_grade_paper_time);
		tv_answer_time = (TextView) findViewById(R.id.textView_grade_answer_time);
		layoutKnowledge = (LinearLayout) findViewById(R.id.layout_grade_item);
		bt_all_analysis = (Button) findViewById(R.id.button_grade_all_analysis);
		bt_analysis = (Button) findViewById(R.id.button_grade_analysis);
	}

	private void initDatas() {
		loader = new ProgressDialogLoader(this);
		// The loader is dismissed at the end of onPostExecute, whether or not data arrived.
		loader.show();
		new GradeMainAsyncTask().execute("exam/getExamResultData.do");
	}

	private void initClick() {
		ClickListener clickListener = new ClickListener();
		ib_back.setOnClickListener(clickListener);
		bt_all_analysis.setOnClickListener(clickListener);
		bt_analysis.setOnClickListener(clickListener);
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageButton_grade_back:
				ReportActivity.this.finish();
				break;
			case R.id.button_grade_analysis:
				// The wrong-answers button passes "Error" as the third argument, while the
				// all-analysis button passes null for both filters.
				AnalysisActivity.actionStart(ReportActivity.this, 
						getIntent().getStringExtra("paperResultId"), "Error", null);
				break;
			case R.id.button_grade_all_analysis:
				AnalysisActivity.actionStart(ReportActivity.this, 
						getIntent().getStringExtra("paperResultId"), null, null);
				break;
			}
		}

	}

	/**
	 * Parses the string as epoch milliseconds and formats it in a fixed GMT+08:00 zone, whatever
	 * the device zone. For example, "0" becomes 1970年01月01日 08:00:00. Long.valueOf throws
	 * NumberFormatException on non-numeric input.
	 */
	private String formatDate(String date) {
		long millis = Long.valueOf(date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		// 时间转换加八个小时
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return sdf.format(millis);
	}

	/**
	 * 成绩主界面 load data
	 * 
	 */
	class GradeMainAsyncTask extends AsyncTask<String, Void, GradeData> {
		/**
		 * These fields are set when the task is constructed on the UI thread, from the activity's
		 * intent and the application object.
		 */
		private String resultId = getIntent().getStringExtra("paperResultId");
		private String customerId = ((SydalorApp) getApplication()).getCustomerId();

		@Override
		protected GradeData doInBackground(String... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("resultId", resultId);
			data.put("customerId", customerId);

			// params[0] is the endpoint path passed to execute.
			String jsonData = RequestUrl.sendData(params[0], data);
			GradeData object = null;
			if (jsonData != null) {
				ReturnData returnData = ParseJsonUtils.parseJson(jsonData);
				String jsonResultData = returnData.getData();
				// When sendData returns null, object stays null, and onPostExecute only dismisses
				// the loader.
				object = JsonUtils.getObject(jsonResultData,
						GradeData.class);
			}
			return object;
		}

		@Override
		protected void onPostExecute(GradeData result) {
			if (result != null) {
				GradeDataPaper paper = result.getPaper();
				//判断该试卷是否是正式试卷
				String gradeType = paper.getPaperResultType();
				// Only these two result types show a score out of the paper total. Any other type
				// shows right answers over total questions.
				if(gradeType.equals("RealPaper") || gradeType.equals("PayPaper")){
					textview_score_head.setText("总分"+paper.getPaperScore()+"分, "+paper.getPassScore()+"分及格");
					textview_score_value.setText(paper.getScore());
					textview_score_total.setText("分");
				}else {
					textview_score_head.setText("答对");
					textview_score_value.setText(paper.getRightNum());
					textview_score_total.setText("道/"+paper.getTotalNum()+"道");
				}
				tv_paper_time.setText("交卷时间: "+formatDate(paper.getEndDate()));
				// Integer division by 60 truncates, so the displayed minimum is 1. For example,
				// "59" gives 0 and is shown as 1 minute, and "150" gives 2.
				Integer time = Integer.valueOf(paper.getRealTime()) / 60;
				if(time<1){
					tv_answer_time.setText("答题用时: 1分钟");
				}else {
					tv_answer_time.setText("答题用时: " + time + "分钟");
				}
				
				List<GradeDataKnowledges> knowledges = result.getKnowledges();
				for (int i = 0; i < knowledges.size(); i++) {
					GradeItem gradeItem = new GradeItem(ReportActivity.this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					gradeItem.setLayoutParams(params);
					gradeItem.setTitle(knowledges.get(i).getKnowledge());
					gradeItem.setDetails(knowledges.get(i).getRightNum(),
							knowledges.get(i).getTotalNum());
					// A final copy of the index lets the listener capture it, so each row opens
					// the analysis filtered by its own knowledge name.
					final int number = i;
					gradeItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AnalysisActivity.actionStart(ReportActivity.this, 
									getIntent().getStringExtra("paperResultId"), null, knowledges.get(number).getKnowledge());
						}
					});
					// Rows are appended to the layout in the order the list gives them.
					layoutKnowledge.addView(gradeItem);
				}
			}
			loader.dismiss();
		}
	}
}
