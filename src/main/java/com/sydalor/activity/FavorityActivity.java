/*
 * Lists the current user's favorited questions as a collapsible tree and opens a chosen chapter or
 * section for review. Each onResume resets the static flag, shows a loading dialog and runs
 * FlagRecognitionAsyncTask. That task posts the stored customer and subject ids to
 * "exam/MarkExam.do" and parses the reply into FlagRecognitionData. A non-empty mark list is
 * flattened by recursiveFlagData into mFavoriteDatas and handed to FlagRecognitionAdapter; an
 * empty one shows a toast and clears the list. Tapping a row's entry area sets the static flag to
 * true and starts FlagAnalysisAsyncTask with ids taken from that node, reusing the customerId and
 * subjectId fields filled by the background task.
 */
package com.sydalor.activity;

import android.content.Context;
import android.graphics.Color;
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
import com.sydalor.data.FlagRecognitionData;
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

public class FavorityActivity extends BaseActivity{

private ImageButton im_errorRecognition_back;
	
	private ListView lv_flag;
	/**
	 * Flat node list rebuilt on each load; the tree adapter is built from it.
	 */
	private List<FlagRecognitionDataMarklist> mFavoriteDatas;
	private String customerId;
	private String subjectId;
	/**
	 * Static so it can be read through isFlag() without an instance; initDatas sets it false, and
	 * a row tap sets it true just before the analysis request starts.
	 */
	public static boolean isFlag = false;
	private TextView tv_title;
	private ProgressDialogLoader loader;
	
	

	public static boolean isFlag() {
		return isFlag;
	}

