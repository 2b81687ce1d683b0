/*
 * Shows the chapter tree for the current subject, with an ad or purchase header above it. On
 * resume it fetches the chapters from the server when the app's tab flag 0 asks for an update. It
 * flattens the nested chapters into id/parent-id rows and renders them through SectionTreeAdapter.
 * A row click either opens the payment screen or starts an exam for that chapter. The root view is
 * created once and reused, so the list and header survive being shown again.
 */
package com.sydalor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.activity.ExamActivity;
import com.sydalor.activity.PayActivity;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.QuestionBankSectionData;
import com.sydalor.data.QuestionBankSectionDataList;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.ui.tree.Node;
import com.sydalor.ui.tree.TreeListViewAdapter;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;
import com.sydalor.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentChapter extends Fragment {

	private View view;
	private ListView lv_section;

	private String customerId;
	private String subjectId ;
	
	/** the width of separator in case you use multiple levels **/
	private int widthSeparatorPadding;
	/**
	 * Flat list of rows that recursiveData builds from the nested server data. initDatas replaces
	 * it with a new list on every load.
	 */
	private List<QuestionBankSectionDataList> mDatas;
	private Intent intent;
	
	private ProgressDialogLoader loader;
	private LinearLayout layoutHeader;
	private String mPrivateeduId;
	/**
	 * Response code. "1" switches the header to purchase mode and sends every row click to the
	 * payment screen.
	 */
	private String mCode;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The view is inflated only once. Later calls return the same view after detaching it from
		// its previous parent, because adding a view that already has a parent would throw.
		if (view == null) {
			SydalorApp.getInstance().setTabFlag(0); //0:章节练习
			
			view = inflater.inflate(R.layout.fragment_chapter, container, false);
			lv_section = (ListView) view.findViewById(R.id.listView_question_bank_section);
			layoutHeader = (LinearLayout) inflater.inflate(R.layout.ads, null);
			ImageView img = (ImageView) layoutHeader.findViewById(R.id.imageview_ads);
			img.setImageDrawable(getResources().getDrawable(R.drawable.ads_1));
			lv_section.addHeaderView(layoutHeader);
			
			widthSeparatorPadding = Utils.dip2px(60);
			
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

	/**
	 * 加载网上数据
	 */
	public void initDatas() {
		// Loads only when the app reports that tab 0 needs an update. The flag is cleared before
		// the task starts, so further resumes do not reload unless it is set again. A new empty
		// mDatas prevents rows from the previous load being appended to.
		if (SydalorApp.getInstance().isTabNeedUpdate(0)) {
			SydalorApp.getInstance().clearTabFlag(0);
			loader = new ProgressDialogLoader(getActivity());
			mDatas = new ArrayList<QuestionBankSectionDataList>();
			loader.show();
			new SectionAsyncTask().execute();
		}
	}

	/**
	 * 从网上获得的数据生成节点树
	 * 
	 * @param sectionData
	 */
	public void initAssignment(QuestionBankSectionData sectionData) {
		
		mCode = sectionData.getCode();
		// In purchase mode, both the buy button and the whole header open PayActivity. The
		// listeners read mPrivateeduId when clicked, so setting it after them still works.
		if (mCode.equals("1")) {
			layoutHeader.findViewById(R.id.ads_container).setVisibility(View.VISIBLE);
			TextView payMark = (TextView) layoutHeader.findViewById(R.id.textview_ads_detail);
			payMark.setText(sectionData.getEdu().getMark());
			TextView payMoney = (TextView) layoutHeader.findViewById(R.id.text_ads_money);
			payMoney.setText(sectionData.getEdu().getPayMoney());
			Button payButton = (Button) layoutHeader.findViewById(R.id.button_ads_buy);
			payButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PayActivity.actionStart(getActivity(), mPrivateeduId);
				}
			});
			mPrivateeduId = sectionData.getEdu().getId();
			layoutHeader.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PayActivity.actionStart(getActivity(), mPrivateeduId);
				}
			});
		}else{
			layoutHeader.findViewById(R.id.ads_container).setVisibility(View.GONE);
		}
		
		try {
			// Building the rows and the adapter is wrapped because the adapter constructor
			// declares IllegalArgumentException and IllegalAccessException. If either is thrown,
			// the stack trace is printed and the list is left without a new adapter.
			recursiveData(mDatas, 1, 0, sectionData.getList());
			SectionTreeAdapter<QuestionBankSectionDataList> mAdapter = new SectionTreeAdapter<QuestionBankSectionDataList>(
					lv_section, getActivity(), mDatas, 0);
			lv_section.setCacheColorHint(0);
			lv_section.setAdapter(mAdapter);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成节点树
	 * 
	 * @param mDatas
	 * @param _id
	 * @param _pId
	 * @param list
	 */
	public void recursiveData(List<QuestionBankSectionDataList> mDatas, int _id, int _pId, List<QuestionBankSectionDataList> list) {
		// Rows are added depth-first: each chapter comes right before its sub-chapters. Children
		// of a row with id n get parent id n, and their ids start at n*1000+n. For example,
		// top-level rows get ids 1, 2, 3…. The children of 2 get 2002, 2003…, each with parent id
		// 2. The counts are parsed with Integer.valueOf, so a non-numeric value throws
		// NumberFormatException.
		for (QuestionBankSectionDataList data : list) {
			mDatas.add(new QuestionBankSectionDataList(_id, _pId, data.getId(), data.getpId(), 
					data.getChapterName(), Integer.valueOf(data.getExamTotal()), Integer.valueOf(data.getDoExamTotal()),
					data.getBool(), data.getIsLeaf()));
			if (data.getSubChapters() != null && data.getSubChapters().size() > 0) {
				recursiveData(mDatas,  _id * 1000 + _id, _id, data.getSubChapters());
			}
			_id++;
		}
	}

	/**
	 * 点击购买 转化到详情页面继续购买
	 * 
	 */
	private void onClickPurchase(Node node) {
		// Purchase mode overrides everything and opens payment. Otherwise a node whose bool is
		// "Yes" starts the exam with its own id and null. Any other node passes its parent id
		// followed by its own id.
		if (mCode.equals("1")) {
			PayActivity.actionStart(getActivity(), mPrivateeduId);
		}else{
			if (node.getBool().equals("Yes")){
				ExamActivity.actionStart(getActivity(), 1, node.getId(), null);
			}else{
				ExamActivity.actionStart(getActivity(), 1, node.getpId(), node.getId());
			}
		}
	}

	/**
	 * 异步网络连接数据
	 * 
	 */
	public class SectionAsyncTask extends AsyncTask<String, Void, QuestionBankSectionData> {

		@Override
		protected QuestionBankSectionData doInBackground(String... params) {
			String result;
			QuestionBankSectionData object = null;
			
			customerId = SydalorApp.getInstance().getCustomerId();
		    subjectId = SydalorApp.getInstance().getSubjectId();
			
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", customerId);
			data.put("subjectId",  subjectId);
			
			// Sends customerId and subjectId to the chapter endpoint. A null response leaves the
			// result null. Otherwise the response wrapper is parsed, and its data string is
			// converted into QuestionBankSectionData.
			result = RequestUrl.sendData("common/GetSubjectUnderChapterInfo.do",data);
			if (result != null) {
				ReturnData returnData = ParseJsonUtils.parseJson(result);
				String resultData = returnData.getData();
				object = JsonUtils.getObject(resultData, QuestionBankSectionData.class);
			}
			return object;
		}

		@Override
		protected void onPostExecute(QuestionBankSectionData result) {
			// A null result or an empty chapter list shows the "no content" toast instead of
			// building the tree. The loader is dismissed in both cases.
			if (result != null && result.getList().size() != 0){
				initAssignment(result);
			}
			else
				Utils.toast(getActivity(), "没有内容");
			loader.dismiss();
		}
	}

	/**
	 * the subclass for the tree adapter
	 * 
	 */
	public class SectionTreeAdapter<T> extends TreeListViewAdapter<QuestionBankSectionDataList> {
		DecimalFormat decimalFormat = new DecimalFormat(".000");

		public SectionTreeAdapter(ListView mTree, Context context, List<QuestionBankSectionDataList> datas,
				int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
			super(mTree, context, datas, defaultExpandLevel);
		}

		@Override
		public View getConvertView(final Node node, int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call and convertView is ignored. Visibilities not
			// set below therefore start from the layout defaults, not from a recycled row.
			ViewHolder mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_chapter, parent, false);
			mHolder.section_icon = (ImageView) convertView.findViewById(R.id.imageView_der_dropdownpfeil_ico);
			mHolder.section_title = (TextView) convertView.findViewById(R.id.textView_question_bank_title);
			mHolder.section_number = (TextView) convertView.findViewById(R.id.textView_question_bank_number);
			mHolder.section_access  = (LinearLayout) convertView.findViewById(R.id.layout_chapter_doexam);
			mHolder.section_line_up = convertView.findViewById(R.id.view_question_bank_line_up);
			mHolder.section_line_down = convertView.findViewById(R.id.view_question_bank_line_down);
			mHolder.section_layout_go=(LinearLayout)convertView.findViewById(R.id.layout_chapter_go);
			mHolder.section_separator=convertView.findViewById(R.id.view_chapter_separator);
			
			int nodeType=node.getIcon();
			
			switch (nodeType) {
				case 0://items
					mHolder.section_icon.setImageResource(R.drawable.tree_fold);
					mHolder.setLineVisibility(View.GONE);
					break;
				case 1://可展开
					mHolder.section_icon.setImageResource(R.drawable.tree_expand);
					mHolder.setLineVisibility(View.VISIBLE);
					break;
				case 2://不可展开
					mHolder.section_icon.setImageResource(R.drawable.tree_dot);
					mHolder.section_line_up.setVisibility(View.VISIBLE);
	
					Node nParent = node.getParent();
					if(nParent !=null){
				        // Under a parent, only the last child hides its lower connector, so the
				        // vertical line stops at that child.
				        if(nParent.isLastChildNode(node)){
				        	mHolder.section_line_down.setVisibility(View.INVISIBLE);
				        }
					}
					break;
				case 3://没有展开收缩的图标
					mHolder.section_icon.setImageResource(R.drawable.tree_dot);
					mHolder.setLineVisibility(View.GONE);
					break;
				case 4://被收缩
					mHolder.section_icon.setImageResource(R.drawable.tree_fold);
					mHolder.setLineVisibility(View.VISIBLE);
					break;
				case 5://可展开
					mHolder.section_icon.setImageResource(R.drawable.tree_expand);
					mHolder.section_line_up.setVisibility(View.INVISIBLE);
					mHolder.section_line_down.setVisibility(View.VISIBLE);
					break;
				case 6://不可展开
					mHolder.section_icon.setImageResource(R.drawable.tree_dot);
					mHolder.section_line_up.setVisibility(View.VISIBLE);
					mHolder.section_line_down.setVisibility(View.INVISIBLE);
					break;
			
				default:
					break;
			}

			mHolder.section_title.setText(node.getName());
			int doExamTotal = node.getDoExamTotal();
			int examTotal = node.getExamTotal();
			mHolder.section_number.setText(doExamTotal + "/" + examTotal);

			// The "go" area responds only for icon types 2, 3 and 4. The access area below is
			// wired for every node.
			if(nodeType==2||nodeType==3||nodeType==4){
				mHolder.section_layout_go.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						onClickPurchase(node);
					}
				});
			}
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			
			// Top-level separators span the full width, while child separators start at
			// widthSeparatorPadding so that they line up with the indented text.
			if(node.getParent() == null) {
				//父节点，左边Padding为0，顶级分割线无缩进
				layoutParams.setMargins(0,0,0,0);
				mHolder.section_separator.setLayoutParams(layoutParams);
			} else {
				//子节点，顶级分割线缩进到左边文本
				layoutParams.setMargins(widthSeparatorPadding, 0, 0, 0);
				mHolder.section_separator.setLayoutParams(layoutParams);
			}
			
			mHolder.section_access.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onClickPurchase(node);
				}
			});
			
			return convertView;
		}

		class ViewHolder {
			private ImageView section_icon;
			private TextView section_title;
			private TextView section_number;
			private LinearLayout section_access;
			private View section_line_up;
			private View section_line_down;
			private LinearLayout section_layout_go;
			private View section_separator;
			
			public void setLineVisibility(int visibility){
				section_line_up.setVisibility(visibility);
				section_line_down.setVisibility(visibility);
			}
		}
	}
}
