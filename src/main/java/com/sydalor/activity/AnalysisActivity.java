/*
 * Shows an exam result's analysis as one pager page per question. The toolbar opens an
 * answer-sheet grid, toggles a favourite mark, starts a correction report and, when an error
 * filter came with inline data, removes a question from the error list. Questions come from the
 * "Data" extra as JSON or from a background request keyed by result, customer and subject ids.
 * initData filters them by the ErrorFilter or KnowledgeFilter extra into infos, which the pager
 * adapter, the grid and the page listener all read. currentExamQuestionId, currentMark and
 * currentPos follow the shown question and are read by the click handlers and the tasks they
 * start.
 */
package com.sydalor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.AnalysisData;
import com.sydalor.data.AnalysisDataInfo;
import com.sydalor.data.QuestionsDataType;
import com.sydalor.data.ReturnData;
import com.sydalor.fragment.FragmentAnalysis;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.utils.BaseFragmentActivity;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity owns the shown list and the toolbar state. Both adapters are inner classes reading
 * the activity's fields, so any change to infos must be followed by notifyDataSetChanged on the
 * pager adapter.
 */
public class AnalysisActivity extends BaseFragmentActivity {

	private ViewPager viewPager;
	private AnalysisMainViewPagerAdapter pagerAdapter;
	private String subjectId;
	private String customerId;
	private String resultId;
	private ProgressDialogLoader loader;
	private TextView tv_title;
	private ImageButton ib_Correction, ib_Block, ib_Flag;
	private LinearLayout layoutToolbar;
	private TextView tv_flag,tv_delete;
	private ImageButton ib_Back;
	/**
	 * Set by initData to the first kept question and by onPageSelected to the shown one; removal,
	 * favourite and correction all act on this id.
	 */
	private String currentExamQuestionId;
	private String currentMark;
	/**
	 * Index into infos of the shown page, used to update that entry's mark when the favourite
	 * toggle is tapped.
	 */
	private int currentPos = 0;
	private AnalysisData analysisData;
	private int deletePosition;
	/**
	 * Kept so a removal can call onPageSelected directly when the pager's index does not change.
	 */
	private ViewPager.OnPageChangeListener pageListener;
	
	/**
	 * Starts the screen without the "Data" extra, so onCreate fetches the questions over the
	 * network. A null filter is left out of the intent, and getStringExtra later returns null, so
	 * no filter is applied.
	 */
	public static void actionStart(Context context, String paperResultId,
			String ErrorFilter, String KnowledgeFilter) {
		Intent in = new Intent(context, AnalysisActivity.class);
		in.putExtra("paperResultId", paperResultId);
		if (ErrorFilter != null) {
			in.putExtra("ErrorFilter", ErrorFilter);
		}
		if (KnowledgeFilter != null) {
			in.putExtra("KnowledgeFilter", KnowledgeFilter);
		}
		context.startActivity(in);
	}

