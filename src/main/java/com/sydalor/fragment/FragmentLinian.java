/*
 * Lists the subject's past exam papers under an ad header and either opens a chosen paper or sends
 * the user to payment. The cached view sets tab flag 1 when first built; onResume then runs
 * initDatas, which shows a progress loader and starts TopicAsyncTask. The task fetches and parses
 * the paper list off the main thread, and onPostExecute passes the result to initAssignment.
 * initAssignment sets up the header's pay section and binds a TopicAdapter whose getView also
 * fills topic_id, which the item click handler reads.
 */
package com.sydalor.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.activity.ExamActivity;
import com.sydalor.activity.PayActivity;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.QuestionBankTopicData;
import com.sydalor.data.QuestionBankTopicDataInfo;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentLinian extends Fragment {
	private View view;// base view
	private ListView lv_topic;// 题库试卷 ListView
	/**
	 * Paper ids by list index; TopicAdapter.getView fills this, and the click handler reads it.
	 */
	private List<Integer> topic_id;// 试卷ID
	private List<String> topic_paperTitle;// 试卷/真题标题
	private Intent intent;
	private String customerId;
	private String subjectId;// 用户当前科目数据
	private String realOrPayExam;// 判断是请求真题还是付费试题
	private LinearLayout layoutHeader;
	private ProgressDialogLoader loader;
	/**
	 * Read when a pay click happens rather than when its listener is made, so clicks use the
	 * latest value.
	 */
	private String mPrivateeduId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			SydalorApp.getInstance().setTabFlag(1);
			view = inflater.inflate(R.layout.fragment_linian, container, false);
			lv_topic = (ListView) view.findViewById(R.id.listView_question_bank_topic);
			// The header becomes list position 0, so paper rows start at position 1.
			layoutHeader = (LinearLayout) inflater.inflate(R.layout.ads, null);
			ImageView img = (ImageView) layoutHeader.findViewById(R.id.imageview_ads);
			img.setImageDrawable(getResources().getDrawable(R.drawable.ads_2));
			lv_topic.addHeaderView(layoutHeader);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		initDatas();
	}

	public void initDatas() {
		// The flag is cleared before the request, so later resumes don't fetch the list again.
		if (SydalorApp.getInstance().isTabNeedUpdate(1)) {
			SydalorApp.getInstance().clearTabFlag(1);
			loader = new ProgressDialogLoader(getActivity());
			loader.show();
			new TopicAsyncTask().execute();
		}
	}

	private void initAssignment(final QuestionBankTopicData topicData) {
		// Only when code is "1" is the pay section shown, filled from getEdu(), and wired to open
		// PayActivity.
		if (topicData.getCode().equals("1")) {
			layoutHeader.findViewById(R.id.ads_container).setVisibility(View.VISIBLE);
			TextView payMark = (TextView) layoutHeader.findViewById(R.id.textview_ads_detail);
			payMark.setText(topicData.getEdu().getMark());
			TextView payMoney = (TextView) layoutHeader.findViewById(R.id.text_ads_money);
			payMoney.setText(topicData.getEdu().getPayMoney());
			Button payButton = (Button) layoutHeader.findViewById(R.id.button_ads_buy);
			payButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PayActivity.actionStart(getActivity(), mPrivateeduId);
				}
			});
			mPrivateeduId = topicData.getEdu().getId();
			layoutHeader.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PayActivity.actionStart(getActivity(), mPrivateeduId);
				}
			});
		} else {
			layoutHeader.findViewById(R.id.ads_container).setVisibility(View.GONE);
		}

		TopicAdapter topicAdapter = new TopicAdapter(topicData.getList());
		// A zero (transparent) cache color hint stops the list painting a solid color behind rows
		// while scrolling.
		lv_topic.setCacheColorHint(0);
		lv_topic.setAdapter(topicAdapter);
		lv_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With code "1", every row, the header included, opens payment instead of a paper.
				if(topicData.getCode().equals("1")){
					PayActivity.actionStart(getActivity(), mPrivateeduId);
				}else{
					// The parent's adapter wraps TopicAdapter because of the header; it gives -1
					// for the header and otherwise the wrapped id, here the paper index (position
					// 1 gives 0).
					int newpos = (int) parent.getAdapter().getItemId(position);
					// the header row has no paper
					if (newpos < 0) {
						return;
					}
					// Mode 2 with the paper id as a string.
					ExamActivity.actionStartPaper(getActivity(), 2, topic_id.get(newpos).toString());
				}
			}
		});
	}

	public class TopicAsyncTask extends AsyncTask<String, Void, QuestionBankTopicData> {

		@Override
		protected QuestionBankTopicData doInBackground(String... params) {
			customerId = SydalorApp.getInstance().getCustomerId();
			subjectId = SydalorApp.getInstance().getSubjectId();
			realOrPayExam = "realExam";
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", customerId);
			data.put("subjectId", subjectId);
			data.put("realOrPayExam", realOrPayExam);
			String result = RequestUrl.sendData("exam/getSubjectRealExamInfo.do", data);
			QuestionBankTopicData object;
			if (result != null) {
				// The reply is an envelope whose data field is itself JSON and is parsed a second
				// time.
				ReturnData returnData = ParseJsonUtils.parseJson(result);
				String resultData = returnData.getData();
				object = JsonUtils.getObject(resultData, QuestionBankTopicData.class);
			} else
				object = null;
			return object;
		}

		@Override
		protected void onPostExecute(QuestionBankTopicData result) {
			// A non-null but empty list still reaches initAssignment after the toast, so the
			// header and an empty adapter are applied.
			if ((result != null) && (result.getList().size() != 0)) {
				initAssignment(result);
			} else {
				Toast.makeText(getActivity(), "没有内容", Toast.LENGTH_SHORT).show();
				if(result != null){
					initAssignment(result);
				}
			}
			// Dismissed on every path, including a failed request.
			loader.dismiss();
		}
	}

	public class TopicAdapter extends BaseAdapter {
		private List<QuestionBankTopicDataInfo> topicDatas;

		public TopicAdapter(List<QuestionBankTopicDataInfo> topicDatas) {
			this.topicDatas = topicDatas;
		}

		@Override
		public int getCount() {
			return topicDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return topicDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position works as the id so the click handler can index topic_id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// The holder stored in the tag saves repeated findViewById calls on recycled rows.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_item_linian, null, true);
				mHolder.topic_icon = (ImageView) convertView.findViewById(R.id.imageView_topic_pay_ico);
				mHolder.topic_title = (TextView) convertView.findViewById(R.id.textView_question_bank_topic_pay_title);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			// Both lists are rebuilt from every paper on each getView call, so they always match
			// the current adapter data.
			topic_id = new ArrayList<Integer>();
			topic_paperTitle = new ArrayList<String>();

			for (QuestionBankTopicDataInfo datas : topicDatas) {
				topic_id.add(Integer.valueOf(datas.getId()));
				topic_paperTitle.add(datas.getPaperTitle());
			}

			mHolder.topic_title.setText(topic_paperTitle.get(position));
			mHolder.topic_icon.setImageResource(R.drawable.icon_zhen);

			return convertView;
		}

		class ViewHolder {
			private TextView topic_title;
			private ImageView topic_icon;
		}
	}
}
