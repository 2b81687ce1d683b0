/*
 * Runs one exam or practice session. It fetches a question list from the server, shows one
 * ViewPager page per question plus a final answer-sheet page, runs a clock, and sends the answers
 * back to be saved or graded. The launch type set by the actionStart methods decides in
 * getQuestionsData whether QuestionsAsyncTask builds a new paper or ContinueDoExamAsyncTask
 * reloads a saved one. Each task's onPostExecute fills the shared infos list, picks a count-up or
 * countdown timer and refreshes the pager. Toolbar buttons, the back key and the popups read infos
 * and currentPos, and until infos is loaded they can only leave the screen. Submit and temporary
 * save both go through SubmitOrSavePaperAsyncTask, and the isGoto flag decides whether the report
 * screen opens afterwards.
 */
package com.sydalor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.data.ContinueDoExamData;
import com.sydalor.data.QuestionsData;
import com.sydalor.data.QuestionsDataInfo;
import com.sydalor.data.ReturnData;
import com.sydalor.data.ReturnDataEx;
import com.sydalor.data.SubmitData;
import com.sydalor.fragment.FragmentAnswerSheet;
import com.sydalor.fragment.FragmentExam;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.GradeEncourage;
import com.sydalor.method.NoContentDialog;
import com.sydalor.method.ProgressDialogLoader;
import com.sydalor.method.QuestionsViewPagerWebView;
import com.sydalor.method.RequestUrl;
import com.sydalor.ui.ExamTextView;
import com.sydalor.utils.BaseFragmentActivity;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ExamActivity extends
		BaseFragmentActivity {

	private ProgressDialogLoader loader;
	private ExamViewPagerAdapter pagerAdapter;
	private Intent intent;
	/**
	 * Launch type read from the intent extra "type", defaulting to 1. It selects the request in
	 * getQuestionsData and the timer mode in each task's onPostExecute.
	 */
	private Integer type;
	/**
	 * Request parameters. getQuestionsData fills the ones the launch type needs and leaves the
	 * rest null. knowledge is not assigned anywhere in this class, so requests carry it as null.
	 */
	private String paperId, customerId, subjectId, chapterId, knowledge,
			terms, sectionId;
	private ViewPager viewPager;
	private ImageButton ib_back, ib_time, ib_block, ib_lookat, ib_flag, ib_more;
	/**
	 * Questions of the current paper
	 */
	public List<QuestionsDataInfo> infos;
	private RelativeLayout dialogLayout;
	private Dialog dialog;
	private Chronometer ch_time;
	private LayoutInflater inflater;
	/**
	 * isTime turns true once the countdown reaches zero, which makes DialogClick submit instead of
	 * resume. isLookAt tracks whether the current page's answer panel is open and resets on each
	 * page change. isCountDown records the timer mode so a recreated screen picks the same one.
	 */
	private boolean isTime, isLookAt, isCountDown;
	/**
	 * Clock state as minutes (totalTime) and seconds (nowTime). In countdown mode they hold the
	 * time left, and when counting up they hold the time spent. The save task sends totalTime * 60
	 * + nowTime seconds, so 12 and 30 give 750.
	 */
	private long totalTime = 0, nowTime = 0;
	/**
	 * Layout of the rest / time-up dialog
	 */
	private RelativeLayout layoutTime;
	private TextView tv_title,tv_flag;
	private LinearLayout layoutToolbar;
	/**
	 * Whether the report page is opened after submitting the paper
	 */
	private boolean isGoto;
	/**
	 * Pager position last selected. It equals infos.size() while the answer-sheet page is showing,
	 * so each use checks it against the list size first.
	 */
	private int currentPos=0;
	/**Result id of the current paper*/
	private String paperResultId;

	/**
	 * Views and the adapter are set up before any data exists, and the adapter reports zero pages
	 * until infos is filled. On a fresh start getQuestionsData starts the network load. On
	 * recreation it only restores the title and ids, and the questions, result id and clock come
	 * from the saved bundle instead.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam);
		initViews();
		initClick();
		pagerAdapter = new ExamViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Keeps two pages on each side of the current one alive, so nearby question fragments are
		// not rebuilt while swiping.
		viewPager.setOffscreenPageLimit(2);
		getQuestionsData(savedInstanceState == null);
		if (savedInstanceState != null) {
			paperResultId = savedInstanceState.getString("resultId");
			ArrayList<Parcelable> list = savedInstanceState
					.getParcelableArrayList("list");
			// The bundle list holds the whole question list as its single element, as written by
			// onSaveInstanceState.
			infos = (List<QuestionsDataInfo>) list.get(0);
			pagerAdapter.notifyDataSetChanged();
			// The clock counts on from the saved time, the same way it ran before.
			if (infos != null) {
				long[] time = savedInstanceState.getLongArray("time");
				// A countdown is saved as minutes and seconds and rejoined into seconds here. For
				// example, {45, 20} becomes 2720, which initTimerSubtract splits back into 45 and
				// 20.
				if (savedInstanceState.getBoolean("countDown"))
					initTimerSubtract(time[0] * 60 + time[1]);
				else
					initTimerAdded(time[0], time[1]);
				// Draws the restored time at once instead of waiting for the first tick.
				refreshTimeLeft();
				ch_time.start();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ArrayList list = new ArrayList();
		list.add(infos);
		outState.putString("resultId", paperResultId);
		outState.putParcelableArrayList("list", list);
		outState.putLongArray("time", new long[] { totalTime, nowTime });
		outState.putBoolean("countDown", isCountDown);
	}

	/**
	 * Launches a chapter-based session; types 1 and 5 read chapterId and sectionId. The subject
	 * and customer extras are written, but getQuestionsData reads both again from SydalorApp.
	 */
	public static void actionStart(Context context, Integer type,
			String chapterId, String sectionId) {
		Intent intent = new Intent(context, ExamActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("chapterId", chapterId);
		intent.putExtra("sectionId", sectionId);
		intent.putExtra("subjectId", SydalorApp.getInstance().getSubjectId());
		intent.putExtra("customerId", SydalorApp.getInstance().getCustomerId());
		context.startActivity(intent);
	}

	/**
	 * Launches a paper-based session. Types 2, 4 and 8 read paperId, and the save task sends this
	 * same extra.
	 */
	public static void actionStartPaper(Context context, Integer type,
			String paperId) {
		Intent intent = new Intent(context, ExamActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("paperId", paperId);
		intent.putExtra("subjectId", SydalorApp.getInstance().getSubjectId());
		intent.putExtra("customerId", SydalorApp.getInstance().getCustomerId());
		context.startActivity(intent);
	}

	/**
	 * Launches a session keyed by a term, which type 3 sends as the terms parameter.
	 */
	public static void actionStartTerm(Context context, Integer type,
			String term) {
		Intent intent = new Intent(context, ExamActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("term", term);
		intent.putExtra("subjectId", SydalorApp.getInstance().getSubjectId());
		intent.putExtra("customerId", SydalorApp.getInstance().getCustomerId());
		context.startActivity(intent);
	}

	/**
	 * Hides the five toolbar actions when the load fails or returns no questions, leaving only the
	 * back button.
	 */
	private void hideToolbar() {
		findViewById(R.id.layout_exam_clock).setVisibility(View.GONE);
		findViewById(R.id.layout_exam_card).setVisibility(View.GONE);
		findViewById(R.id.layout_exam_answer).setVisibility(View.GONE);
		findViewById(R.id.layout_exam_fav).setVisibility(View.GONE);
		findViewById(R.id.layout_exam_more).setVisibility(View.GONE);
	}
	/**
	 * Looks up the views used across the class, so it must run before initClick and
	 * getQuestionsData, which use them.
	 */
	public void initViews() {
		viewPager = (ViewPager) findViewById(R.id.vPager_QuestionsMain_content);
		tv_title = (TextView) findViewById(R.id.textView_QuestionsMain_title);
		ib_back = (ImageButton) findViewById(R.id.imageButton_QuestionsMain_back);
		ib_more = (ImageButton) findViewById(R.id.imageButton_QuestionsMain_more);
		ib_time = (ImageButton) findViewById(R.id.imagebutton_QuestionsMain_time);
		ch_time = (Chronometer) findViewById(R.id.chronometer_QuestionsMain_time);
		ib_block = (ImageButton) findViewById(R.id.imagebutton_QuestionsMain_block);
		ib_lookat = (ImageButton) findViewById(R.id.imagebutton_QuestionsMain_lookat);
		ib_flag = (ImageButton) findViewById(R.id.imagebutton_QuestionsMain_flag);
		tv_flag = (TextView) findViewById(R.id.textview_QuestionsMain_flag);
		layoutToolbar = (LinearLayout) findViewById(R.id.QuestionsMain_toolbar_layout);
		loader = new ProgressDialogLoader(this);
	}

	/**
	 * Routes the back button and the five toolbar actions to one ClickListener, and tracks the
	 * selected pager position.
	 */
	public void initClick() {
		ClickListener clickListener = new ClickListener();
		ib_back.setOnClickListener(clickListener);
		findViewById(R.id.layout_exam_clock).setOnClickListener(clickListener);
		findViewById(R.id.layout_exam_card).setOnClickListener(clickListener);
		findViewById(R.id.layout_exam_answer).setOnClickListener(clickListener);
		findViewById(R.id.layout_exam_fav).setOnClickListener(clickListener);
		findViewById(R.id.layout_exam_more).setOnClickListener(clickListener);
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The last pager position is the answer sheet, which has no question, so the mark
				// icon stays as it was there.
				if (position < infos.size()) {
					String currentMark = infos.get(position).getMarkId();
					// A mark id of "-1" means not marked, and any other value shows the marked
					// icon and label.
					if ("-1".equals(currentMark)) {
						ib_flag.setImageResource(R.drawable.nav_fav);
						tv_flag.setText("未收藏");
					} else {
						ib_flag.setImageResource(R.drawable.nav_favy);
						tv_flag.setText("已收藏");
					}
				}
				currentPos=position;
				// A new page starts with its answer panel treated as hidden, so the next answer
				// tap opens it.
				isLookAt = false;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (infos == null) {
					return;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Wires the OK button of the dialog held in layoutTime, so layoutTime and dialog must be set
	 * first. While isTime is false this is the rest dialog and OK resumes the clock. After the
	 * countdown ends, OK submits the paper and opens the report.
	 */
	public void DialogClick() {
		Button btnOK = (Button) layoutTime.findViewById(R.id.button_QuestionsMain_ok);
		if (isTime) {
			btnOK.setText("提交");
		}
		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resume the timer, or submit the paper when the time is up
				if (!isTime) {
					// The base is rebuilt from the shown text so the chronometer's elapsed time
					// matches it again after the pause. The counters themselves stayed frozen
					// while the clock was stopped.
					ch_time.setBase(convertStrTimeToLong(ch_time
							.getText().toString()));
					ch_time.start();
					layoutTime = (RelativeLayout) inflater.inflate(
							R.layout.dialog_rest, null);
					dialog.dismiss();
				} else {
					loader.show();
					// isGoto makes the submit task count the grade and open the report once the
					// server accepts the paper.
					isGoto = true;
					new SubmitOrSavePaperAsyncTask()
							.execute("exam/submitPaper.do");
					dialog.dismiss();
				}
			}
		});
	}

	/*
	 * Asks for confirmation before submitting the paper
	 */
	public void SubmitMode() {
		inflater = LayoutInflater.from(this);
		dialogLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_exit,
				null);
		TextView tv_reminderContent = (TextView) dialogLayout
				.findViewById(R.id.textview_exit_content);
		final Dialog hintDialog;
		// getAnswersNoFinish counts questions with an empty answer. With none left the plain
		// confirmation is shown; otherwise the count is put into the message.
		if (getAnswersNoFinish() == 0) {
			tv_reminderContent.setText("确定要交卷吗？");
		} else {
			tv_reminderContent.setText("您还有" + getAnswersNoFinish() + "题未完成, 确定要交卷吗？");
		}
		hintDialog = new AlertDialog.Builder(this).create();
		hintDialog.setCancelable(false);
		hintDialog.show();

		hintDialog.getWindow().setContentView(dialogLayout);
		// The clock is paused while the confirmation is open, and cancel rebuilds its base from
		// the shown text before restarting it.
		ch_time.stop();
		Button btnCancel = (Button) dialogLayout
				.findViewById(R.id.button_exit_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hintDialog.dismiss();
				ch_time.setBase(convertStrTimeToLong(ch_time.getText()
						.toString()));
				ch_time.start();
			}
		});

		Button btnOK = (Button) dialogLayout.findViewById(R.id.button_exit_ok);
		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hintDialog.dismiss();
				loader.show();
				isGoto = true;
				new SubmitOrSavePaperAsyncTask().execute("exam/submitPaper.do");
			}
		});
	}

	/**
	 * Converts the shown chronometer text into a base for
	 * SystemClock.elapsedRealtime()
	 */
	private long convertStrTimeToLong(String strTime) {
		// Reads "m:ss" or "h:mm:ss" as a duration: "5:09" gives 5 * 60000 + 9000 = 309000 ms, and
		// "1:02:03" gives 3723000 ms. Any other shape counts as zero, and a non-numeric part
		// throws NumberFormatException.
		String[] timeArray = strTime.split(":");
		long longTime = 0;
		if (timeArray.length == 2) {
			longTime = Integer.parseInt(timeArray[0]) * 1000 * 60
					+ Integer.parseInt(timeArray[1]) * 1000;
		} else if (timeArray.length == 3) {
			longTime = Integer.parseInt(timeArray[0]) * 1000 * 60 * 60
					+ Integer.parseInt(timeArray[1]) * 1000 * 60
					+ Integer.parseInt(timeArray[2]) * 1000;
		}
		// Subtracting the duration from elapsedRealtime gives the base a chronometer would have if
		// it had been running that long, here 309000 ms before now.
		return SystemClock.elapsedRealtime() - longTime;
	}

	/**
	 * Loads the questions by type: 1 chapter practice; 2 past papers; 3
	 * auto-generated paper; 4 pre-exam predictions; 5 chapter questions
	 * without title; 7 and 8 continue a saved paper
	 */
	public void getQuestionsData(boolean bNew) {
		// When restoring (bNew false), only the title and ids are set here. No loader and no
		// request are started.
		if (bNew) {
			loader.show();
		}
		// Each case reads its ids from the intent and from the app instance. Types 5, 7 and 8 set
		// no title here; 7 and 8 take theirs from the saved paper later.
		Intent intent = getIntent();
		// An intent without "type" falls back to 1, chapter practice. Values that match no case
		// load nothing.
		type = intent.getIntExtra("type", 1);
		switch (type) {
		case 1:
			chapterId = intent.getStringExtra("chapterId");
			subjectId = SydalorApp.getInstance().getSubjectId();
			customerId = SydalorApp.getInstance().getCustomerId();
			sectionId = intent.getStringExtra("sectionId");
			tv_title.setText("章节练习");
			if (bNew) {
				// QuestionsAsyncTask builds its request from the activity fields set just above,
				// not from these arguments.
				new QuestionsAsyncTask(type.toString(), chapterId, null, null,
						null, subjectId, customerId, sectionId, viewPager)
						.execute();
			}
			break;
		case 2:
			paperId = intent.getStringExtra("paperId");
			subjectId = SydalorApp.getInstance().getSubjectId();
			customerId = SydalorApp.getInstance().getCustomerId();
			tv_title.setText("历年真题");
			if (bNew) {
				new QuestionsAsyncTask(type.toString(), null, paperId, null,
						null, subjectId, customerId, null, viewPager).execute();
			}
			break;
		case 3:
			terms = intent.getStringExtra("term");
			subjectId = SydalorApp.getInstance().getSubjectId();
			customerId = SydalorApp.getInstance().getCustomerId();
			tv_title.setText("智能组卷");
			if (bNew) {
				new QuestionsAsyncTask(type.toString(), null, null, terms,
						null, subjectId, customerId, null, viewPager).execute();
			}
			break;
		case 4:
			paperId = intent.getStringExtra("paperId");
			subjectId = SydalorApp.getInstance().getSubjectId();
			customerId = SydalorApp.getInstance().getCustomerId();
			tv_title.setText("考前押题");
			if (bNew) {
				new QuestionsAsyncTask(type.toString(), null, paperId, null,
						null, subjectId, customerId, null, viewPager).execute();
			}
			break;
		case 5:
			chapterId = intent.getStringExtra("chapterId");
			subjectId = SydalorApp.getInstance().getSubjectId();
			customerId = SydalorApp.getInstance().getCustomerId();
			sectionId = intent.getStringExtra("sectionId");
			if (bNew) {
				new QuestionsAsyncTask(type.toString(), chapterId, null, null,
						null, subjectId, customerId, sectionId, viewPager)
						.execute();
			}
			break;
		case 7:
			subjectId = SydalorApp.getInstance().getSubjectId();
			customerId = SydalorApp.getInstance().getCustomerId();
			// For type 7, "-1" is sent to continueDoExam.do as the paper id, while type 8 sends
			// the id from the intent.
			paperId = "-1";
			if (bNew) {
				loader.show();
				new ContinueDoExamAsyncTask().execute();
			}
			break;
		case 8:
			subjectId = SydalorApp.getInstance().getSubjectId();
			customerId = SydalorApp.getInstance().getCustomerId();
			paperId = intent.getStringExtra("paperId");
			if (bNew) {
				new ContinueDoExamAsyncTask().execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Counts questions whose customer answer is null or empty, and returns 0 before the questions
	 * load.
	 */
	public int getAnswersNoFinish() {
		int size = 0;
		String answer;
		if (infos != null) {
			for (QuestionsDataInfo item : infos) {
				answer = item.getCustomerAnswer();
				if (TextUtils.isEmpty(answer)) {
					size++;
				}
			}
		}
		return size;
	}

	/**
	 * Starts countdown mode from a number of seconds split into minutes and seconds, so 5400 gives
	 * 90:00. Each tick takes off one second and borrows a minute when the seconds are zero, so
	 * 90:00 becomes 89:59.
	 */
	public void initTimerSubtract(long total) {
		isCountDown = true;
		totalTime = total / 60;
		nowTime = total % 60;
		ch_time.setOnChronometerTickListener(new OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// At 0:00 the clock stops and a non-cancelable time-up dialog opens, and isTime
				// makes its button submit the paper.
				if (totalTime <= 0 && nowTime <= 0) {
					// Stop counting time
					ch_time.stop();
					ch_time.setText("00:00");
					// Alert reminder time to submit
					inflater = LayoutInflater.from(ExamActivity.this);
					layoutTime = (RelativeLayout) inflater.inflate(
							R.layout.dialog_rest, null);
					TextView textRest = (TextView) layoutTime
							.findViewById(R.id.textview_QuestionsMain_rest);
					textRest.setText("时间到了，交卷查看成绩吧");
					dialog = new AlertDialog.Builder(ExamActivity.this).create();
					dialog.setCancelable(false);
					dialog.show();
					dialog.getWindow().setContentView(layoutTime);
					isTime = true;
					DialogClick();// Sets up the dialog button
				} else {
					if (nowTime > 0) {
						nowTime--;
					} else if (nowTime <= 0) {
						// Borrows a minute: the seconds restart at 60, and the decrement below
						// makes them 59.
						totalTime--;
						nowTime = 60;
						nowTime--;
					}
					refreshTimeLeft();
				}
			}
		});
	}

	/**
	 * Starts count-up mode from the given minutes and seconds, and the listener adds one second
	 * per tick.
	 */
	public void initTimerAdded(long totalTimes, long nowTimes) {
		totalTime = totalTimes;
		nowTime = nowTimes;
		ch_time.setOnChronometerTickListener(new OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Above 999 minutes the time is no longer shown
				if (nowTime == 60) {
					// Seconds that reached 60 on the last tick were shown as the next minute. Here
					// they wrap to 1 and the minute carries, so 0:60, shown as "1:00", becomes
					// 1:01.
					nowTime = 0;
					nowTime++;
					totalTime++;
				} else if (totalTime > 999) {
					ch_time.setText("--:--");
					return;
				} else {
					nowTime++;
				}
				refreshTimeLeft();
			}
		});
	}

	/*
	 * when the seconds are less than 10, a zero is put before them, like
	 * "5:09"
	 */
	private void refreshTimeLeft() {
		// 60 seconds is shown as the next minute, "1:00" after "0:59"; totalTime carries on the
		// next tick.
		if (nowTime == 60) {
			ch_time.setText((totalTime + 1) + ":00");
		} else if (nowTime < 10) {
			ch_time.setText(totalTime + ":0" + nowTime);
		} else {
			ch_time.setText(totalTime + ":" + nowTime);
		}
	}

	/**
	 * Handles the back button and the five toolbar actions. Everything except back is ignored
	 * until the questions load.
	 */
	class ClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.imageButton_QuestionsMain_back) {
				DialogHint();
				return;
			}
			if (infos == null) {
				return;
			}
			switch (id) {
			case R.id.layout_exam_clock:
				// The rest dialog pauses the clock, and its OK button, wired by DialogClick,
				// resumes it.
				ch_time.stop();
				inflater = LayoutInflater.from(ExamActivity.this);
				layoutTime = (RelativeLayout) inflater.inflate(
						R.layout.dialog_rest, null);
				((TextView) layoutTime
						.findViewById(R.id.textview_QuestionsMain_rest))
						.setText("休息一会儿");
				dialog = new AlertDialog.Builder(ExamActivity.this).create();
				dialog.setCancelable(false);
				dialog.show();
				dialog.getWindow().setContentView(layoutTime);
				DialogClick();// Sets up the dialog button
				break;
			case R.id.layout_exam_card:
				// On the answer-sheet page currentPos equals the list size, so no popup opens
				// there.
				if (currentPos < infos.size())
					showAnswerSheet(v);
				break;
			case R.id.layout_exam_fav:
				if (currentPos < infos.size()) {
					// Only a mark of exactly "1" is cleared, and any other value, "-1" included,
					// becomes "1". The local mark and icon change first, then FlagAsyncTask sends
					// the new mark.
					if ("1".equals(infos.get(currentPos).getMarkId())) {
						infos.get(currentPos).setMarkId("-1");
						ib_flag.setImageResource(R.drawable.nav_fav);
						tv_flag.setText("未收藏");
						new FlagAsyncTask(infos.get(currentPos)
								.getExamQuestionid(), "-1").execute();
					} else {
						infos.get(currentPos).setMarkId("1");
						ib_flag.setImageResource(R.drawable.nav_favy);
						tv_flag.setText("已收藏");
						new FlagAsyncTask(infos.get(currentPos)
								.getExamQuestionid(), "1").execute();
					}
				}
				break;

			case R.id.layout_exam_answer:
				if (currentPos < infos.size() && pagerAdapter != null) {
					// The adapter's primary fragment is the page on screen, and it is null until
					// the pager has shown a page.
					FragmentExam currentFragment = (FragmentExam) pagerAdapter.getCurrentFragment();
					if (currentFragment != null) {
						QuestionsDataInfo currentInfo = infos.get(currentPos);
						LinearLayout answerLayout =(LinearLayout) currentFragment.view
								.findViewById(R.id.layout_QuestionsMain_LookAtanswers);
						// The views found here are also stored on the fragment's fields.
						currentFragment.answerLayout = answerLayout;
						if (isLookAt) {
							/*
							 * If we look the answers, onClick, Hidden answers
							 * and set the status isLookAt false
							 */
							isLookAt = false;
							answerLayout.setVisibility(View.GONE);
						} else {
							
							/*
							 * If we see the answer, appear the answer, the
							 * state is set isLookAt to true
							 */
							isLookAt = true;
							TextView tv_answer = (TextView) currentFragment.view
									.findViewById(R.id.textview_QuestionsMain_answer);
							currentFragment.tv_answer = tv_answer;
							ExamTextView wv_analysis = (ExamTextView) currentFragment.view
									.findViewById(R.id.WebView_QuestionsMain_analysis);
							LinearLayout layoutAnswer;
							LinearLayout layoutAskQuestion;
							TextView tv_knowledge = (TextView) currentFragment.view
									.findViewById(R.id.textView_QuestionsMain_knowledge);
							currentFragment.tv_knowledge = tv_knowledge;
							TextView tv_statistics = (TextView) currentFragment.view
									.findViewById(R.id.textView_QuestionsMain_statistics);
							currentFragment.tv_statistics = tv_statistics;
							// If the answers is not a question or calculation,
							// show answers
							if (!infos.get(currentPos).getExamQuestionType()
									.equals("AskQuestion")
									&& !infos.get(currentPos)
											.getExamQuestionType()
											.equals("AskCalculation")) {
								tv_answer.setText("正确答案：" + currentInfo.getAnswer());
							} else {
								// answers layer
								layoutAnswer = (LinearLayout) currentFragment.view
										.findViewById(R.id.layout_QuestionsMain_answers_answers);
								currentFragment.layoutAnswer = layoutAnswer;
								layoutAnswer.setVisibility(View.GONE);
								layoutAskQuestion = (LinearLayout) currentFragment.view
										.findViewById(R.id.layout_QuestionsMain_answers_AskQuestion);
								currentFragment.layoutAskQuestion = layoutAskQuestion;
								ExamTextView wv_AskQuestion = (ExamTextView) currentFragment.view
										.findViewById(R.id.WebView_QuestionsMain_analysis_AskQuestion);
								QuestionsViewPagerWebView.initDatas(wv_AskQuestion,
										currentInfo.getAnswer(),"");
								layoutAskQuestion
										.setVisibility(View.VISIBLE);
							}
							// The analysis, the knowledge point and the average error rate are
							// filled for every type before the panel is shown.
							QuestionsViewPagerWebView.initDatas(wv_analysis,
									currentInfo.getAnalysis(),infos.get(currentPos).getAnalysisImg());
							tv_knowledge.setText(currentInfo.getKnowledge());
							tv_statistics.setText("平均错误率"
									+ currentInfo.getErrorRate() + "%");
							answerLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			case R.id.layout_exam_more:
				showMoreMenu(v);
				break;
			default:
				break;
			}
		}
	}

	/*
	 * Back key Dialog
	 */
	@Override
	public void onBackPressed() {
		// Back asks the same save-and-exit question as the toolbar back button.
		DialogHint();
	}

	/*
	 * Custom dialog box
	 */
	public void DialogHint() {
		// With no questions loaded there is nothing to save, so the screen just closes.
		if (infos == null) {
			finish();
		} else {
			inflater = LayoutInflater.from(this);
			dialogLayout = (RelativeLayout) inflater.inflate(
					R.layout.dialog_exit, null);
			TextView tv_reminderContent = (TextView) dialogLayout
					.findViewById(R.id.textview_exit_content);
			tv_reminderContent.setText("确定要退出，并保存本次练习？");
			final Dialog hintDialog;
			hintDialog = new AlertDialog.Builder(this).create();
			hintDialog.setCancelable(false);
			hintDialog.show();

			hintDialog.getWindow().setContentView(dialogLayout);
			// The clock is paused while the question is open, and cancel restarts it from the
			// shown time.
			ch_time.stop();
			final Button btnCancel = (Button) dialogLayout
					.findViewById(R.id.button_exit_cancel);
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogLayout = (RelativeLayout) inflater.inflate(
							R.layout.dialog_exit, null);
					hintDialog.dismiss();
					ch_time.setBase(convertStrTimeToLong(ch_time.getText()
							.toString()));
					ch_time.start();
				}
			});

			Button btnOK = (Button) dialogLayout
					.findViewById(R.id.button_exit_ok);
			btnOK.setText("确定");
			btnOK.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogLayout = (RelativeLayout) inflater.inflate(
							R.layout.dialog_exit, null);
					hintDialog.dismiss();
					// This path leaves isGoto false, so on success the save task closes the screen
					// with a toast instead of opening the report.
					loader.show();
					new SubmitOrSavePaperAsyncTask()
							.execute("exam/tempSavePaper.do");
				}
			});
		}
	}

	/**
	 * Pages over infos with one extra page at the end for the answer sheet, and remembers the page
	 * on screen for the answer toggle.
	 */
	class ExamViewPagerAdapter extends FragmentStatePagerAdapter {

		private android.support.v4.app.Fragment mCurrentFragment;

		public android.support.v4.app.Fragment getCurrentFragment() {
			return mCurrentFragment;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// setPrimaryItem runs often as pages settle, and the stored fragment changes only when
			// a different page becomes current.
			if (getCurrentFragment() != object) {
				mCurrentFragment = ((android.support.v4.app.Fragment) object);
			}
			super.setPrimaryItem(container, position, object);
		}

		public ExamViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// An empty or missing list gives zero pages, so the answer-sheet page appears only
			// together with questions. Three questions give four pages.
			if (infos == null || infos.size() == 0)
				return 0;
			return infos.size() + 1;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			// The last index, infos.size(), is the answer sheet, and every other index maps to the
			// question at that position.
			if (position == getCount() - 1)
				return FragmentAnswerSheet.newInstance();
			return FragmentExam.newInstance(position, infos.size());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * Backs the answer-sheet grid with one numbered cell per question, shown as answered when the
	 * customer answer is not empty.
	 */
	class ExamGridViewAdapter extends BaseAdapter {
		List<QuestionsDataInfo> infos;

		public ExamGridViewAdapter(List<QuestionsDataInfo> infos) {
			this.infos = infos;
		}

		@Override
		public int getCount() {
			return infos == null ? 0 : infos.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder mHolder;
			// Cells are inflated once and reused through the ViewHolder tag, so every call must
			// reset both the image and the text color.
			if (convertView == null) {
				convertView = LayoutInflater.from(ExamActivity.this).inflate(R.layout.griditem_card, null);
				mHolder = new ViewHolder();
				mHolder.iv_block = (ImageView) convertView
						.findViewById(R.id.button_gridview_card);
				mHolder.tv_number = (TextView) convertView
						.findViewById(R.id.textView_gridview_cardnum);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Cells are numbered from 1, while positions start at 0.
			mHolder.tv_number.setText("" + (position + 1));
			String answer = infos.get(position).getCustomerAnswer();
			if (TextUtils.isEmpty(answer)) {
				mHolder.iv_block.setImageResource(R.drawable.answer_btn_init);
				mHolder.tv_number.setTextColor(ExamActivity.this.getResources()
						.getColor(R.color.optiontxt));
			} else {
				mHolder.iv_block
						.setImageResource(R.drawable.answer_btn_answered);
				// Answered cells use opaque white text over the answered background.
				mHolder.tv_number.setTextColor(0xffffffff);
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView iv_block;
			public TextView tv_number;
		}

		class GridAnswerItem {
			public String id;
			public int typeId;
		}

		public class HeaderViewHolder {
			public TextView mTextView;
		}
	}

	/**
	 * Builds a new paper on the server through exam/makePaper.do and sets up the session from the
	 * reply.
	 */
	class QuestionsAsyncTask extends
			AsyncTask<String, Void, QuestionsData> {

		private QuestionsAsyncTask(String type, String chapterId,
				String paperId, String terms, String knowledge,
				String subjectId, String customerId, String sectionId,
				ViewPager viewPager) {

		}

		@Override
		protected QuestionsData doInBackground(String... params) {
			// Every value comes from the activity's fields, and the ones the launch type did not
			// set are sent as null.
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("type", type);
			data.put("chapterId", chapterId);
			data.put("paperId", paperId);
			data.put("terms", terms);
			data.put("knowledge", knowledge);
			data.put("subjectId", subjectId);
			data.put("customerId", customerId);
			data.put("sectionId", sectionId);
			String result = RequestUrl.sendData("exam/makePaper.do", data);
			if (result != null) {
				// A null reply reaches onPostExecute as null, which only hides the toolbar.
				return JsonUtils.getObject(result, QuestionsData.class);
			}
			return null;
		}

		@Override
		protected void onPostExecute(QuestionsData result) {
			if (result != null) {
				// Success needs code 200 and at least one question. Otherwise a no-questions toast
				// is shown and the toolbar is hidden.
				if (Integer.valueOf(result.getC()) == 200
						&& result.getData() != null
						&& result.getData().size() > 0) {
						paperResultId = result.getPaperResultId();
 					 
					infos=result.getData();
					
					if (infos == null || infos.size() == 0) {
						hideToolbar();
						return;
					}
					int size = infos.size();
					String currentMark =infos.get(0).getMarkId();
					if ("-1".equals(currentMark)) {
						ib_flag.setImageResource(R.drawable.nav_fav);
						tv_flag.setText("未收藏");
					} else {
						ib_flag.setImageResource(R.drawable.nav_favy);
						tv_flag.setText("已收藏");
					}
					// Types 1 and 3 count up from 0:00, and types 2 and 4 count down from the
					// paper's time in seconds. Type 5 starts no clock.
					switch (type) {
					case 1:
						initTimerAdded(0, 0);
						ch_time.start();
						break;
					case 2:
						initTimerSubtract(Long.valueOf(result.getPaperTime()));
						ch_time.start();
						break;
					case 3:
						initTimerAdded(0, 0);
						ch_time.start();
						break;
					case 4:
						initTimerSubtract(Long.valueOf(result.getPaperTime()));
						ch_time.start();
						break;
					default:
						break;
					}
					// The tips overlay is shown only on the first successful load ever, because
					// the "first" key is written before the overlay is added.
					SharedPreferences spTeaching = getSharedPreferences("config", MODE_PRIVATE);
					Editor editor = spTeaching.edit();
					String isFirst = spTeaching.getString("first", "");
					if (isFirst.equals("")) {
						editor.putString("first", "yes");
						editor.commit();
						// Waits 500 ms, then polls every 100 ms until the pager has been laid out,
						// because the overlay is sized from the pager's width and height.
						final Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if (viewPager.getWidth() > 0) {
									detailsAssertFragment = new FragmentExamTips();
									getFragmentManager().beginTransaction()
											.add(R.id.questionsMain_ViewPager_layout, detailsAssertFragment)
											.commitAllowingStateLoss();
								} else {
									mHandler.postDelayed(this, 100);
								}
							}
						},500);
					}
					// Called after infos is set, so the adapter's page count grows from zero to
					// the questions plus the answer sheet.
					pagerAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(ExamActivity.this,
							"没有试题", Toast.LENGTH_SHORT).show();
					hideToolbar();
				}
			} else {
				hideToolbar();
			}
			// The loader is dismissed on every path.
			loader.dismiss();
		}
	}

	/**
	 * Holds the tips overlay currently attached. FragmentExamTips writes itself here, so
	 * hideTheAssert can remove it even after the screen is recreated.
	 */
	private Fragment detailsAssertFragment;

	/** Static, so the fragment manager can make it again when the screen is recreated. */
	public static class FragmentExamTips extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			final ExamActivity activity = (ExamActivity) getActivity();
			activity.detailsAssertFragment = this;
			// Hides the toolbar while the tips cover the screen, and hideTheAssert shows it again.
			activity.layoutToolbar.setVisibility(View.GONE);
			View view = inflater.inflate(R.layout.examtips, null);
			// The overlay covers the pager and the hidden toolbar height together, so the whole
			// screen is tapped to close it. A recreated screen has no size yet, and the overlay
			// then fills its frame.
			ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(activity.viewPager.getWidth(), activity.viewPager.getHeight()+activity.layoutToolbar.getHeight());
			if (activity.viewPager.getWidth() > 0)
				view.setLayoutParams(params);
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.hideTheAssert();
				}
			});
			return view;
		}
		 
		 
	}
	
	/**
	 * Removes the tips overlay and shows the toolbar again; commitAllowingStateLoss lets this run
	 * even after the state is saved.
	 */
	private void hideTheAssert(){
		getFragmentManager().beginTransaction()
				.remove(detailsAssertFragment).
				commitAllowingStateLoss();
		layoutToolbar.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the more menu at the right edge, 1 pixel below the tapped view's bottom, offering
	 * question correction and submit.
	 */
	private void showMoreMenu(View v) {
		View contentView=LayoutInflater.from(this).inflate(R.layout.menu_more, null);
		final PopupWindow mPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		contentView.findViewById(R.id.text_menu_correction).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On the answer-sheet page there is no current question, so correction does
				// nothing and the menu just closes.
				if (currentPos < infos.size())
					CorrectionActivity.actionStart(ExamActivity.this, infos.get(currentPos).getExamQuestionid());
				mPopupWindow.dismiss();
			}
		});
		contentView.findViewById(R.id.text_menu_submit).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SubmitMode();
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setFocusable(true);
		int[] viewLocation = new int[2];
		v.getLocationOnScreen(viewLocation);
		mPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, viewLocation[1] + v.getHeight()+1);
	}

	/**
	 * Shows the answer sheet as a popup whose top matches the top of the tapped toolbar item and
	 * whose bottom reaches the screen bottom.
	 */
	private void showAnswerSheet(View v) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.answersheet, null);
		final PopupWindow mPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		contentView.findViewById(R.id.imageview_answersheet_close).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});contentView.findViewById(R.id.button_answersheet).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SubmitMode();
				mPopupWindow.dismiss();
			}
		});
		GridView gridView = (GridView) contentView.findViewById(R.id.gridview_answersheet);
		ExamGridViewAdapter adapter = new ExamGridViewAdapter(infos);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid position i is question page i, so tapping a cell jumps to that question.
				if (viewPager.getCurrentItem() != position)
					viewPager.setCurrentItem(position);
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setFocusable(true);
		int[] viewLocation = new int[2];
		v.getLocationOnScreen(viewLocation);
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		int ScreenHeight = size.y;
		// The height is the screen height minus the anchor's top, so 1920 - 1700 gives 220 pixels.
		// The negative y offset of one anchor height moves the dropdown up from the anchor's
		// bottom to its top.
		mPopupWindow.setHeight(ScreenHeight-viewLocation[1]);
		mPopupWindow.showAsDropDown(v,0,-v.getHeight());
	}

	/**
	 * Reloads a paper saved through tempSavePaper.do from exam/continueDoExam.do, and restores its
	 * answers, clock and page.
	 */
	class ContinueDoExamAsyncTask extends
			AsyncTask<String, Void, ReturnDataEx> {

		@Override
		protected ReturnDataEx doInBackground(String... params) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("subjectId", subjectId);
			data.put("customerId", customerId);
			// paperId is "-1" for type 7 and the intent's paper id for type 8.
			data.put("paperId", paperId);
			String result = RequestUrl.sendData("exam/continueDoExam.do", data);
			if (result != null) {
				return ParseJsonUtils.parseJsonEx(result);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ReturnDataEx result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getC() == 200) {
					ContinueDoExamData continueDoExamData = JsonUtils
							.getObject(result.getData(),
									ContinueDoExamData.class);
					paperResultId=continueDoExamData.getPaperResultId();
					infos = continueDoExamData.getPaperResult();
					if (infos == null || infos.size() == 0) {
						loader.dismiss();
						return;
					}
					// The title comes from the first question's paper result type, which must
					// match an ExamTitleType constant name or valueOf throws
					// IllegalArgumentException.
					tv_title.setText(ExamTitleType.valueOf(infos.get(0).getPaperResultType()).getChineseName());
					int size =  infos.size();
					String currentMark = infos.get(0).getMarkId();
					if ("-1".equals(currentMark)) {
						ib_flag.setImageResource(R.drawable.nav_fav);
						tv_flag.setText("未收藏");
					} else {
						ib_flag.setImageResource(R.drawable.nav_favy);
						tv_flag.setText("已收藏");
					}
					// This task starts only for types 7 and 8. For those, RealPaper and PayPaper
					// papers count down from the saved realTime seconds, and other papers count up
					// from it, so 125 seconds resumes at 2:05.
					switch (type) {
					case 1:
						initTimerAdded(0, 0);
						ch_time.start();
						break;
					case 2:
						initTimerSubtract(Long.valueOf(continueDoExamData.getRealTime()));
						ch_time.start();
						break;
					case 3:
						initTimerAdded(0, 0);
						ch_time.start();
						break;
					case 4:
						initTimerSubtract(Long.valueOf(continueDoExamData.getRealTime()));
						ch_time.start();
						break;
					case 7:
						String strType = continueDoExamData.getPaperResultType();
						if (strType.equals("RealPaper")
								|| strType.equals("PayPaper")) {
							initTimerSubtract(Long.valueOf(continueDoExamData
									.getRealTime()));
							ch_time.start();
						} else {
							initTimerAdded(Long.valueOf(continueDoExamData
									.getRealTime()) / 60,
									Long.valueOf(continueDoExamData
											.getRealTime()) % 60);
							ch_time.start();
						}
						break;
					case 8:
						String strTypes = continueDoExamData
								.getPaperResultType();
						if (strTypes.equals("RealPaper")
								|| strTypes.equals("PayPaper")) {
							initTimerSubtract(Long.valueOf(continueDoExamData
									.getRealTime()));
							ch_time.start();
						} else {
							initTimerAdded(Long.valueOf(continueDoExamData
									.getRealTime()) / 60,
									Long.valueOf(continueDoExamData
											.getRealTime()) % 60);
							ch_time.start();
						}
						break;
					default:
						break;
					}
					pagerAdapter.notifyDataSetChanged();
					// Returns to the page that was current when the paper was saved, which can be
					// the answer-sheet page.
					viewPager.setCurrentItem(continueDoExamData
							.getRecordLocation());
				} else {
					// Any code other than 200 is treated as having no saved paper, and a dialog
					// says so.
					NoContentDialog dialog = new NoContentDialog(ExamActivity.this, true);
					dialog.showDialog("您没有保存过试题");
				}
			}
			// A null reply skips all setup and only dismisses the loader.
			loader.dismiss();
		}
	}

	/*
	 * Click the mark button, submit the mark information
	 */
	public class FlagAsyncTask extends
			AsyncTask<Object, Object, ReturnData> {

		/**
		 * Sends one question's new mark to exam/markQuestions.do, reading the customer and subject
		 * from SydalorApp in the background.
		 */
		private String customerId, subjectId;
		private String examQuestionId, mark;

		public FlagAsyncTask(String examQuestionId, String mark) {
			this.examQuestionId = examQuestionId;
			this.mark = mark;
		}

		@Override
		protected ReturnData doInBackground(Object... params) {
			customerId = SydalorApp.getInstance().getCustomerId();
			subjectId = SydalorApp.getInstance().getSubjectId();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("customerId", customerId);
			data.put("examQuestionId", examQuestionId);
			data.put("mark", mark);
			data.put("subjectId", subjectId);
			// The server reply is not read, and the caller has already changed the local mark and
			// icon.
			RequestUrl.sendData("exam/markQuestions.do", data);
			return null;
		}

		@Override
		protected void onPostExecute(ReturnData result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends the answers to the path given as the first execute argument: submitPaper.do for
	 * grading, or tempSavePaper.do to store the paper for later.
	 */
	public class SubmitOrSavePaperAsyncTask extends
			AsyncTask<Object, Object, ReturnData> {

		@Override
		protected ReturnData doInBackground(Object... params) {
			// Only non-empty answers are sent, each paired with its question's result row id.
			// recordLocation is the pager index to resume at.
			String resultId = paperResultId;
			String customerId = SydalorApp.getInstance().getCustomerId();
			String recordLocation = viewPager.getCurrentItem() + "";
			// Converts the clock back to seconds: the time remaining in countdown mode, or the
			// time spent when counting up.
			long realTime = totalTime * 60 + nowTime;
			List<Map<String, Object>> answerList = new ArrayList<Map<String, Object>>();
			if (infos != null) {
				String answer;
				for (QuestionsDataInfo item : infos) {
					answer = item.getCustomerAnswer();
					if (!TextUtils.isEmpty(answer)) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("resultsubId", item.getId());
						map.put("answer", answer);
						answerList.add(map);
					}
				}
			}
			// paperId comes from the launch intent, so chapter and term sessions send null.
			String paperId = getIntent().getStringExtra("paperId");
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("resultId", resultId);
			data.put("customerId", customerId);
			data.put("realTime", realTime);
			data.put("answers", answerList);
			data.put("paperId", paperId);
			data.put("recordLocation", recordLocation);
			return ParseJsonUtils.parseJson(RequestUrl.sendData(
					(String) params[0], data));
		}

		@Override
		protected void onPostExecute(ReturnData result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getC() == 200) {
					// A successful submit increments the stored grade count, starting at 1 when
					// none is stored, then opens the report for the returned result id and closes
					// the screen. A successful save closes the screen with a toast.
					if (isGoto) {
						Properties pro = GradeEncourage
								.getGradeNumber(ExamActivity.this);
						if (pro != null) {
							String gradeNumber = pro
									.getProperty("GradeNumber");
							if (!TextUtils.isEmpty(gradeNumber)) {
								// A non-numeric stored value throws NumberFormatException here.
								int number = Integer.parseInt(gradeNumber);
								number++;
								GradeEncourage.saveGradeNumber(
										ExamActivity.this, number + "");
							}
						} else {
							GradeEncourage.saveGradeNumber(ExamActivity.this,
									"1");
						}
						String resultData = result.getData();
						if (resultData != null) {
							SubmitData submitData = JsonUtils.getObject(
									resultData, SubmitData.class);
							ReportActivity.actionStart(ExamActivity.this,
									submitData.getResultId());
						}
						ExamActivity.this.finish();
					} else {
						ExamActivity.this.finish();
						Toast.makeText(ExamActivity.this, "保存成功",
								Toast.LENGTH_SHORT).show();
					}

				}
			} else {
				// A null reply asks the user to submit again and keeps the screen open. A non-200
				// reply also keeps it open, but shows no message.
				Toast.makeText(ExamActivity.this,
						"服务器繁忙中，请重新提交", Toast.LENGTH_SHORT).show();
			}
			// isGoto is reset on every outcome, so a later save does not open the report.
			isGoto = false;
			loader.dismiss();
		}
	}

	/**
	 * Maps a saved paper's result type name to its screen title, so the constant names must match
	 * the result type strings. RealPaper and PayPaper are the types resumed as countdowns.
	 */
	public enum ExamTitleType {
		
		ChapterPaper("章节练习"),
		RealPaper("历年真题"),
		AutoPaper("智能组卷"),
		PayPaper("考前押题");
		
		ExamTitleType(String chineseName) {
			this.chineseName = chineseName;
		}
		
		private String chineseName;

		public String getChineseName() {
			return chineseName;
		}
		
		
	}

}
