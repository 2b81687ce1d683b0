/*
 * Builds one exam question page shown in a ViewPager. newInstance stores the 1-based question
 * number and the total; onCreateView inflates the layout and reads them back; onActivityCreated
 * then takes the question from the host ExamActivity's infos list and fills in the title, the type
 * label and the option rows. onCreateView must run before onActivityCreated, because it sets
 * number, sum and the view fields. Single-answer types get radio rows that save the chosen option
 * name as the customer answer and move the pager on. Multi-answer types get checkbox rows that
 * save the checked option names joined together. A saved answer is shown again when the rows are
 * rebuilt.
 */
package com.sydalor.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sydalor.activity.ExamActivity;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.QuestionsDataInfo;
import com.sydalor.data.QuestionsDataOptions;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.QuestionsViewPagerWebView;
import com.sydalor.ui.ExamTextView;

import java.util.ArrayList;
import java.util.List;

public class FragmentExam extends Fragment {

	/**
	 * 1 means the title view is visible and -1 means it is hidden; the show/hide button flips
	 * between the two.
	 */
	private int isShow=1;//是否显示标记
	public TextView tv_type;
	/**
	 * 1-based position from the arguments; onActivityCreated subtracts one to index the activity's
	 * infos list.
	 */
	private int  number;
	public Integer sum;
	public TextView tv_number;
	public TextView tv_sum;
	public LinearLayout layoutAskQuestion;
	public LinearLayout answerLayout;
	public LinearLayout layoutLine;
	public LinearLayout layoutAnswer;
	public QuestionsDataInfo info;
	public TextView tv_knowledge;
	public TextView tv_answer;
	public TextView tv_statistics;
	public LinearLayout mLayoutGroup;
	public View view;
	public ExamTextView wv_title;
	public ExamTextView wv_AskQuestion;