	/**
	 * The questions shown, one page each; null until data arrives, which the adapters treat as
	 * zero pages.
	 */
	public List<AnalysisDataInfo> infos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analysis);
		initViews();
		pagerAdapter = new AnalysisMainViewPagerAdapter(
				getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Keeps two pages on each side of the current one alive, so nearby FragmentAnalysis pages
		// are not rebuilt on every swipe.
		viewPager.setOffscreenPageLimit(2);
		loader = new ProgressDialogLoader(this);
		Intent intent = getIntent();
		resultId = intent.getStringExtra("paperResultId");
		customerId = ((SydalorApp) getApplication()).getCustomerId();
		subjectId = ((SydalorApp) getApplication()).getSubjectId();
		// First creation: the list comes either inline from the intent or from the server; on
		// recreation it comes from the saved bundle instead.
		if (savedInstanceState == null) {
			String AnalysisDataString = intent
					.getStringExtra("Data");
			if (AnalysisDataString != null) {
				analysisData = JsonUtils.getObject(AnalysisDataString,
						AnalysisData.class);
				// A deleteId of -1 means nothing is removed, only filtered and shown.
				initData(analysisData, -1);
			} else {
				// The fetch task dismisses this loader in onPostExecute whether or not data came
				// back.
				loader.show();
				new AnalysisAsyncTask().execute();
			}
		} else {
			// onSaveInstanceState stored infos as the only element of this list, so element 0 is
			// the question list.
			ArrayList list=savedInstanceState.getParcelableArrayList("list");
			infos = (List<AnalysisDataInfo>) list.get(0);
			pagerAdapter.notifyDataSetChanged();
			// The saved questions stand in for the data, so 收藏, 纠错 and 移除 know the first
			// question again; filtering them once more keeps the same list.
			analysisData = new AnalysisData();
			analysisData.setData(infos);
			initData(analysisData, -1);
		} 
		// Listeners are attached after the data is set, and onPageSelected reads infos by the
		// pager's position.
		initClick();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// infos is wrapped as the single element of a list so it can go through
		// putParcelableArrayList; onCreate unwraps element 0.
		ArrayList list=new ArrayList();
		list.add(infos);
		outState.putParcelableArrayList("list", list);
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.vPager_analysis_content);
		layoutToolbar = (LinearLayout) findViewById(R.id.analysis_toolbar_layout);
		ib_Back = (ImageButton) findViewById(R.id.imageButton_analysis_back);
		tv_title = (TextView) findViewById(R.id.textView_analysis_title);
		ib_Correction = (ImageButton) findViewById(R.id.imageButton_analysis_correction);
		ib_Block = (ImageButton) findViewById(R.id.imagebutton_analysis_answer_sheet);
		ib_Flag = (ImageButton) findViewById(R.id.imagebutton_analysis_flag);
		tv_flag=(TextView) findViewById(R.id.textview_analysis_flag);
		Intent intent = getIntent();
		String AnalysisDataString = intent
				.getStringExtra("Data");
		// The remove control is shown only when both the "Data" and "ErrorFilter" extras are
		// present; the network path never shows it.
		if (AnalysisDataString != null) {
			String ErrorFilter = intent.getStringExtra("ErrorFilter");
			if (ErrorFilter != null) {
				findViewById(R.id.layout_analysis_delete).setVisibility(
						View.VISIBLE);
			}
		}
	}

	public void initClick() {
		ib_Back.setOnClickListener(new ClickListener());
		findViewById(R.id.layout_analysis_card).setOnClickListener(
				new ClickListener());
		findViewById(R.id.layout_analysis_fav).setOnClickListener(
				new ClickListener());
		findViewById(R.id.layout_analysis_correction).setOnClickListener(
				new ClickListener());
		findViewById(R.id.layout_analysis_delete).setOnClickListener(
				new ClickListener());
		// The listener is stored in pageListener so DeleteErrorAsyncTask can call onPageSelected
		// itself.
		viewPager.addOnPageChangeListener(pageListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentExamQuestionId = infos.get(position).getExamQuestionId();
				currentMark=infos.get(position).getMarkId();
				// Only the exact string "-1" counts as not favourited; any other mark, null
				// included, shows the favourited icon and text.
				if("-1".equals(currentMark)){
					ib_Flag.setImageResource(R.drawable.nav_fav);
					tv_flag.setText("未收藏");
				}else{
					ib_Flag.setImageResource(R.drawable.nav_favy);
					tv_flag.setText("已收藏");
				}
				currentPos = position;
			}

			@SuppressWarnings("unused")
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Rebuilds infos from the data's list: removes entries whose id equals deleteId when deleteId
	 * is at least 0, applies the intent's filter, refreshes the favourite toolbar for the first
	 * kept question, and redraws the pager. For example, deleteId 42 drops question 42 from the
	 * data's own list before filtering, so the removal also holds for later calls.
	 */
	private void initData(AnalysisData analysisData, int deleteId) {
		if (analysisData != null) {
			List<AnalysisDataInfo> AllInfos = analysisData.getData();

			if (AllInfos != null) {
				if (deleteId >= 0) {
					// delete
					int id;
					for (int i = 0; i < AllInfos.size(); i++) {
						// Question ids must be numeric here; a non-numeric id makes
						// Integer.parseInt throw NumberFormatException.
						id = Integer.parseInt(AllInfos.get(i)
								.getExamQuestionId());
						if (id == deleteId) {
							AllInfos.remove(i);
						}
					}
				}

				if (AllInfos != null && AllInfos.size() > 0) {
					currentExamQuestionId = AllInfos.get(0).getExamQuestionId();
					int sum = AllInfos.size();
					Intent intent = getIntent();
					String KnowledgeFilter = intent.getStringExtra("KnowledgeFilter");
					String ErrorFilter = intent.getStringExtra("ErrorFilter");
					// ErrorFilter takes precedence: when both extras are set, only entries whose
					// result equals ErrorFilter are kept. For example, ErrorFilter "Error" keeps
					// only entries whose result is "Error". Each entry needs a non-null result or
					// knowledge for the filter used, since equals is called on it.
					if (KnowledgeFilter != null || ErrorFilter != null) {
						infos = new ArrayList<AnalysisDataInfo>();

						if (ErrorFilter != null) {
							for (int i = 0; i < sum; i++) {
								if (AllInfos.get(i).getResult()
										.equals(ErrorFilter)) {
									infos.add(AllInfos.get(i));
								}
							}
						} else if (KnowledgeFilter != null) {
							for (int i = 0; i < sum; i++) {
								if (AllInfos.get(i).getKnowledge()
										.equals(KnowledgeFilter)) {
									infos.add(AllInfos.get(i));
								}
							}
						} else {
							assert false : "断言失败";
						}
					} else {
						// Without a filter, infos is the data's own list object, so removals from
						// AllInfos change infos directly.
						infos = AllInfos;
					}

					if (infos != null && infos.size() > 0) {
						currentExamQuestionId = infos.get(0).getExamQuestionId();
						currentMark = infos.get(0).getMarkId();
						if ("-1".equals(currentMark)) {
							ib_Flag.setImageResource(R.drawable.nav_fav);
							tv_flag.setText("未收藏");
						} else {
							ib_Flag.setImageResource(R.drawable.nav_favy);
							tv_flag.setText("已收藏");
						}
					} else {
						// A filter that matched nothing hides the toolbar, since there is no
						// question for the favourite, correction or remove actions.
						layoutToolbar.setVisibility(View.GONE);
					}
					// getItemPosition returns POSITION_NONE, so this rebuilds every page from the
					// new infos.
					pagerAdapter.notifyDataSetChanged();
				} else {
					// No question is left (the last one was removed): no pages, as for a filter that
					// matched nothing.
					infos = AllInfos;
					layoutToolbar.setVisibility(View.GONE);
					pagerAdapter.notifyDataSetChanged();
				}
				// The loader is dismissed here only when the data's list is not null; the fetch
				// task dismisses it on every answer.
				loader.dismiss();
			}
		}
	}

	/**
	 * Opens a full-width popup with a grid of numbered cells for infos; tapping a cell moves the
	 * pager to that question and closes the popup.
	 */
	private void showAnswerSheet(View v) {
		// 利用layoutInflater获得View
		View contentView=LayoutInflater.from(this).inflate(R.layout.answersheet, null);

		final PopupWindow mPopupWindow = new PopupWindow(contentView, 
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 设置按钮的点击事件
		contentView.findViewById(R.id.imageview_answersheet_close).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});
		contentView.findViewById(R.id.button_answersheet).setVisibility(View.GONE);
		final GridView gridView = (GridView) contentView
				.findViewById(R.id.gridview_answersheet);
		AnalysisGridViewAdapter adapter = new AnalysisGridViewAdapter(infos,
				null);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view ,
					int position, long id) {
				// setCurrentItem is skipped for the shown page, so tapping the current cell just
				// closes the popup.
				if (viewPager.getCurrentItem() != position)
					viewPager.setCurrentItem(position);
				mPopupWindow.dismiss();
			}
		});
		// The popup only closes on outside taps when it has a background drawable, so an empty
		// ColorDrawable is set.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable()); // 要为popWindow设置一个背景才有效,popWindow设置属性，使其点击对话框外部可消失
		// 设置好参数之后再show
		mPopupWindow.setFocusable(true);
		int[] location=new int[2];
		v.getLocationOnScreen(location);
		
		Point size=new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		int ScreenHeight=size.y;
		// The height runs from the anchor's top to the screen's bottom: on a 1920-pixel-high
		// screen with the anchor's top at y 600 it is 1320.
		mPopupWindow.setHeight(ScreenHeight-location[1]);
		
		// The negative y offset of the anchor's height puts the popup's top on the anchor's top
		// instead of below it.
		mPopupWindow.showAsDropDown(v, 0, -v.getHeight());
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Grid adapter for the answer sheet: one cell per question, numbered from 1 and drawn by its
	 * result.
	 */
	class AnalysisGridViewAdapter extends BaseAdapter {

		List<AnalysisDataInfo> infos;

		public AnalysisGridViewAdapter(List<AnalysisDataInfo> infos,
				List<QuestionsDataType> types) {

			this.infos = infos;
		}

		@Override
		public int getCount() {

			return (infos == null) ? 0 : infos.size();
		}

		@Override
		public Object getItem(int position) {

			return infos == null ? null : infos.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder mHolder;
			// Inflates a cell only when no recycled view is given; otherwise it reuses the views
			// cached in the tag's ViewHolder.
			if (convertView == null) {
				convertView = LayoutInflater.from(AnalysisActivity.this)
						.inflate(R.layout.griditem_card, null);
				mHolder = new ViewHolder();
				mHolder.iv_block = (ImageView) convertView
						.findViewById(R.id.button_gridview_card);
				mHolder.tv_number = (TextView) convertView
						.findViewById(R.id.textView_gridview_cardnum);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			mHolder.tv_number.setText("" + (position + 1));
			// "Right" gives the right-answer drawable and white text, "Error" the wrong-answer
			// drawable and white text, and any other result the initial drawable with blue text. A
			// null result throws here.
			if (infos.get(position).getResult().equals("Right")) {
				mHolder.iv_block
						.setImageResource(R.drawable.answer_btn_right);
				mHolder.tv_number.setTextColor(0xFFFFFFFF);
			} else if (infos.get(position).getResult().equals("Error")) {
				mHolder.iv_block
						.setImageResource(R.drawable.answer_btn_wrong);
				mHolder.tv_number.setTextColor(0xFFFFFFFF);
			} else {
				mHolder.iv_block
						.setImageResource(R.drawable.answer_btn_init);
				mHolder.tv_number.setTextColor(getResources().getColor(
						R.color.blue));
			}

			return convertView;
		}

		class ViewHolder {
			ImageView iv_block;
			TextView tv_number;
		}

		public class HeaderViewHolder {
			public TextView mTextView;
		}

		class GridAnalysisItem {
			public String id;
			public int typeId;
			public String result;
		}
	}

	/**
	 * Pager adapter that builds one FragmentAnalysis per entry of the activity's infos.
	 */
	class AnalysisMainViewPagerAdapter extends FragmentStatePagerAdapter {

		private Fragment mCurrentFragment;

		public Fragment getCurrentFragment() {
			return mCurrentFragment;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// Tracks the fragment the pager currently shows, so getCurrentFragment returns the
			// page in view.
			if (getCurrentFragment() != object) {
				mCurrentFragment = ((Fragment) object);
			}
			super.setPrimaryItem(container, position, object);
		}

		public AnalysisMainViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {

			// Both a null and an empty list give zero pages.
			return (infos == null || infos.size()==0) ? 0 : infos.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt from infos on every change, so a removed question is not shown.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets its index, the total count and its own entry.
			return FragmentAnalysis.newInstance(position,
					infos.size(), infos.get(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * One listener class dispatches on the clicked view's id; a separate instance is attached to
	 * each view, and it keeps no state of its own.
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.imageButton_analysis_back:
				AnalysisActivity.this.finish();
				break;
			case R.id.layout_analysis_card:
				showAnswerSheet(view);
				break;
			case R.id.layout_analysis_fav:  //收藏
				// The toggle flips the local mark, the shown entry's markId and the toolbar first,
				// then posts the new mark. Updating the entry makes onPageSelected show the new
				// state when the user returns to this page.
				if ("-1".equals(currentMark)) {
					currentMark="1";
					infos.get(currentPos).setMarkId("1");
					ib_Flag.setImageResource(R.drawable.nav_favy);
					tv_flag.setText("已收藏");
					//标记收藏
					new FlagAsyncTask("1").execute();
				} else {
					currentMark="-1";
					infos.get(currentPos).setMarkId("-1");
					ib_Flag.setImageResource(R.drawable.nav_fav);
					tv_flag.setText("未收藏");
					//去掉收藏 标记
					new FlagAsyncTask("-1").execute();
				}
				break;
			case R.id.layout_analysis_delete:
				// Removal is only started while at least one question is listed.
				if (infos.size() > 0) {
					new DeleteErrorAsyncTask().execute();
				}
				break;
			case R.id.layout_analysis_correction: //纠错
				CorrectionActivity
						.actionStart(AnalysisActivity.this, currentExamQuestionId);
				break;
			}
		}
		
	}
	
	/**
	 * Posts a removal of the shown question from the customer's error list and, on code 200, drops
	 * it locally and moves the pager to a neighbouring question.
	 */
	public class DeleteErrorAsyncTask extends AsyncTask<String, Void, ReturnData> {

		private int deletedQuestionId=-1;
		/**
		 * Captured on the UI thread when the task is created, before doInBackground runs.
		 */
		private String examQuestionId = currentExamQuestionId;
		
		@Override
		protected ReturnData doInBackground(String... params) {
			customerId = ((SydalorApp) getApplication()).getCustomerId();
			// The id is the one shown when 移除 was tapped, and onPostExecute later removes that id
			// even if the page has changed.
			deletedQuestionId=Integer.parseInt(examQuestionId);
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", customerId); //学员ID
			data.put("examQuestionId", examQuestionId); //错题试题id 
			// A null reply leaves r null, and onPostExecute then changes nothing.
			String result = RequestUrl.sendData("customer/removeCustomerCorrect.do",data);
			ReturnData r;
			if(result != null){ 
				r = ParseJsonUtils.parseJson(result);
			}else{
				r=null;
			}
			
			return r;
		}

		@Override
		protected void onPostExecute(ReturnData result) {
			super.onPostExecute(result);
			// Only a parsed reply with code 200 counts as removed; any other reply leaves the list
			// and pager unchanged, with no message.
			if(result!=null&&result.getC()==200){
				// The index is taken before initData shrinks the list, so the pager can stay at
				// the same place.
				deletePosition = viewPager.getCurrentItem();
				if (infos.size() > 0) { 
					// The remove control is visible only with the "Data" extra, so analysisData
					// holds the list that infos was filtered from.
					initData(analysisData, deletedQuestionId);
					Toast.makeText(AnalysisActivity.this, "移除成功", Toast.LENGTH_SHORT).show();
					if(infos.size()>0){
						int newPosition=deletePosition;
						// Past the new end, the pager moves to the last question: with 5
						// questions, removing the one at index 4 leaves 4, and the pager goes to
						// index 3.
						if(deletePosition>=infos.size()){
							newPosition=infos.size()-1;
						}
						viewPager.setCurrentItem(newPosition);  
						// The pager reports no change when it stays on its index, so the toolbar
						// is pointed at the question now shown.
						pageListener.onPageSelected(newPosition);
						
					} else {
						// The last question was removed, so nothing is left to show.
						finish();
					}
				}else{
					finish();
				}
			}
			
		}
		
	}

	/**
	 * Fetches the result's questions for the current customer and subject, and hands them to
	 * initData on the UI thread.
	 */
	public class AnalysisAsyncTask extends AsyncTask<String, Object, AnalysisData> {

		@Override
		protected AnalysisData doInBackground(String... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("resultId", resultId);
			data.put("customerId", customerId);
			data.put("subjectId", subjectId);
			String result = RequestUrl.sendData("exam/examQuestionAnalysis.do", data);
			AnalysisData report;
			if (result != null) {
				report = JsonUtils.getObject(result, AnalysisData.class);
			} else {
				report = null;
			}
			return report;
		}

		@Override
		protected void onPostExecute(AnalysisData result) {
			super.onPostExecute(result);
			// A null result means no reply or nothing parsed; a network-error toast is shown and
			// the pager stays empty.
			if (result != null) {
				initData(result, -1);
			} else {
				Toast.makeText(AnalysisActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
			loader.dismiss();
		}

	}
	
	/**
	 * Posts a favourite mark for one question: "1" sets it and "-1" clears it, as passed in by the
	 * toggle.
	 */
	public class FlagAsyncTask extends AsyncTask<Object, Object, ReturnData> {
		
		private String customerId;
		private String mark;
		private String subjectId;
		/**
		 * Captured at creation, so the mark applies to the question shown when the toggle was
		 * tapped even if the page changes before the request runs.
		 */
		private String examQuestionId = currentExamQuestionId;
		
		public FlagAsyncTask(String Mark) {  //mark 是否收藏
			this.mark=Mark;
		}
		
		@Override
		protected ReturnData doInBackground(Object... params) {
			Intent mIntent = getIntent();
			// Writes the activity's resultId field again from the intent, on the background
			// thread.
			resultId = mIntent.getStringExtra("paperResultId");
			customerId = ((SydalorApp) getApplication()).getCustomerId();
			subjectId = ((SydalorApp) getApplication()).getSubjectId();
			customerId = ((SydalorApp) getApplication()).getCustomerId();
			subjectId = ((SydalorApp) getApplication()).getSubjectId();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", customerId); //学员ID
			data.put("examQuestionId", examQuestionId); //错题试题id
			data.put("mark", mark); //是否收藏  -1=否 1=是
			data.put("subjectId", subjectId); //科目id 
			
			// The icon, text and entry's mark were already changed before this task started, and
			// onPostExecute makes no change for any reply.
			String result = RequestUrl.sendData("exam/markQuestions.do", data);
			ReturnData r;
			if(result != null){ 
				r = ParseJsonUtils.parseJson(result);
			}else{
				r=null;
			}
			
			return r;
		}

		@Override
		protected void onPostExecute(ReturnData result) {
			super.onPostExecute(result);
			if(result!=null&&result.getC()==200){
				
			}
			
		}
		
	}

}
