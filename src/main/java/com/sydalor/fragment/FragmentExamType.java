/*
 * Shows a selectable grid of question types for the current subject, plus fixed difficulty and
 * error-filter boxes, and turns the selection into an exam request. The cached view sets tab flag
 * 2 when first built, so the first onResume loads. initDatas then runs
 * ScrollExamQuestionTypeAsyncTask, which fetches the types off the main thread and lays them out
 * three per row in onPostExecute. ClickListener reads checkBoxs and the fixed boxes to build an
 * underscore-separated Term string and starts ExamActivity in mode 3.
 */
package com.sydalor.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydalor.activity.ExamActivity;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.QuestionBankScrollData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.NetworkInfoUtils;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentExamType extends Fragment {

	private View view;//base view
	private LinearLayout linearLayout_type_root;
	/**
	 * Response entries, each a one-entry map of tag to label; index 0 is skipped when building the
	 * grid.
	 */
	private List<Map<String, String>> datas;
	/**
	 * Only the type boxes built from the response, never the invisible padding boxes; initDatas
	 * recreates the list on each reload, so ClickListener only sees the latest grid.
	 */
	private List<CheckBox> checkBoxs;
	/**
	 * Horizontal rows of the grid; entry i of datas goes into row (i - 1) / 3.
	 */
	private List<LinearLayout> linearLayouts;
	private CheckBox difficulty_checkBox1;//低难度
	private CheckBox difficulty_checkBox2;//中难度
	private CheckBox difficulty_checkBox3;//高难度
	private CheckBox error_checkBox1;//易错试题
	private CheckBox error_checkBox2;//未做试题
	private Button btn_generate_quiz;//生成快速习题
	private Button button_generate_standard;//生成模拟试题
	private String subjectId;
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused when the fragment's view is recreated.
		if (view == null) {
			SydalorApp.getInstance().setTabFlag(2);
			view = inflater.inflate(R.layout.fragment_tixing, container, false);
			initViews();
			initOnClick();

		}
		// A reused view may still be attached to its old container, and adding a view that has a
		// parent throws IllegalStateException, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initOnClick() {
		ClickListener clickListener = new ClickListener();
		btn_generate_quiz.setOnClickListener(clickListener);
		button_generate_standard.setOnClickListener(clickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		initDatas();
	}

	public void initDatas() {
		// Tab 2 reloads only when its flag is set. The flag is cleared first, so later resumes
		// don't request the list again; a failed request sets it back.
		if (SydalorApp.getInstance().isTabNeedUpdate(2)) {
			SydalorApp.getInstance().clearTabFlag(2);
			checkBoxs = new ArrayList<CheckBox>();
			linearLayouts = new ArrayList<LinearLayout>();
			// initDatas is public and may run before onCreateView has found the root, hence the
			// null check.
			if (linearLayout_type_root != null)
				linearLayout_type_root.removeAllViews();
			new ScrollExamQuestionTypeAsyncTask().execute();
		}
	}

	private void initViews() {
		linearLayout_type_root = (LinearLayout) view.findViewById(R.id.linearLayout_type_root);
		btn_generate_quiz = (Button) view.findViewById(R.id.button_generate_quiz);
		button_generate_standard = (Button) view.findViewById(R.id.button_generate_standard);
		difficulty_checkBox1 = (CheckBox) view.findViewById(R.id.difficulty_checkBox_1);
		difficulty_checkBox2 = (CheckBox) view.findViewById(R.id.difficulty_checkBox_2);
		difficulty_checkBox3 = (CheckBox) view.findViewById(R.id.difficulty_checkBox_3);
		error_checkBox1 = (CheckBox) view.findViewById(R.id.error_checkBox_1);
		error_checkBox2 = (CheckBox) view.findViewById(R.id.error_checkBox_2);
	}

	public class ScrollExamQuestionTypeAsyncTask extends AsyncTask<String, Void, QuestionBankScrollData> {

		@Override
		protected QuestionBankScrollData doInBackground(String... params) {
			// The subject is read when the request runs, so a reload after the subject changes
			// fetches that subject's types.
			subjectId = SydalorApp.getInstance().getSubjectId();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("subjectId", subjectId);
			String result = RequestUrl.sendData("exam/ExamQuestionType.do", data);
			// A null reply becomes a null result, which onPostExecute treats as a network error.
			if (result != null) {
				return JsonUtils.getObject(result, QuestionBankScrollData.class);
			} else {
				return null;
			}

		}

		@Override
		protected void onPostExecute(QuestionBankScrollData result) {
			super.onPostExecute(result);
			if (result != null) {
				datas = result.getData();
				FragmentActivity act = getActivity();
				if (act != null) {
					int px = Utils.dip2px(10);
					LinearLayout.LayoutParams layoutParamGroup = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
					layoutParamGroup.setMargins(px, px, px, px);
					// Rows needed for size - 1 entries, rounded up: size 8 gives 7 types and (7 +
					// 2) / 3 = 3 rows; size 0 or 1 gives 0 rows.
					int n = (datas.size() - 1 + 2) / 3;
					for (int i = 0; i < n; i++) {
						LinearLayout layout = new LinearLayout(act);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						linearLayout_type_root.addView(layout, layoutParamGroup);
						linearLayouts.add(layout);
					}
					// Zero width with weight 1 gives each box an equal share of its row, so three
					// per row form even columns.
					LinearLayout.LayoutParams layoutParmCheckbox = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

					for (int i = 1; i < datas.size(); i++) {
						// The map's first key becomes the tag that ClickListener puts into Term;
						// its value is the label shown.
						String key = datas.get(i).keySet().iterator().next();
						String value = datas.get(i).get(key);

						CheckBox checkBox = new CheckBox(act);
						checkBox.setLayoutParams(layoutParmCheckbox);
						checkBox.setButtonDrawable(R.drawable.checkbox);
						checkBox.setClickable(true);
						checkBox.setTag(key);
						checkBox.setText(value);
						checkBox.setTextSize(16);
						// Every type starts checked, so with no change the request covers each
						// listed type.
						checkBox.setChecked(true);
						checkBox.setTextColor(getResources().getColor(R.color.text));
						checkBoxs.add(checkBox);
						// For example i = 4 goes to row (4 - 1) / 3 = 1, the second row.
						int group = (i - 1) / 3;
						LinearLayout row = linearLayouts.get(group);
						row.addView(checkBox);
					}
					int n2 = datas.size();
					if (n2 > 1) {
						// pad the last row with invisible placeholders so it has three columns
						int group = (n2 - 1 - 1) / 3;
						LinearLayout row = linearLayouts.get(group);
						// Adds boxes until the count leaves remainder 1: size 8 adds two (8 to 9
						// to 10), filling the last row to three.
						while (n2 % 3 != 1) {
							CheckBox checkBox = new CheckBox(act);
							checkBox.setLayoutParams(layoutParmCheckbox);
							checkBox.setButtonDrawable(R.drawable.checkbox);
							checkBox.setClickable(false);
							// INVISIBLE keeps the box's width in the row, which GONE would drop.
							checkBox.setVisibility(View.INVISIBLE);
							checkBox.setText("---");
							checkBox.setTextSize(16);
							checkBox.setChecked(true);
							checkBox.setTextColor(getResources().getColor(R.color.black));
							row.addView(checkBox);
							n2++;
						}
					}
				}
			} else {
				// The flag was cleared before the request; setting it again makes the next
				// onResume retry.
				SydalorApp.getInstance().setTabFlag(2);
				Utils.toast(getActivity(), "网络异常");
			}
		}

	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each buffer holds codes that each end in "_".
			StringBuffer termsType = new StringBuffer();//类型
			StringBuffer termsDifficulty = new StringBuffer();//难度
			StringBuffer termsError = new StringBuffer();//错
			int count = 0;
			for (int i = 0; i < checkBoxs.size(); i++) {
				if (checkBoxs.get(i).isChecked()) {
					termsType.append(checkBoxs.get(i).getTag() + "_");
				} else {
					count++;
				}
			}
			// No type checked, or no type boxes at all, sends "0_" in place of a list.
			if (count == checkBoxs.size()) {
				termsType.setLength(0);
				termsType.append("0_");
			}
			count = 0;
			if (difficulty_checkBox1.isChecked()) {
				termsDifficulty.append("1_");
				count++;
			}
			if (difficulty_checkBox2.isChecked()) {
				termsDifficulty.append("2_");
				count++;
			}
			if (difficulty_checkBox3.isChecked()) {
				termsDifficulty.append("3_");
				count++;
			}
			// All three difficulties checked become "0_"; none checked leaves the part empty.
			if (count == 3) {
				termsDifficulty.setLength(0);
				termsDifficulty.append("0_");
			}

			count = 0;
			if (error_checkBox1.isChecked()) {
				termsError.append("1_");
				count++;
			}
			if (error_checkBox2.isChecked()) {
				termsError.append("2_");
				count++;
			}
			// Both error filters checked become "0_"; none checked leaves it empty.
			if (count == 2) {
				termsError.setLength(0);
				termsError.append("0_");
			}
			String Term;
			switch (v.getId()) {
			case R.id.button_generate_quiz:
				if (NetworkInfoUtils.checkNetState(getActivity()))
				{
				// Parts are joined with an extra "_": types "5_" with difficulty "0_" and no error
				// filter give "5__0___30".
				Term = termsType.toString() + "_" + termsDifficulty.toString() + "_" + termsError.toString() + "_" + "30";
				ExamActivity.actionStartTerm(getActivity(), 3, Term);
				}
				else{
					Toast.makeText(getActivity(), "操作失败暂无网络连接", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.button_generate_standard:
				if (NetworkInfoUtils.checkNetState(getActivity()))
				{
				// Same Term layout as the quick button; only the trailing number differs.
				Term = termsType.toString() + "_" + termsDifficulty.toString() + "_" + termsError.toString() + "_" + "50";
				ExamActivity.actionStartTerm(getActivity(), 3, Term);
				}
				else{
					Toast.makeText(getActivity(), "操作失败暂无网络连接", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

}
