/*
 * Shows the analysis page for one answered question, taken from the host AnalysisActivity's infos
 * list by the position passed in the arguments. newInstance stores a 1-based number and the total
 * count. onCreateView binds the views and reads those arguments. onActivityCreated then picks the
 * entry and fills the page in one of two ways. Ask questions show the reference answer in a web
 * view. Other types show the title or material, the options, the correct answer and a coloured
 * verdict on the user's answer. Both paths end with the analysis, knowledge point and error rate.
 */
package com.sydalor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalor.activity.AnalysisActivity;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.AnalysisDataInfo;
import com.sydalor.data.AnalysisDataVos;
import com.sydalor.method.QuestionsViewPagerWebView;
import com.sydalor.ui.ExamTextView;

import java.util.List;

public class FragmentAnalysis extends Fragment{
	
	
	private View view;
	
	private TextView tv_ExamQuestionType;
	private TextView tv_CurrentNumber;
	private TextView tv_CompletedSum;
	
	private ExamTextView wv_ExamQuestionTitle;
	private LinearLayout tv_Answer;
	private LinearLayout tv_CustomerAnswer;
	private ExamTextView wv_AskQuestion;
	private ExamTextView wv_Analysis;
	private TextView tv_Knowledge;
	private TextView tv_Statistics;
	
	private AnalysisDataInfo info;
	private List<AnalysisDataVos> vos;
	/**
	 * 1-based question number read from the arguments in onCreateView; onActivityCreated uses it
	 * both for display and, minus one, as the list index.
	 */
	private int number;
	private int sum ;
	/**
	 * Container that receives views added at runtime: the material sub-title label, the
	 * sub-question view and one view per option. It is only set on the non-ask path.
	 */
	private ViewGroup viewGroupAnswer;
	
	
	
	public FragmentAnalysis(){
		System.out.println("===========default constructor");
	}
	
	/**
	 * The position is stored as num+1, so position 0 becomes question "1". Only the two ints go
	 * into the bundle, which is what lets the framework recreate the fragment through the no-arg
	 * constructor.
	 */
	public static FragmentAnalysis newInstance(int num,int sum,AnalysisDataInfo infoTmp){
		final FragmentAnalysis fragment = new FragmentAnalysis();
		final Bundle bundle = new Bundle();
		 bundle.putInt("number", num+1);
		 bundle.putInt("sum", sum);
		 fragment.setArguments(bundle);
		return fragment;
	}
	
