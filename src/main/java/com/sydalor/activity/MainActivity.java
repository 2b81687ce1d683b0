/*
 * Shows the main screen for the chosen subject. It has four fragment tabs and a title in the form
 * "i/n. name". The subject list and the starting index come from the intent, and the index
 * survives recreation through saved state. Picking another subject from the popup list stores its
 * id in the application and in saved preferences, updates the title and reloads the fragment of
 * the current tab. The navigation popup opens the history, error, favourite and statistics
 * screens, and the user button opens settings. On the first creation in a process, it checks for
 * updates at most once a day and registers the customer id for push messages.
 */
package com.sydalor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.FirstScreenJsonData;
import com.sydalor.fragment.FragmentChapter;
import com.sydalor.fragment.FragmentExamType;
import com.sydalor.fragment.FragmentLinian;
import com.sydalor.fragment.FragmentYati;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.UpdateManager;
import com.sydalor.method.UserInfo;
import com.sydalor.utils.BaseFragmentActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MainActivity extends BaseFragmentActivity {
	private LayoutInflater mLayoutInflater;
	private FragmentTabHost mTabHost;
	
	/**
	 * This array and mTextArray are parallel. Index i gives both a tab's fragment class and its
	 * label, and the label also serves as the tab tag.
	 */
	private Class mFragmentArray[] = {
			FragmentChapter.class,
			FragmentLinian.class,
	        FragmentExamType.class,
	        FragmentYati.class
	    };
	
	private String mTextArray[] = {
			"章节练习",
			"历年真题",
			"智能组卷",
			"考前押题"
	    };
	
	/**
	 * Index into subjectList of the selected subject. It is kept across recreation through
	 * onSaveInstanceState.
	 */
	private int subjectIndex = 0;
	private TextView tv_title;
	private ImageButton ib_navigation, ib_user;
	private ImageView ib_indexdown;
	private List<FirstScreenJsonData> subjectList = null;
	
	/**
	 * Static, so the update check and push registration below run only on the first onCreate in a
	 * process.
	 */
	private static boolean bCheckUpdate = true;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		SydalorApp.getInstance().setAllTabsFlag();
		Intent intent = getIntent();
		subjectIndex = intent.getIntExtra("SubjectIndex", 0);
		subjectList = (List<FirstScreenJsonData>)intent.getSerializableExtra("SubjectList");
		
		if (savedInstanceState != null) {
			// getInt returns 0 when the key is missing. The restored value is used only if it
			// falls inside the list. Example: saved 5 with 3 subjects keeps the index from the
			// intent.
			int i = savedInstanceState.getInt("SubjectIndex");
			if (i < subjectList.size())
				subjectIndex = i;
		}
		
		initView();
		initClick();
		updateText();
		
		if (bCheckUpdate) {
			bCheckUpdate = false;
			long now = System.currentTimeMillis();
			long lastUpdate = UserInfo.getLastUpdate();
			// 24*3600*1000 is 86,400,000 ms, one day, which fits in an int. The update check
			// therefore runs only if more than a day has passed since the last one.
			if (now - lastUpdate > 24*3600*1000) {
				UpdateManager manager = new UpdateManager(MainActivity.this, false);
		        // 检查软件更新
		        manager.checkUpdate();
		        // The time is saved as soon as the check is started, whatever its outcome.
		        UserInfo.setLastUpdate(now);
			}
			
			MiPushClient.setUserAccount(getApplicationContext(), SydalorApp.getInstance().getCustomerId(), null);
		}
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Removing the support library's saved fragment state means the FragmentManager restores
        // no fragments. initView adds every tab again instead.
        if (outState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            outState.remove(FRAGMENTS_TAG);
        }
        outState.putInt("SubjectIndex", subjectIndex);
    }

	private void initView() {
		mLayoutInflater = LayoutInflater.from(this);
		ib_navigation = (ImageButton)findViewById(R.id.imageButton_QuestionBank_navigation);
		ib_user = (ImageButton)findViewById(R.id.imageButton_QuestionBank_user);
		ib_indexdown = (ImageView) findViewById(R.id.imageButton_QuestionBank_indexdown);
		ib_indexdown.setImageDrawable(getResources().getDrawable(R.drawable.index_down));
		tv_title = (TextView)findViewById(R.id.textView_homepage_title);
		
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
    	mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
    	// 0 means no dividers between the tab indicators.
    	mTabHost.getTabWidget().setShowDividers(0);
     
        int count = mFragmentArray.length;	
        for(int i = 0; i < count; i++){	
    		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextArray[i]).setIndicator(getTabItemView(i));
    		mTabHost.addTab(tabSpec, mFragmentArray[i], null);
    		// Gives each tab indicator a white background once it has been added.
    		mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.white);
    		
        }
	}
	
	public void initClick(){
		ClickListener clickListener = new ClickListener();
		tv_title.setOnClickListener(clickListener);
		ib_navigation.setOnClickListener(clickListener);
		ib_indexdown.setOnClickListener(clickListener);
		ib_user.setOnClickListener(clickListener);
	}

	public void switchSubject(int item) {
		ib_indexdown.setImageDrawable(getResources().getDrawable(R.drawable.index_down));
		
		// Choosing the subject that is already selected only resets the arrow icon.
		if (subjectIndex != item) {
			String subjectId = subjectList.get(item).getSubjectId();
			((SydalorApp)getApplication()).setSubjectId(subjectId);
			UserInfo.setValue(this, "subjectId", subjectId);
			subjectIndex = item;
			updateText();
			((SydalorApp)getApplication()).setAllTabsFlag();			
			// Only the fragment of the current tab is looked up by its tag and told to reload.
			String tag = mTabHost.getCurrentTabTag();
			Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
			if (fragment instanceof FragmentChapter) {
				((FragmentChapter)fragment).initDatas();
			}
			else if (fragment instanceof FragmentLinian) {
				((FragmentLinian)fragment).initDatas();
			}
			else if (fragment instanceof FragmentExamType) {
				((FragmentExamType)fragment).initDatas();
			}
			else if (fragment instanceof FragmentYati) {
				((FragmentYati)fragment).initDatas();
			}
		}
	}
	
	private void showSubjectMenu(View v) {
		ib_indexdown.setImageDrawable(getResources().getDrawable(R.drawable.index_up));
		
		LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
        View contentView = layoutInflater.inflate(R.layout.menu_subject, null);
        
        // The last argument makes the popup focusable. It spans the full width and is as tall as
        // its content.
        final PopupWindow mPopupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        	@Override
        	public void onDismiss() {
        		ib_indexdown.setImageDrawable(getResources().getDrawable(R.drawable.index_down));
	        }
        });
        SubjectAdapter adapter = new SubjectAdapter(MainActivity.this, R.layout.listview_item_subject, subjectList);
        // Marks the current subject so that its row is highlighted.
        adapter.curSel = subjectIndex;
        
        ListView listView = (ListView)contentView.findViewById(R.id.listView_subject);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Switch first, then dismiss. Dismissing fires the listener above, which resets
				// the arrow icon.
				switchSubject(position);
				mPopupWindow.dismiss();
			}
        });
        listView.setAdapter(adapter);
        
        View view_menu_subject = contentView.findViewById(R.id.view_menu_subject);
        // Tapping this view closes the popup without changing the subject.
        view_menu_subject.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
        	
        });
        
        // 需要设置一下此参数，点击外边可消失
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(true);
        // 设置popupWindow显示的位置，参数依次是参照view，x轴的偏移量，y轴的偏移量
        mPopupWindow.showAtLocation(v, Gravity.TOP|Gravity.LEFT, 0, 0);
	}
	
	private void showPopupMenu(View v) {
        LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
        View contentView = layoutInflater.inflate(R.layout.menu_popup, null);
        
        final PopupWindow mPopupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        
        contentView.findViewById(R.id.tx_1).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,ExamHistoryActivity.class);
				startActivity(intent);
				mPopupWindow.dismiss();
			}
        	
        });
        contentView.findViewById(R.id.tx_2).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,ExamErrorActivity.class);
				startActivity(intent);
				mPopupWindow.dismiss();
			}
        	
        });
        contentView.findViewById(R.id.tx_3).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,FavorityActivity.class);
				startActivity(intent);
				mPopupWindow.dismiss();
			}
        	
        });
        contentView.findViewById(R.id.tx_4).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,StatisticsActivity.class);
				startActivity(intent);
				mPopupWindow.dismiss();
			}
        	
        });
        
        // 需要设置一下此参数，点击外边可消失
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(true);
        // 设置popupWindow显示的位置，参数依次是参照view，x轴的偏移量，y轴的偏移量
        final int viewLocation[] = new int[2];
        v.getLocationOnScreen(viewLocation);
        // The popup sits right-aligned, one pixel below the bottom of the anchor. Example: an
        // anchor with its top at y=100 and a height of 48 puts the popup's top at 149.
        mPopupWindow.showAtLocation(v, Gravity.TOP|Gravity.RIGHT, 0, viewLocation[1] + v.getHeight() + 1);
	}

	private View getTabItemView(int index){	
 		View view = mLayoutInflater.inflate(R.layout.tab_item_view, null);
 		TextView textView = (TextView) view.findViewById(R.id.textview);
 		textView.setText(mTextArray[index]);	
 		return view;	
 	}

 	private void updateText() {
 		try {
 			int i = subjectIndex;
 			// Example: index 1 in a list of 3 named "Math" gives "2/3. Math". A null list or a
 			// null subject is caught and shows "---".
 			String s = subjectList.get(i).getSubjectName();
 			String m = String.format("%d/%d. %s", i+1, subjectList.size(), s);
 			tv_title.setText(m);
 		} catch (NullPointerException e) {
 			tv_title.setText("---");
 		}
 	}

 	/**
 	 * ClickListener点击事件方法
 	 */
 	private class ClickListener implements View.OnClickListener {
 		@Override
 		public void onClick(View v) {
 			// The title and the arrow icon both open the subject menu.
 			switch(v.getId()) {
 			case R.id.textView_homepage_title:
 			case R.id.imageButton_QuestionBank_indexdown:
 				showSubjectMenu(v);
 				break;
 			case R.id.imageButton_QuestionBank_user:
 				Intent intent = new Intent(MainActivity.this, SettingActivity.class);
				startActivity(intent);
 				break;
 			case R.id.imageButton_QuestionBank_navigation:
 				showPopupMenu(v);
 				break;
 			}
 		}
 	}
 	
	public class SubjectAdapter extends ArrayAdapter<FirstScreenJsonData> {
		private int resourceId;
		public int curSel;

		public SubjectAdapter(Context context, int textViewResourceId,
				List<FirstScreenJsonData> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FirstScreenJsonData data = getItem(position);
			// A new row is inflated for every position, and convertView is not reused.
			View view = LayoutInflater.from(MainActivity.this).inflate(resourceId, null);
			TextView txtSubject = (TextView) view.findViewById(R.id.list_subject_name);
			// Rows are numbered from 1. Example: position 0 named "Biology" shows "1. Biology".
			String s = String.valueOf(position + 1) + ". "
					+ data.getSubjectName();
			txtSubject.setText(s);
			ImageView img = (ImageView)view.findViewById(R.id.list_subject_mark);
			// The selected row gets white text and a visible mark. Other rows hide the mark and
			// keep the layout's text colour.
			if (curSel == position)
			{
				txtSubject.setTextColor(0xffffffff);
				img.setVisibility(View.VISIBLE);
			}
			else
			{
				img.setVisibility(View.GONE);
			}
			return view;
		}
	}
}
