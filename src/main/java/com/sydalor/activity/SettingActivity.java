/*
 * Settings screen that binds nine option rows and a back button to one shared click listener. The
 * listener dispatches on view id to open other screens, show the grade dialog, run an update
 * check, delete a cache directory, or log out. onCreate binds the views before registering click
 * handlers, so every field must already be found in the layout when initClick uses it. The city
 * row is shown only when the application reports that it has cities.
 */
package com.sydalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.GradeEncourage;
import com.sydalor.method.UpdateManager;
import com.sydalor.method.UserInfo;
import com.sydalor.utils.ActivityCollector;
import com.sydalor.utils.BaseActivity;

import java.io.File;

/**
 * 描述：设置
 */
public class SettingActivity extends BaseActivity {

	/**
	 * Each of these is filled by initViews and then given the listener in initClick, so an id
	 * missing from the layout would leave a null field that initClick dereferences.
	 */
	private RelativeLayout infoLayout, alterLayout, cityLayout, feedbackLayout, aboutLayout,
			updateLayout, cleanLayout, gradeLayout, exitLayout;
	private ImageButton ib_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		initViews();
		initDatas();
		initClick();
	}

	private void initViews() {
		infoLayout = (RelativeLayout) findViewById(R.id.layout_user_info);
		alterLayout = (RelativeLayout) findViewById(R.id.layout_user_amend);
		cityLayout = (RelativeLayout) findViewById(R.id.layout_user_city);
		feedbackLayout = (RelativeLayout) findViewById(R.id.layout_user_feedback);
		aboutLayout = (RelativeLayout) findViewById(R.id.layout_user_about);
		updateLayout = (RelativeLayout) findViewById(R.id.layout_user_updata);
		cleanLayout = (RelativeLayout) findViewById(R.id.layout_user_clean);
		gradeLayout = (RelativeLayout) findViewById(R.id.layout_user_grade);
		exitLayout = (RelativeLayout) findViewById(R.id.layout_user_exit);
		ib_back = (ImageButton) findViewById(R.id.imageButton_personal_back);
		
		// Only VISIBLE is ever set here; when hasCity() is false, the row and its separator keep
		// whatever visibility the layout gives them.
		if(((SydalorApp)getApplication()).hasCity()){
			cityLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_user_cityseparator).setVisibility(View.VISIBLE);
		}
	}

	private void initDatas() {

	}

	public void initClick() {
		ClickListener clickListener = new ClickListener();
		infoLayout.setOnClickListener(clickListener);
		alterLayout.setOnClickListener(clickListener);
		cityLayout.setOnClickListener(clickListener);
		feedbackLayout.setOnClickListener(clickListener);
		aboutLayout.setOnClickListener(clickListener);
		updateLayout.setOnClickListener(clickListener);
		cleanLayout.setOnClickListener(clickListener);
		gradeLayout.setOnClickListener(clickListener);
		exitLayout.setOnClickListener(clickListener);
		ib_back.setOnClickListener(clickListener);
	}

	/**
	 * One instance serves all ten views; the switch on getId picks the action, and an id with no
	 * case does nothing.
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			// 返回
			case R.id.imageButton_personal_back:
				finish();
				break;
			// 个人资料
			case R.id.layout_user_info:
				startActivity(new Intent(SettingActivity.this, AccountActivity.class));
				break;
			// 修改密码
			case R.id.layout_user_amend:
				startActivity(new Intent(SettingActivity.this, ChangePwdActivity.class));
				break;
			// 切换城市
			case R.id.layout_user_city:
				intent = new Intent(SettingActivity.this, CityActivity.class);
				// CityActivity receives the int extra "setting" with value 1, unlike the launch
				// from SplashActivity, which passes no extras.
				intent.putExtra("setting", 1);
				startActivity(intent);
				break;
			// 清理缓存
			case R.id.layout_user_clean:
				
				// getSDCardPath returns null unless external storage is mounted, which gives three
				// outcomes: no storage, no sydalor directory yet, or the directory deleted
				// together with everything in it, itself included.
				if(getSDCardPath()!=null){
					File file = new File(getSDCardPath()+"/sydalor/");
					if(file.exists()){
						deleteAll(file);
						Toast.makeText(SettingActivity.this, "缓存清理完成！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(SettingActivity.this, "还没有缓存哟！", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(SettingActivity.this, "请检查你的SdDcard！", Toast.LENGTH_SHORT).show();
				}
				break;
				
			// 评分鼓励
			case R.id.layout_user_grade:
				new GradeEncourage().GradeDialog(SettingActivity.this);
				break;
			// 意见反馈
			case R.id.layout_user_feedback:
				startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
				break;
			// 检查更新
			case R.id.layout_user_updata:
				new UpdateManager(SettingActivity.this, true).checkUpdate();
				break;
			// 关于我们
			case R.id.layout_user_about:
				startActivity(new Intent(SettingActivity.this, AboutActivity.class));
				break;
			// 退出登录
			case R.id.layout_user_exit:
				UserInfo.saveLoginInfo(SettingActivity.this, "", "");
				// LoginActivity is requested before ActivityCollector.finishAll, so a new screen
				// is already queued when the tracked activities are closed.
				startActivity(new Intent(SettingActivity.this, LoginActivity.class));
				ActivityCollector.finishAll();
				break;

			}
		}
	}
	
	/** Deletes a file, or a directory with all it holds (File.delete() removes only an empty one). */
	private void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		// Children are removed first because File.delete() fails on a non-empty directory; its
		// boolean result is ignored, so an entry that cannot be deleted is passed over and its
		// parent directory stays.
		file.delete();
	}

	private String getSDCardPath() {
		String path = null;
		// Only MEDIA_MOUNTED counts; any other state, read-only mounts included, leaves the path
		// null.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {

			// 外部存储器的目录路径
			path = Environment.getExternalStorageDirectory().toString();

		}

		return path;
	}
}
