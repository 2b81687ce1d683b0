/*
 * Shows an answer-sheet grid with one cell per question in the host ExamActivity's infos list.
 * Each cell is marked as answered or not answered. Tapping a cell moves the activity's question
 * ViewPager to that question, and the submit button hands control to the activity's SubmitMode.
 * onCreateView stores the inflater that the grid adapter later uses to build cells, so the adapter
 * depends on it having run first.
 */
package com.sydalor.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydalor.activity.ExamActivity;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.QuestionsDataInfo;

import java.util.List;

public class FragmentAnswerSheet extends Fragment {
	private LayoutInflater inflater;
	public View view;
	
	public static FragmentAnswerSheet newInstance(){
		return new FragmentAnswerSheet();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		this.inflater = inflater;
		view = inflater.inflate(R.layout.answersheet,container, false);
		
		View position_n_submit = view.findViewById(R.id.RelativeLayout_answersheet_1);
		position_n_submit.setVisibility(View.GONE);
		
		View submitButton = view.findViewById(R.id.button_answersheet);
		// The activity is null-checked because a click can arrive after the fragment has been
		// detached.
		submitButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			      ExamActivity activity = (ExamActivity) getActivity();
			      if (activity != null) activity.SubmitMode();
			}
		});
		
		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        ExamActivity act = (ExamActivity)getActivity();
        
        GridView gridView = (GridView)view.findViewById(R.id.gridview_answersheet);
        // The adapter holds the activity's list itself, so the grid reflects whatever answers that
        // list contains whenever it redraws.
        ExamGridViewAdapter adapter = new ExamGridViewAdapter(act.infos);
        gridView.setAdapter(adapter);
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//按item跳转
				ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.vPager_QuestionsMain_content);
				if (viewPager != null) {
					// Grid positions match pager pages one-to-one. The current page is skipped to
					// avoid a redundant page change.
					if (viewPager.getCurrentItem() != position) viewPager.setCurrentItem(position);
				}
			}
		});
        
	}
	
	class ExamGridViewAdapter extends BaseAdapter{
		List<QuestionsDataInfo> infos;

		public ExamGridViewAdapter(List<QuestionsDataInfo> infos){
			this.infos = infos;
		}
		public int getCount() {
			// A null list is treated as empty, so the grid shows no cells.
			return (infos == null) ? 0 : infos.size();
			
		}
		public Object getItem(int position) {
			return (infos == null) ? null : infos.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Reuses the recycled cell and its ViewHolder when one is given, and inflates
		 * griditem_card only for new cells.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder mHolder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.griditem_card, null);
				mHolder = new ViewHolder();
				mHolder.iv_block = (ImageView) convertView
						.findViewById(R.id.button_gridview_card);
				mHolder.tv_number = (TextView) convertView.findViewById(R.id.textView_gridview_cardnum);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Labels are 1-based: position 0 shows "1".
			mHolder.tv_number.setText("" + (position + 1));
			String answer = infos.get(position).getCustomerAnswer();
			// A null or empty customer answer counts as unanswered. It gets the initial drawable
			// and option text colour; anything else gets the answered drawable and white text.
			if(TextUtils.isEmpty(answer)){
				mHolder.iv_block.setImageResource(R.drawable.answer_btn_init);
				mHolder.tv_number.setTextColor(getResources().getColor(R.color.optiontxt));
			}else{
				mHolder.iv_block.setImageResource(R.drawable.answer_btn_answered);
				mHolder.tv_number.setTextColor(Color.WHITE);
			}
			return convertView;
		}
		
		
		class ViewHolder {
			public ImageView iv_block;
			public TextView tv_number;
		}
		
		public class HeaderViewHolder {
		       public TextView mTextView;
		}
		
		class GridAnswerItem{
			public String id;
			public int typeId;
		}
	}
 
}