	/**
	 * Takes a 0-based pager position and stores it plus one, so position 0 shows "1" and later
	 * reads infos.get(0).
	 */
	public static FragmentExam newInstance(int number,int sum){
		FragmentExam fragment=new FragmentExam();
		Bundle args=new Bundle();
		args.putInt("number", number+1);
		args.putInt("sum",sum);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to
		// container itself.
		view=inflater.inflate(R.layout.viewpager_exam, container, false);
		mLayoutGroup=(LinearLayout) view.findViewById(R.id.item_RadioGroup);
		tv_type=(TextView) view.findViewById(R.id.textView_QuestionsMain_vPager_examQuestionType);
		tv_number=(TextView) view.findViewById(R.id.textView_QuestionsMain_vPager_CompletedNumber);
		tv_sum=(TextView) view.findViewById(R.id.textView_QuestionsMain_vPager_CompletedSum);
		wv_title=(ExamTextView) view.findViewById(R.id.webview_QuestionsMain_vPager_examQuestionTitle);
		Bundle bundle=getArguments();
		number=bundle.getInt("number");
		sum=bundle.getInt("sum");
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
			// The cast requires the host activity to be an ExamActivity, otherwise a
			// ClassCastException is thrown here.
			final ExamActivity  context=(ExamActivity) getActivity();
			info=context.infos.get(number-1);
			tv_number.setText(String.valueOf(number));
			tv_sum.setText("/"+sum.toString());
			final List<QuestionsDataOptions> options=info.getOptions();

			// An empty material type marks a standalone question, so the top view shows the
			// question title. ExamQuestionType.valueOf throws IllegalArgumentException for any
			// type string that is not an exact enum constant name.
			if (info.getMaterialType().equals("")) {
				tv_type.setText(ExamQuestionType.valueOf(info.getExamQuestionType()).getChineseName());
				QuestionsViewPagerWebView.initDatas(wv_title, info.getExamQuestionTitle(), "");
			}else {
				// A grouped question shows the shared material in the top view, and its own title
				// goes in a separate view added to mLayoutGroup below it.
				QuestionsViewPagerWebView.initDatas(wv_title, info.getMaterial(), "");
				final TextView tv_CrossheadType=new TextView(context);
				tv_CrossheadType.setTextSize(16);
				tv_CrossheadType.setTextColor(getResources().getColor(R.color.blue));
				// For a material type other than "Material", the type label comes from the
				// material type and the crosshead is hidden. The button lets the user collapse the
				// material.
				if (!info.getMaterialType().equals("Material")) {
					tv_type.setText(ExamQuestionType.valueOf(info.getMaterialType()).getChineseName());
					tv_CrossheadType.setVisibility(View.GONE);
					final Button isShow_bt=(Button) view.findViewById(R.id.button_QuestionsMain_isShow);
					isShow_bt.setVisibility(View.VISIBLE);
					isShow_bt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						// Trace: isShow starts at 1, so the first tap takes the else branch, hides
						// the title and sets -1; the next tap shows it again and sets 1.
						if (isShow==-1) {
							wv_title.setVisibility(View.VISIBLE);
							isShow_bt.setText("隐藏题干");
							isShow=1;
						}else {
							wv_title.setVisibility(View.GONE);
							isShow_bt.setText("显示题干");
							isShow=-1;
						}
						}
					});
				}else {
					// Label for a material question; the crosshead shows the sub-question's own
					// type instead.
					tv_type.setText("材料题");
					tv_CrossheadType.setText(ExamQuestionType.valueOf(info.getExamQuestionType()).getChineseName());
				}
				final ExamTextView webViewCrosshead=QuestionsViewPagerWebView.initwebWebViewOther(context, info.getExamQuestionTitle(), info.getImgUrl());
				// Added before the option rows, so the crosshead and the sub-question title appear
				// above the options.
				mLayoutGroup.addView(tv_CrossheadType);
				mLayoutGroup.addView(webViewCrosshead);
			}

			if("SingleChoice".equals(info.getExamQuestionType()) || "TrueOrFalse".equals(info.getExamQuestionType())
					|| "A1".equals(info.getExamQuestionType()) || "A2".equals(info.getExamQuestionType())
					|| "A".equals(info.getExamQuestionType()) || "B0".equals(info.getExamQuestionType())){
					final List<TextView> textViews=new ArrayList<>();
					final List<RadioButton> radioButtons=new ArrayList<RadioButton>();
					for (int i = 0; i < options.size(); i++) {
						final LinearLayout layout=initLinearLayout(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
						final String option=options.get(i).getExamQuestionOptionName();
						final LayoutInflater inflater=LayoutInflater.from(getActivity());
						final FrameLayout optionsLayout=(FrameLayout) inflater.inflate(R.layout.view_radiobutton, null);
						final RadioButton radioButton = (RadioButton) optionsLayout.findViewById(R.id.questions_options_item_RadioButton);
						// Radio ids start at 10000, which keeps them apart from the checkbox ids
						// that start at 1000.
						radioButton.setId(10000+i);
						final TextView tv_sequence=(TextView) optionsLayout.findViewById(R.id.questions_options_RadioButton_item_TextView);
						tv_sequence.setText(option);
						// Null image URLs and titles are replaced by "" in the shared option
						// objects before the option view is built.
						if (options.get(i).getImgUrl()==null) {
							options.get(i).setImgUrl("");
						}
						if (options.get(i).getExamQuestionOptionTitle()==null) {
							options.get(i).setExamQuestionOptionTitle("");
						}
						final LinearLayout wvLayout=initLinearLayout(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);				
						final ExamTextView wv_sequenceText=QuestionsViewPagerWebView.initWebView(context, "", options.get(i).getExamQuestionOptionTitle(), options.get(i).getImgUrl(),false);
						layout.setOnClickListener(new View.OnClickListener() {
							@Override	
							public void onClick(View v) {
								// The lists are read at click time, so every row is cleared,
								// including rows added after this listener was created.
								for (int i = 0; i < radioButtons.size(); i++) {
									radioButtons.get(i).setChecked(false);
									textViews.get(i).setTextColor(getResources().getColor(R.color.blue));
								}
								radioButton.setChecked(true);
								tv_sequence.setTextColor(getResources().getColor(R.color.white));
								String answer=option;
								// An empty option name clears the saved answer to null instead of
								// storing "".
								if ("".equals(answer)) {
									info.setCustomerAnswer(null);
								}else {
									info.setCustomerAnswer(answer);
								}
								// Moves to the next page after each choice; the null check covers
								// an activity layout that has no pager with this id.
								final ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.vPager_QuestionsMain_content);//获取当前示图
								if (viewPager!=null) {
									viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
								}
							}
						});
						// Restores an earlier choice when the page is rebuilt, for example after
						// the user swipes back to it.
						initSelectRadioButton(info.getId(), radioButton, tv_sequence,radioButton.getId());
						wvLayout.addView(wv_sequenceText);
						layout.addView(optionsLayout);
						layout.addView(wvLayout);
						mLayoutGroup.addView(layout);
						radioButtons.add(radioButton);
						textViews.add(tv_sequence);
					}
			}else if("MultiChoice".equals(info.getExamQuestionType()) || "UndefinedChoice".equals(info.getExamQuestionType()) || "X".equals(info.getExamQuestionType())){
						final List<TextView> textViews=new ArrayList<>();
						final List<CheckBox> checkBoxs=new ArrayList<CheckBox>();
						final List<String> answers=new ArrayList<>();
						for (int i = 0; i < options.size(); i++) {
							final LinearLayout layout=initLinearLayout(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
							final String option=options.get(i).getExamQuestionOptionName();
							final LayoutInflater inflater=LayoutInflater.from(getActivity());
							final FrameLayout optionsLayout=(FrameLayout) inflater.inflate(R.layout.view_checkbox, null);
							final CheckBox checkBox = (CheckBox) optionsLayout.findViewById(R.id.questions_options_item_CheckBox);
							checkBox.setId(1000+i);
							final TextView tv_sequence=(TextView) optionsLayout.findViewById(R.id.questions_options_CheckBox_item_TextView);
							tv_sequence.setText(option);
							if (options.get(i).getImgUrl()==null) {
								options.get(i).setImgUrl("");
							}
							if (options.get(i).getExamQuestionOptionTitle()==null) {
								options.get(i).setExamQuestionOptionTitle("");
							}
							final ExamTextView wv_sequenceText=QuestionsViewPagerWebView.initWebView(context, "", options.get(i).getExamQuestionOptionTitle(), options.get(i).getImgUrl(),false);
							layout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Each tap toggles only this row; other rows keep their state.
									if (!checkBox.isChecked()) {
										checkBox.setChecked(true);
										tv_sequence.setTextColor(getResources().getColor(R.color.white));
									}else {
										checkBox.setChecked(false);
										tv_sequence.setTextColor(getResources().getColor(R.color.blue));
									}
									// Joins the checked option names in row order, so A and C
									// checked gives "AC".
									String answer="";
										for (int i = 0; i < checkBoxs.size(); i++) {
											if (checkBoxs.get(i).isChecked()) {
												answer+=answers.get(i);
											}
										}
									
									// When nothing was appended, answer still refers to the same
									// "" literal, so this reference comparison holds and null is
									// stored.
									if (answer=="") {
										info.setCustomerAnswer(null);
									}else {
										info.setCustomerAnswer(answer);
									}
								}
							});
							// Marks this box if its option name appears in the saved answer.
							initSelectCheckBox(info.getId(), checkBox, tv_sequence);
							layout.addView(optionsLayout);
							layout.addView(wv_sequenceText);
							mLayoutGroup.addView(layout);
							checkBoxs.add(checkBox);
							textViews.add(tv_sequence);
							// answers, checkBoxs and textViews are filled in the same order, so
							// index i refers to the same row in all three.
							answers.add(option);
						}
			}else if("AskQuestion".equals(info.getExamQuestionType())){
				
			}else if("AskCalculation".equals(info.getExamQuestionType())){
				
			}

	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/**
	 * info is only set in onActivityCreated, so this returns null before then unless setInfo was
	 * called.
	 */
	public QuestionsDataInfo getInfo() {
		return info;
	}

	public void setInfo(QuestionsDataInfo  info) {
		this.info = info;
	}
	/**
	 * Maps the question type codes found in the data to Chinese display labels; the lookup uses
	 * the constant name exactly as written.
	 */
	public static enum ExamQuestionType {
		SingleChoice("单选题"),
		MultiChoice("多选题"),
        UndefinedChoice("不定项"),
		TrueOrFalse("判断题"),
		AskQuestion("问答题"), 
		AskCalculation("计算题"),
		Material("材料"),
		A1("A1型题"),
		A2("A2型题"),
		A3("A3型题"),
		A4("A4型题"),
		B1("B1型题"),
		A("A型题"),
		B("B型题"),
		B0("B0型题"),
		X("X型题"),
		C("C型题");

		private String chineseName;

		private ExamQuestionType(String chineseName) {
			this.chineseName = chineseName;
		}

		public String getChineseName() {
			return chineseName;
		}
	}

	/**
	 * Builds a FrameLayout that wraps its content in both directions.
	 */
	public FrameLayout initFrameLayout(Context context){
		FrameLayout frameLayout=new FrameLayout(context);
		ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		frameLayout.setLayoutParams(layoutParams);
		return frameLayout;
	}
	/**
	 * bPadding adds padding scaled by screen density: with a density of 2, padding is 10 px,
	 * giving 20 px on the left, 10 px at top and bottom, and 0 on the right. Children are centred
	 * vertically.
	 */
	public LinearLayout initLinearLayout(Context context,int layoutWidth,int layoutHeight,boolean bPadding){
		LinearLayout layout=new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(layoutWidth,layoutHeight);
		layout.setLayoutParams(layoutParams);
		if (bPadding) {
			final int padding=(int) (SydalorApp.getInstance().getDensity()*5);
			layout.setPadding(padding*2, padding, 0, padding);
		}
		layout.setGravity(Gravity.CENTER_VERTICAL);
		return layout;
		
	}
	/**
	 * Builds an 18sp blue option label that wraps its text.
	 */
	public TextView initTextView(Context context,String option){
		TextView textView=new TextView(context);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setText(option);
		textView.setTextSize(18);
		textView.setTextColor(context.getResources().getColor(R.color.blue));
		return textView;
	}
	/**
	 * The button is not clickable, so its checked state changes only through code such as a row's
	 * click handler.
	 */
	public RadioButton initRadioButton(Context context){
		final RadioButton radioButton=new RadioButton(context);
		radioButton.setButtonDrawable(R.drawable.radiobutton);
		radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		radioButton.setClickable(false);
		return radioButton;
	}
	/**
	 * Like initRadioButton, but uses the checkbox drawable and is also not clickable.
	 */
	public CheckBox initCheckBox(Context context){
		final CheckBox checkBox=new CheckBox(context);
		checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		checkBox.setButtonDrawable(R.drawable.checkbox);
		checkBox.setClickable(false);
		return checkBox;
	}
	/**
	 * Uses a substring test: for a saved answer "AC", the rows named "A" and "C" are both marked.
	 * questionId is not read.
	 */
	public void initSelectCheckBox(String questionId,CheckBox checkBox,TextView textView){
		String answer=info.getCustomerAnswer();
		if (!TextUtils.isEmpty(answer)) {
			String text=textView.getText().toString();
			int index=answer.indexOf(text);
			if (index>=0) {
				checkBox.setChecked(true);
				textView.setTextColor(Color.WHITE);
			}
		}
		
	}
	/**
	 * Needs the option name to equal the whole saved answer, so at most one row with that name is
	 * marked.
	 */
	public void initSelectRadioButton(String questionId,RadioButton radioButton,TextView textView, int id){
		String answer=info.getCustomerAnswer();
		if (!TextUtils.isEmpty(answer)) {
			String text=textView.getText().toString();
			if (text.equals(answer)&&id==radioButton.getId()) {
				radioButton.setChecked(true);
				textView.setTextColor(Color.WHITE);
			}
		}
		
	}
}