	/** 
	 * 每个页面用于显示填充的视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.viewpager_analysis,container, false);
		tv_ExamQuestionType=(TextView)view.findViewById(R.id.textView_analysis_vPager_examQuestionType);
		tv_CurrentNumber=(TextView)view.findViewById(R.id.textView_analysis_vPager_currentNumber);
		tv_CompletedSum=(TextView)view.findViewById(R.id.textView_analysis_vPager_CompletedSum);
		wv_ExamQuestionTitle=(ExamTextView)view.findViewById(R.id.WebView_analysis_vPager_examQuestionTitle);
		
		tv_Answer=(LinearLayout)view.findViewById(R.id.textview_analysis_answer);
		tv_CustomerAnswer=(LinearLayout)view.findViewById(R.id.textview_analysis_customer_answer);
		wv_AskQuestion=(ExamTextView)view.findViewById(R.id.WebView_analysis_vPager_AskQuestion);
		wv_Analysis=(ExamTextView)view.findViewById(R.id.WebView_analysis_analysis);
		tv_Knowledge=(TextView)view.findViewById(R.id.textView_analysis_knowledge);
		tv_Statistics=(TextView)view.findViewById(R.id.textView_analysis_statistics);
    
		 // Arguments are read here rather than in onCreate because onActivityCreated, which always
		 // runs after this, needs number and sum to pick the entry.
		 Bundle bundle=getArguments();
		 number=bundle.getInt("number");
		 sum=bundle.getInt("sum");
		 
		 return view;
	}
	/**
	 * 此方法是在onCreateView()完成后调用。
	 *
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		
		AnalysisActivity act = (AnalysisActivity)getActivity();

		// Converts back to a 0-based index and clamps it to the last entry. For example, num=5
		// with sum=5 stores number 6, giving k=5, which is clamped to 4. This assumes act.infos
		// holds at least sum items.
		int k = number - 1;
		if (k >= sum) k = sum - 1;
		info = act.infos.get(k);

		// With number 3 and sum 10, the header reads "3" followed by "/10".
		tv_CurrentNumber.setText(String.valueOf(number));
		tv_CompletedSum.setText("/" + String.valueOf(sum));

		// Ask questions have no options or choice verdict, so both answer rows are hidden and the
		// separate ask-answer block shows the reference answer instead.
		if(info.getExamQuestionType().equals("AskQuestion")){
			
			QuestionsViewPagerWebView.initDatas(wv_ExamQuestionTitle, info.getExamQuestionTitle(), info.getImgUrl());
			tv_ExamQuestionType.setText(FragmentExam.ExamQuestionType.valueOf(info.getExamQuestionType()).getChineseName());
			tv_Answer.setVisibility(View.GONE);
			tv_CustomerAnswer.setVisibility(View.GONE);
			LinearLayout askAnswerLayout=(LinearLayout) view.findViewById(R.id.layout_analysis_AskQuestion);
			QuestionsViewPagerWebView.initDatas(wv_AskQuestion, info.getAnswer(), "");
			
			askAnswerLayout.setVisibility(View.VISIBLE);
			
		} else {
			
			viewGroupAnswer=(ViewGroup) view.findViewById(R.id.layout_analysis_answer);
			
			// A non-empty material type means the top web view shows the shared material. The
			// question's own title then goes into a second view added under it, ahead of the
			// options added later.
			if(!info.getMaterialType().equals("")){ 
				QuestionsViewPagerWebView.initDatas(wv_ExamQuestionTitle,  info.getMaterial(), "");
				TextView tv_CrossheadType=new TextView(getActivity());
				tv_CrossheadType.setTextSize(16);
				tv_CrossheadType.setTextColor(getResources().getColor(R.color.text));
				viewGroupAnswer.addView(tv_CrossheadType);
				
				ExamTextView webViewCrosshead=QuestionsViewPagerWebView.initwebWebViewOther(getActivity(),info.getExamQuestionTitle(),info.getImgUrl());
				viewGroupAnswer.addView(webViewCrosshead);
				// Only the type "Material" keeps the extra label: the header shows the fixed text
				// "material question" and the label shows the sub-question's own type. For any
				// other material type, the header names that type and the label is hidden.
				if(!info.getMaterialType().equals("Material")){
				tv_ExamQuestionType.setText(FragmentExam.ExamQuestionType.valueOf(info.getMaterialType()).getChineseName());
					tv_CrossheadType.setVisibility(View.GONE);
				} else {
					tv_ExamQuestionType.setText("材料题");
					tv_CrossheadType.setText(FragmentExam.ExamQuestionType.valueOf(info.getExamQuestionType()).getChineseName());
				}
				
			} else {
				QuestionsViewPagerWebView.initDatas(wv_ExamQuestionTitle, info.getExamQuestionTitle(), info.getImgUrl());
				tv_ExamQuestionType.setText(FragmentExam.ExamQuestionType.valueOf(info.getExamQuestionType()).getChineseName());
			}
			TextView answer_short_t=(TextView)view.findViewById(R.id.textview_analysis_answer_short);
			answer_short_t.setText(info.getAnswer());
			
			
			TextView answerText=(TextView)view.findViewById(R.id.textview_analysis_customer_answer_text);
			TextView answerValue=(TextView)view.findViewById(R.id.textview_analysis_customer_answer_value);
			TextView answerResult=(TextView)view.findViewById(R.id.textview_analysis_customer_answer_result);
			LinearLayout banner=(LinearLayout)view.findViewById(R.id.layout_analysis_banner);
			
			// "Unfinished" shows "you did not answer" and hides the value and verdict. Any other
			// result that is not exactly "Right" is treated as wrong, getting the wrong colours
			// and the "answered incorrectly" suffix.
			if(info.getResult().equals("Unfinished")){
				answerText.setText("你未作答");
				answerValue.setVisibility(View.GONE);
				answerResult.setVisibility(View.GONE);
			} else {
				if(!info.getResult().equals("Right")){
					answerValue.setText(info.getCustomerAnswer());
					answerValue.setTextColor(getResources().getColor(R.color.wrong));
					answerResult.setText("，回答错误");
					banner.setBackgroundColor(getResources().getColor(R.color.wrong_back));
				} else {
					answerValue.setText(info.getCustomerAnswer());
					answerValue.setTextColor(getResources().getColor(R.color.right));
					answerResult.setText("，回答正确");
					banner.setBackgroundColor(getResources().getColor(R.color.right_back));
				}
			}

/*========================添加选择题新的布局=======================================*/			
			vos=info.getVos();

			DisplayMetrics metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

			// Options are not added for the type "B0". For every other type, each option is
			// appended to viewGroupAnswer in list order, after any material views.
			if(!"B0".equals(info.getExamQuestionType())){
				
				for(int i=0;i<vos.size();i++){
					//防止getExamQuestionOptionTitle为null
					if(vos.get(i).getExamQuestionOptionTitle()==null)vos.get(i).setExamQuestionOptionTitle("");
					if(vos.get(i).getOptionImgUrl()==null)vos.get(i).setOptionImgUrl("");
					
					ExamTextView wv_answer=QuestionsViewPagerWebView.initWebView(getActivity(), vos.get(i).getExamQuestionOptionName(), 
							vos.get(i).getExamQuestionOptionTitle(),vos.get(i).getOptionImgUrl(),true);
					viewGroupAnswer.addView(wv_answer);
				}
			}
		}
		
		QuestionsViewPagerWebView.initDatas(wv_Analysis,  info.getAnalysis(), info.getAnalysisImg());
		tv_Knowledge.setText(info.getKnowledge());
		// Builds, for example, "average error rate 12%" when the error rate is 12.
		tv_Statistics.setText("平均错误率" + info.getErrorRate() + "%");
	}
	/**
	 * Get {@link #info} value
	 *
	 */
	public AnalysisDataInfo getInfo() {
		// Stays null until onActivityCreated has chosen the entry.
		return info;
	}
	/**
	 * Set {@link #info} value
	 *
	 */
	public void setInfo(AnalysisDataInfo info) {
		this.info = info;
	}
	
}
