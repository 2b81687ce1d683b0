/*
 * Shows the customer's wrong questions as an expandable tree of chapters and sections, and starts
 * a question review from any row. Each resume shows a progress dialog and runs
 * ErrorRecognitionAsyncTask, which posts the customer and subject ids kept on SydalorApp. On the
 * main thread, recursiveErrorData flattens the result into mErrorDatas, which is handed to a new
 * ErrorRecognitionAdapter. Rows are drawn by getConvertView, whose access button sends the row's
 * chapter or section ids to FlagAnalysisAsyncTask. The loader field is shown by loads and row
 * clicks, and dismissed when a load ends or the screen pauses.
 */
package com.sydalor.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.ErrorRecognitionData;
import com.sydalor.data.ErrorRecognitionDataChapterList;
import com.sydalor.data.FlagRecognitionDataMarklist;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.FlagAnalysisAsyncTask;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.ui.tree.Node;
import com.sydalor.ui.tree.TreeListViewAdapter;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamErrorActivity extends BaseActivity{
	private ImageButton im_errorRecognition_back;
	private ListView lv_error;
	private TextView tv_title;
	/**
	 * Set by ErrorRecognitionAsyncTask on its background thread and read later by the row click
	 * listeners. The adapter is only built after that task finishes, so by the time a row can be
	 * clicked these hold the ids sent with the load.
	 */
	private String customerId;
	private String subjectId;
	/**
	 * Flat list of tree rows with each parent before its children. It is replaced on each resume
	 * and rebuilt by initErrorAssignment.
	 */
	private List<ErrorRecognitionDataChapterList> mErrorDatas;
	private ProgressDialogLoader loader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examerror);
		initviews();
	}
	
	@Override
	protected void onResume() {
	    // Data is loaded on every resume, not only on create, so the tree is fetched again
	    // whenever the screen comes back to the front. Each call makes a new loader and a new list
	    // and starts another request.
	    super.onResume();
	    initDatas();
		// initClick also runs on every resume, so it sets an identical listener on the back button
		// each time.
		initClick();
	}



	/**
	 * 初始化控件
	 */
	private void initviews() {
		tv_title=(TextView)findViewById(R.id.textView_exercise_title);
		lv_error=(ListView)findViewById(R.id.listView_errorRecognition_parent);
		im_errorRecognition_back=(ImageButton)findViewById(R.id.imageButton_errorRecognition_back);
	}

	private void initDatas(){
		tv_title.setText("我的错题");
		loader = new ProgressDialogLoader(this);
		mErrorDatas=new ArrayList<ErrorRecognitionDataChapterList>();
		loader.show();
		new ErrorRecognitionAsyncTask().execute("exam/ErrorExam.do");
	}

	/**
	 * 控件初始化完成，设置点击事件
	 */
	private void initClick() {
		im_errorRecognition_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExamErrorActivity.this.finish();
			}
			});
		
	}
	public void initErrorAssignment(ErrorRecognitionData errorRecognitionData) {
		// The try covers the TreeListViewAdapter constructor, which declares both caught
		// exceptions. When one is caught, the list keeps whatever adapter it had before.
		try {
			// Top-level ids start at 1 with parent id 0, which marks a root node. An earlier load
			// that finished after this resume has already filled the list.
			mErrorDatas.clear();
			recursiveErrorData(mErrorDatas, 1, 0, errorRecognitionData.getChapterList());
			// A new adapter is built on each load over mErrorDatas, with default expand level 0
			// passed to TreeListViewAdapter.
			ErrorRecognitionAdapter<FlagRecognitionDataMarklist> mAdapter=new ErrorRecognitionAdapter<FlagRecognitionDataMarklist>(lv_error, this, mErrorDatas, 0);
			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				
				@Override
				public void onClick(Node node, int position) {
					if(node.isLeaf()){
					}
					
				}
			});
			lv_error.setCacheColorHint(0);
			lv_error.setAdapter(mAdapter);
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fetches the wrong-question tree for the customer and subject kept on SydalorApp; the result
	 * is null when the request returns null.
	 */
	public class ErrorRecognitionAsyncTask extends AsyncTask<String, Void, ErrorRecognitionData>{

		@Override
		protected ErrorRecognitionData doInBackground(String... params) {
			ErrorRecognitionData error=null;
			// The ids are read here and stored in the outer fields, so the row click listeners
			// later send the same values that this request used.
			customerId = ((SydalorApp)getApplication()).getCustomerId();
			subjectId = ((SydalorApp)getApplication()).getSubjectId();
			Map<String , Object> data=new HashMap<String, Object>();
			data.put("customerId", customerId);
			data.put("subjectId", subjectId);
			// When sendData returns null the task returns null. onPostExecute then only dismisses
			// the loader and leaves any tree already shown.
			String result=RequestUrl.sendData(params[0], data );
			if(result != null){
				ReturnData returnData=ParseJsonUtils.parseJson(result);
				String resultData=returnData.getData();
				error=JsonUtils.getObject(resultData, ErrorRecognitionData.class);
			}
			return error;
		}
		@Override
		protected void onPostExecute(ErrorRecognitionData result) {
			if(result != null){
				// An empty chapter list shows a toast and clears the rows a previous resume built.
				if ((result.getChapterList().size())==0) {
					Toast.makeText(ExamErrorActivity.this, "没有错题", Toast.LENGTH_SHORT).show();
					lv_error.setAdapter(null);
				} else {
					initErrorAssignment(result);
				}
			}
			// Dismissed on every outcome, including a null result.
			loader.dismiss();
		}
	}	
	
	public class ErrorRecognitionAdapter<T> extends TreeListViewAdapter<ErrorRecognitionDataChapterList>{

		public ErrorRecognitionAdapter(ListView mTree, Context context,
				List<ErrorRecognitionDataChapterList> datas, int defaultExpandLevel)
				throws IllegalArgumentException, IllegalAccessException {
			super(mTree, context, datas, defaultExpandLevel);
		}

		@Override
		public View getConvertView(final Node node, int position, View convertView, ViewGroup parent) {
			// A new view and holder are made for every row, and convertView is never reused. So
			// the visibility changes below always start from the layout defaults and never carry
			// over to another row.
			ViewHolder mHolder=new ViewHolder();
			View view;
				view=mInflater.inflate(R.layout.listview_item_examerror, parent, false);
				mHolder.icon=(ImageView)view.findViewById(R.id.imageView_error_flag_ico);
				mHolder.title=(TextView)view.findViewById(R.id.textView_error_flag_title);
				mHolder.number=(TextView)view.findViewById(R.id.textView_error_flag_number);
				mHolder.access=(LinearLayout)view.findViewById(R.id.layout_error_flag_access);
				mHolder.section_layout_line=(LinearLayout)view.findViewById(R.id.layout_error_bank_line);

			
			// Icon codes pick the fold, expand or dot drawable and whether the vertical line
			// column shows: codes 0 and 3 hide it, and the others show it. Codes 2, 5 and 6 also
			// hide the upper or lower line piece.
			if(node.getIcon() == 0){
				mHolder.icon.setImageResource(R.drawable.tree_fold);
				mHolder.section_layout_line.setVisibility(View.GONE);
			}else if(node.getIcon() == 1){
				mHolder.icon.setImageResource(R.drawable.tree_expand);
				mHolder.section_layout_line.setVisibility(View.VISIBLE);
			}else if(node.getIcon() == 2){
				// Code 2 hides the lower line only when the node is its parent's last child. The
				// null checks let a layout without that view, or a node with no parent, skip this
				// step.
				mHolder.section_line_down=view.findViewById(R.id.view_error_bank_line_down);
				if(mHolder.section_line_down!=null){
					Node nParent=node.getParent();
					if(nParent!=null){
						if(nParent.isLastChildNode(node)){
							mHolder.section_line_down.setVisibility(View.INVISIBLE);
						}
					}
				}
				mHolder.icon.setImageResource(R.drawable.tree_dot);
				mHolder.section_layout_line.setVisibility(View.VISIBLE);
			}else if(node.getIcon() == 3){
				mHolder.icon.setImageResource(R.drawable.tree_dot);
				mHolder.section_layout_line.setVisibility(View.GONE);
			}else if(node.getIcon() == 4){
				mHolder.icon.setImageResource(R.drawable.tree_fold);
				mHolder.section_layout_line.setVisibility(View.VISIBLE);
			}else if(node.getIcon() == 5){
				mHolder.icon.setImageResource(R.drawable.tree_expand);
				mHolder.section_layout_line.setVisibility(View.VISIBLE);
				
				mHolder.section_line_up=view.findViewById(R.id.view_error_bank_line_up);
				mHolder.section_line_up.setVisibility(View.INVISIBLE);
			}else if(node.getIcon() == 6){
				mHolder.icon.setImageResource(R.drawable.tree_dot);
				mHolder.section_layout_line.setVisibility(View.VISIBLE);
				
				mHolder.section_line_down=view.findViewById(R.id.view_error_bank_line_down);
				mHolder.section_line_down.setVisibility(View.INVISIBLE);
			}
			mHolder.title.setText(node.getName());
			// Shows the question count with the 道 suffix; for example, size 12 gives 12道.
			mHolder.number.setText(node.getSize()+"道");
			mHolder.access.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Every request from this screen sends type 5. A chapter row sends only its
					// own id as chapterId, while a section row sends its parent's id as chapterId
					// and its own id as sectionId.
					Map<String, Object> data = new HashMap<String, Object>();
					data.put("type", "5");
					data.put("customerId", customerId);
					data.put("subjectId", subjectId);
					if(node.getBool().equals("Yes")){//这个是章节
						data.put("chapterId", node.getId());
					}else{//这个是小节
						data.put("chapterId", node.getpId());
						data.put("sectionId", node.getId());
					}
					// This is the loader made by the latest resume; onPause dismisses it if the
					// screen is left.
					loader.show();
					new FlagAnalysisAsyncTask(ExamErrorActivity.this, data).execute(); 
				}
			});
			return  view;
		}

		class ViewHolder {

			/**
			 * icon展开与关闭
			 */
			private ImageView icon;
			/**
			 * title:标题
			 * number:题目个数
			 */
			private TextView title,number;
			private LinearLayout access;
			/**
			 * 竖线布局
			 */
			private LinearLayout section_layout_line;
			/**
			 * 上下竖线
			 */
			private View section_line_up,section_line_down;
		}
	}
	
	/**
	 * Flattens the chapter tree depth-first and gives each entry a new id plus the id of its
	 * parent. Siblings are numbered upward from _id, and children start at _id*1001. For chapter A
	 * with two sections, followed by chapter B: A gets 1 with parent 0, its sections get 1001 and
	 * 1002 with parent 1, and B gets 2 with parent 0.
	 */
	public void recursiveErrorData(List<ErrorRecognitionDataChapterList> mDatas,int _id,int _pId,List<ErrorRecognitionDataChapterList> list){
		for(ErrorRecognitionDataChapterList chapter:list){
			// The chapter's own id, pid, name, count, Bool and leaf flag are copied alongside the
			// generated ids.
			mDatas.add(new ErrorRecognitionDataChapterList(_id, _pId, chapter.getChapterId(), chapter.getPid(), chapter.getChapterName(), chapter.getSize(), chapter.getBool(), chapter.getIsLeaf()));
			if(chapter.getSubExamQuestions() != null && chapter.getSubExamQuestions().size()>0){
				recursiveErrorData(mDatas, _id*1000+_id, _id, chapter.getSubExamQuestions());
			}
			_id++;
		}
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    // Dismisses the dialog made by the latest resume so it does not stay up while the activity
	    // is paused. A task that finishes later calls dismiss on it again.
	    loader.dismiss();
	}
}