	public static void setFlag(boolean isFlag) {
		FavorityActivity.isFlag = isFlag;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examerror);
		initviews();

	}
	@Override
	protected void onResume() {
		super.onResume();
		initDatas();
		initClick();
	}
	private void initviews() {
		tv_title = (TextView) findViewById(R.id.textView_exercise_title);
		lv_flag = (ListView) findViewById(R.id.listView_errorRecognition_parent);
		im_errorRecognition_back = (ImageButton)findViewById(R.id.imageButton_errorRecognition_back);
	}
	
	private void initDatas() {
		setFlag(false);
		tv_title.setText("我的收藏");
		loader = new ProgressDialogLoader(this);
		// A new list on every resume keeps repeated reloads from appending a second copy of the
		// nodes.
		mFavoriteDatas = new ArrayList<FlagRecognitionDataMarklist>();

		loader.show();
		// The endpoint path reaches doInBackground as params[0]; the loader is dismissed in
		// onPostExecute or onPause.
		new FlagRecognitionAsyncTask().execute("exam/MarkExam.do");

	}

	private void initClick() {
		im_errorRecognition_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

     /**
	 * 初始化列表节点
	 * 
	 * @param flagRecognitionData
	 */
	public void initFlagAssignment(FlagRecognitionData flagRecognitionData) {
		// Flattening starts at level 1 with parent value 0, and the adapter is built with expand
		// level 0; if its constructor throws one of its reflection exceptions, the trace is
		// printed and no adapter is set.
		try {
			// 根据数据初始化节点
			recursiveFlagData(mFavoriteDatas, 1, 0,
					flagRecognitionData.getMarklist());
			// 初始化节点管理器
			FlagRecognitionAdapter<FlagRecognitionDataMarklist> mAdapter = new FlagRecognitionAdapter<FlagRecognitionDataMarklist>(
					lv_flag, this, mFavoriteDatas, 0);

			mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					if (node.isLeaf()) {
					}
				}
			});
			lv_flag.setCacheColorHint(Color.TRANSPARENT);
			lv_flag.setAdapter(mAdapter);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 递归初始化节点数据
	 * 
	 * @param mDatas
	 * @param chapterLevel
	 * @param lastNodeId
	 * @param pData
	 */
	public void recursiveFlagData(List<FlagRecognitionDataMarklist> mDatas, int chapterLevel, int lastNodeId,
			List<FlagRecognitionDataMarklist> pData) {

		// Each item is copied with a generated value (chapterLevel) and its parent's generated
		// value (lastNodeId) as the first two constructor arguments, followed by the item's own
		// fields.
		for (FlagRecognitionDataMarklist data : pData) {
			// 加入节点
			mDatas.add(new FlagRecognitionDataMarklist(chapterLevel, lastNodeId, data
					.getChapterId(), data.getPid(), data.getChapterName(), data.getSize(),data.getBool(),data.getIsLeaf()));
			// 如果存在子结点
			if (data.getSubExamQuestions() != null
					&& data.getSubExamQuestions().size() > 0) {
				// 子节点编号由父节点编号推出
				recursiveFlagData(mDatas, chapterLevel * 1000
						+ chapterLevel, chapterLevel, data.getSubExamQuestions());
			}
			// Incremented only after the children are handled, so siblings get consecutive values
			// while each child run starts at chapterLevel * 1000 + chapterLevel with chapterLevel
			// as its parent value. Example: the second top-level item gets 2 with parent 0; its
			// children get 2002, 2003 with parent 2, and a child of 2002 starts at 2004002.
			chapterLevel++;
		}
	}

	/**
	 * 内部树形列表适配器
	 * 
	 * @param <T>
	 */
	public class FlagRecognitionAdapter<T> extends
			TreeListViewAdapter<FlagRecognitionDataMarklist> {

		public FlagRecognitionAdapter(ListView mTree, Context context,
				List<FlagRecognitionDataMarklist> datas, int defaultExpandLevel)
				throws IllegalArgumentException, IllegalAccessException {
			super(mTree, context, datas, defaultExpandLevel);
		}

		@Override
		public View getConvertView(final Node node, int position,
				View convertView, ViewGroup parent) {
			FlagRecognitionAdapter<T>.ViewHolder mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_examerror,
					parent, false);
			mHolder.icon = (ImageView) convertView
					.findViewById(R.id.imageView_error_flag_ico);
			mHolder.title = (TextView) convertView
					.findViewById(R.id.textView_error_flag_title);
			mHolder.number = (TextView) convertView
					.findViewById(R.id.textView_error_flag_number);
			mHolder.access = (LinearLayout) convertView
					.findViewById(R.id.layout_error_flag_access);
			mHolder.section_layout_line = (LinearLayout) convertView
					.findViewById(R.id.layout_error_bank_line);

			// The node's icon code picks the drawable and whether the connector line layout shows.
			// Codes 0 and 4 use the fold image, 1 and 5 the expand image, and 2, 3 and 6 the dot;
			// only 0 and 3 hide the line. Code 5 always hides the upper segment, 6 always hides
			// the lower one, and 2 hides the lower one only when the node is its parent's last
			// child.
			if (node.getIcon() == 0) {
				mHolder.icon.setImageResource(R.drawable.tree_fold);
				mHolder.section_layout_line.setVisibility(View.GONE);
			} else if (node.getIcon() == 1) {
				mHolder.icon.setImageResource(R.drawable.tree_expand);
				mHolder.section_layout_line.setVisibility(View.VISIBLE);
			} else if (node.getIcon() == 2) {
				mHolder.section_line_down = convertView
						.findViewById(R.id.view_error_bank_line_down);
				if (mHolder.section_line_down != null) {
					Node nParent = node.getParent();
					if (nParent != null) {
						if (nParent.isLastChildNode(node))
							mHolder.section_line_down.setVisibility(View.INVISIBLE);
					}
				}
				mHolder.icon.setImageResource(R.drawable.tree_dot);
				mHolder.section_layout_line.setVisibility(View.VISIBLE);
			} else if (node.getIcon() == 3) {
				mHolder.icon.setImageResource(R.drawable.tree_dot);
				mHolder.section_layout_line.setVisibility(View.GONE);
			} else if (node.getIcon() == 4) {
				mHolder.icon.setImageResource(R.drawable.tree_fold);
				mHolder.section_layout_line.setVisibility(View.VISIBLE);
			} else if (node.getIcon() == 5) {
				mHolder.icon.setImageResource(R.drawable.tree_expand);
				mHolder.section_layout_line.setVisibility(View.VISIBLE);
				mHolder.section_line_up = convertView
						.findViewById(R.id.view_error_bank_line_up);
				mHolder.section_line_up.setVisibility(View.INVISIBLE);
			} else if (node.getIcon() == 6) {
				mHolder.icon.setImageResource(R.drawable.tree_dot);
				mHolder.section_layout_line.setVisibility(View.VISIBLE);
				mHolder.section_line_down = convertView
						.findViewById(R.id.view_error_bank_line_down);
				mHolder.section_line_down.setVisibility(View.INVISIBLE);
			}

			mHolder.title.setText(node.getName());
			// Size 12, for example, shows as "12题" (12 questions).
			mHolder.number.setText(node.getSize() + "题");

			// 进入做题区
			mHolder.access
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
            				// Request type "6" plus the ids captured by the last
            				// FlagRecognitionAsyncTask run.
            				Map<String, Object> data = new HashMap<String, Object>();
            				data.put("type", "6");
        					data.put("customerId", customerId);
        					data.put("subjectId", subjectId);
        					// Set before the request starts; the next onResume sets it back to
        					// false through initDatas.
        					setFlag(true);
        					// A node whose bool value is "Yes" is sent as a chapter using its own
        					// id; any other value sends the parent id as chapterId and the node's
        					// own id as sectionId.
        					if (node.getBool().equals("Yes")) {
        						data.put("chapterId", node.getId());
            				} else {
            					data.put("chapterId", node.getpId());
            	            	data.put("sectionId", node.getId());
							}
        					loader.show();
        					new FlagAnalysisAsyncTask(FavorityActivity.this, data).execute();
						}
					});

			return convertView;
		}

		class ViewHolder {
			private ImageView icon;
			private TextView title;
			private TextView number;
			private LinearLayout access;
			private LinearLayout section_layout_line;
			private View section_line_up;
			private View section_line_down;
		}
	}

	/**
	 * 异步请求数据
	 */
	public class FlagRecognitionAsyncTask extends
			AsyncTask<String, Void, FlagRecognitionData> {

		@Override
		protected FlagRecognitionData doInBackground(String... params) {
			FlagRecognitionData object = null;
			// The ids are read from the application object and kept in fields so the row click
			// handlers can reuse them.
			customerId = ((SydalorApp) getApplication()).getCustomerId();
			subjectId = ((SydalorApp) getApplication()).getSubjectId();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", customerId);
			data.put("subjectId", subjectId);
			String result = RequestUrl.sendData(params[0], data);
			// A null response leaves object null, so onPostExecute skips list handling and only
			// dismisses the loader.
			if (result != null) {
				ReturnData returnData = ParseJsonUtils.parseJson(result);
				String resultData = returnData.getData();
				object = JsonUtils.getObject(resultData,
						FlagRecognitionData.class);
			}
			return object;
		}

		protected void onPostExecute(FlagRecognitionData result) {
			if (result != null) {
				// An empty mark list shows a "no favorites yet" toast and removes the adapter, so
				// entries from an earlier load are not left on screen.
				if (result.getMarklist().size() == 0) {
					Toast.makeText(FavorityActivity.this, "你还未收藏任何题目", Toast.LENGTH_SHORT).show();
					lv_flag.setAdapter(null);
				}else {
					initFlagAssignment(result);
				}
			}
			loader.dismiss();
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the dialog when the activity leaves the foreground; onResume creates and shows
		// a new loader on return.
		loader.dismiss();
	}

}
