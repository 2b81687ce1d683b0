/*
 * Lists the customer's past exam papers page by page, with pull-to-refresh and load-more on an
 * AutoListView, and opens each paper either to continue it or to view its report.
 * ExerciseAsyncTask requests one page for the customer and subject ids read from SydalorApp, and
 * tracks the page number in a shared field. Its results go through exerciseHandler, which replaces
 * the list on refresh (what 0) or appends to it on load-more (what 1). The list it changes is the
 * same doHistories list the adapter holds. A row tap chooses the paper screen or the report screen
 * by the paper's finish state.
 */
package com.sydalor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.ExerciseData;
import com.sydalor.data.ExerciseDoHistory;
import com.sydalor.data.ReturnData;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.RequestUrl;
import com.sydalor.ui.AutoListView;
import com.sydalor.utils.BaseActivity;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 历史做题记录
 *
 */
public class ExamHistoryActivity extends BaseActivity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener{
    private AutoListView lv_exercise;
    private ImageButton ib_back;
	private ExerciseAdapter exerciseAdapter;
    private Handler exerciseHandler;
    private List<ExerciseDoHistory> doHistories;
    private String customerId,subjectId;
    private ProgressDialogLoader loader;
    /**
     * The last page requested. A refresh resets it to 1, a load-more moves it up, and it moves
     * back down when that load-more request returns null.
     */
    private int page;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.examhistory);
        initviews();
        initDatas();
        initClick();
    }

	/**
	 * 初始化控件
	 */
	private void initviews() {
		lv_exercise=(AutoListView)findViewById(R.id.listView_exercise_parent);
		ib_back=(ImageButton)findViewById(R.id.imageButton_exercise_back);
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
	    customerId = ((SydalorApp)getApplication()).getCustomerId();
	    subjectId = ((SydalorApp)getApplication()).getSubjectId();
		page = 1;
		doHistories=new ArrayList<ExerciseDoHistory>();
		// The handler is created on the main thread, so messages sent from onPostExecute are
		// handled there on a later pass of the looper.
		exerciseHandler=new Handler(){
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
			    // msg.obj is the non-empty history list of one page; empty or failed pages never
			    // reach the handler.
			    List<ExerciseDoHistory> result=(List<ExerciseDoHistory>) msg.obj;
			    switch (msg.what) {
                case 0:
                    lv_exercise.onRefreshComplete();
                    doHistories.clear();
                    doHistories.addAll(result);
                    break;
                case 1:
                    lv_exercise.onLoadComplete();
                    doHistories.addAll(result);
                    break;
                default:
                    break;
                }
                // The page's row count is passed to AutoListView here, while onPostExecute passes
                // -1 for an empty or failed page.
                lv_exercise.setResultSize(result.size());
                exerciseAdapter.notifyDataSetChanged();
            }
		};
		loader = new ProgressDialogLoader(this);
		loader.show();
        // The adapter keeps this same list object, so the handler's clear and addAll show up after
        // notifyDataSetChanged without replacing the adapter.
        exerciseAdapter = new ExerciseAdapter(doHistories);
        lv_exercise.setCacheColorHint(0);
		lv_exercise.setAdapter(exerciseAdapter);
		lv_exercise.setOnRefreshListener(this);
		lv_exercise.setOnLoadListener(this);
		// The first page is fetched as a refresh (what 0), so it replaces the list rather than
		// appending to it.
		new ExerciseAsyncTask(0).execute();
	}

	/**
	 * 控件初始化完成，集中设置点击事件
	 */
	private void initClick() {
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExamHistoryActivity.this.finish();
			}
		});
		lv_exercise.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adapter positions are one below the click position here. Position 0 and any
				// position past the end of the list are ignored.
				int currentPosition = position-1;
				if (currentPosition>=0&&currentPosition<doHistories.size()) {
					ExerciseDoHistory doHistory = doHistories.get(currentPosition);
					// Any isFinish value other than No goes to the report screen.
					String state = doHistory.getIsFinish();
					String paperId = doHistory.getPaperId();
					doHistory.getPaperResultType();
					if (state.equals("No")) {//未完成，跳转到做题界面
						ExamActivity.actionStartPaper(ExamHistoryActivity.this, 8, paperId);
					}else{//去报告界面
						ReportActivity.actionStart(ExamHistoryActivity.this, paperId);
					}
				}
			}
		});
	}

    @Override
    public void onLoad() {
        new ExerciseAsyncTask(1).execute();
    }

    @Override
    public void onRefresh() {
        new ExerciseAsyncTask(0).execute();
    }

    /**
     * Takes a string of epoch milliseconds, which Long.valueOf turns into a long; non-numeric text
     * makes it throw NumberFormatException. The time is formatted in GMT+08:00 with two spaces
     * between date and time, so "0" gives 1970/01/01  08:00.
     */
    private String formatDate(String date){
        long time=Long.valueOf(date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm");  
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	    return sdf.format(time);
    }

    private class ExerciseAdapter extends BaseAdapter{
        private List<ExerciseDoHistory> doHistories; 
        private ExerciseAdapter(List<ExerciseDoHistory> doHistories) {
            this.doHistories=doHistories;
        }

        @Override
        public int getCount() {
            return doHistories.size();
        }

        @Override
        public Object getItem(int position) {
            return doHistories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
		    ViewHolder mHolder;
		    // A recycled row keeps its ViewHolder in the tag. Both branches below set every field,
		    // so old text and icons from another row never remain.
		    if(convertView == null){//直接解析获取，不复用
		    	mHolder = new ViewHolder();
		        convertView=LayoutInflater.from(ExamHistoryActivity.this).inflate(R.layout.listview_item_examhistory, null, true);
			    mHolder.tv_date=(TextView)convertView.findViewById(R.id.textview_exercise_item_date);
			    mHolder.tv_number=(TextView)convertView.findViewById(R.id.textview_exercise_item_number);
			    mHolder.tv_title=(TextView)convertView.findViewById(R.id.textview_exercise_item_title);
			    mHolder.tv_state=(TextView)convertView.findViewById(R.id.textview_exercise_stat);
			    mHolder.ib_button=(ImageButton)convertView.findViewById(R.id.imageButton_examhistory);
			    convertView.setTag(mHolder);
		    }else{//复用
		    	mHolder = (ViewHolder) convertView.getTag();
		    }
            ExerciseDoHistory doHistory = doHistories.get(position);
            mHolder.tv_date.setText(formatDate(doHistory.getStartDate()));
            // Shows finished over total; for example, 3 of 10 done gives 3/10题.
            mHolder.tv_number.setText(doHistory.getFinishExamTotal()+"/"+doHistory.getTotalNum()+"题");
            mHolder.tv_title.setText(doHistory.getPaperTitle());
            if (doHistory.getIsFinish().equals("No")) {
            	mHolder.tv_state.setText("未完成");
            	mHolder.ib_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_practice));
			}else{//已完成
            	mHolder.tv_state.setText("已完成");
            	mHolder.ib_button.setImageDrawable(getResources().getDrawable(R.drawable.btn_paper));
			}
            return convertView;
        }
	    class ViewHolder {
	    	/**
	    	 * 日期，数量，标题,状态
	    	 */
	        private TextView tv_date,tv_number,tv_title,tv_state;
	        /**
	         *不同的状态，按钮不同
	         */
	        private ImageButton ib_button;
        }
    } 

    private class ExerciseAsyncTask extends AsyncTask<String, Void, ExerciseData>{
        /**
         * 0 refreshes page 1 and 1 loads the next page. The same value is the message code that
         * exerciseHandler switches on.
         */
        private int what;
        private ExerciseAsyncTask(int what) {
            this.what=what;
        }
	
	
        @Override
        protected ExerciseData doInBackground(String... params) {
		    ExerciseData data=null;
		    Map<String, Object> map=new HashMap<String, Object>();
		    map.put("customerId", customerId);
		    map.put("subjectId", subjectId);
		    if (what==1) {
    		    // The page is advanced before the request, and goes back when the request fails.
    		    page += 1;
    		    map.put("page", page);
                } else {
                    // A refresh always restarts at page 1, whatever page a load-more had reached.
                    page=1;
                    map.put("page", page);
                }
		    String result=RequestUrl.sendData("customer/myDoExamHistory.do", map);
		    if(result != null){
			    ReturnData returnData=ParseJsonUtils.parseJson(result);
			    String resultData=returnData.getData();
			    data=JsonUtils.getObject(resultData, ExerciseData.class);
		    } else if (what == 1) {
			    page -= 1;
		    }
		    return data;
        }
	
        @Override
        protected void onPostExecute(ExerciseData result) {
            super.onPostExecute(result);
            // A null or empty page never reaches the handler, so the list keeps its rows and
            // AutoListView gets -1 as the result size.
            if(result==null || result.getDoHistory().size()==0){
            	lv_exercise.setResultSize(-1);
                exerciseAdapter.notifyDataSetChanged();
                // The toast reads the shared page field. So it shows after a refresh with no rows,
                // and also when a failed load-more steps page back to 1.
                if (page==1) {
                	Toast.makeText(ExamHistoryActivity.this, "没有练习记录", Toast.LENGTH_SHORT).show();
				}
            }else{
                Message msg=exerciseHandler.obtainMessage();
                msg.what=what;
                msg.obj=result.getDoHistory();
                exerciseHandler.sendMessage(msg); 
            }
            // Only the first load shows the dialog, but every task dismisses it.
            loader.dismiss();
        }
    }
}
