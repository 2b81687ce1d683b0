/*
 * Robolectric tests for the three practice tabs on the main screen: chapter practice, past papers
 * and generated papers. Each test logs in through start(), taps a tab with tab(), and waits for
 * its list or boxes to load. Clicking a row or button starts ExamActivity. openExam then launches
 * it and reads which question ids the test server put into the newest attempt of this user, so the
 * ids can be checked against server.store. customerId is set by start() and read by openExam, so
 * start() must run first.
 */
package com.sydalor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.AppTestBase;
import com.sydalor.activity.ExamActivity;
import com.sydalor.activity.MainActivity;
import com.sydalor.activity.SplashActivity;
import com.sydalor.categoryId_1.R;
import com.sydalor.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the exam screen through a real splash start, then compares each tab's intents and papers
 * with the questions held in server.store.
 */
public class PracticeTabsTest extends AppTestBase {
	/**
	 * The id of the user that start() logged in; openExam uses it to pick this user's attempts out
	 * of the server's records.
	 */
	private String customerId;

	private MainActivity start() throws Exception {
		customerId = loginNewUser();
		launch(SplashActivity.class, null);
		// Main is launched with the intent splash started, so it gets the subject list that splash
		// loaded.
		return launch(MainActivity.class, waitForStarted(MainActivity.class));
	}

	/** Taps the tab indicator and returns the view of the fragment it shows. */
	private View tab(MainActivity main, int index) {
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildTabViewAt(index).performClick();
		// Executing pending transactions makes the tab's fragment exist before its view is read.
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView();
	}

	private ListView loadedList(View tab, int id, int rows) {
		ListView list = (ListView) tab.findViewById(id);
		// The adapter is set only after loading, so the wait checks for null before counting rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	private String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Opens the started ExamActivity and returns the question ids of the paper the stand-in made. */
	private List<Integer> openExam(Intent intent, int questions) {
		ExamActivity exam = launch(ExamActivity.class, intent);
		ViewPager pager = (ViewPager) exam.findViewById(R.id.vPager_QuestionsMain_content);
		waitFor(() -> pager.getAdapter().getCount() > 0);
		// Questions plus one equals the page count, because the last page is the answer sheet.
		assertEquals(questions + 1, pager.getAdapter().getCount()); // the last page is the answer sheet
		Store.Attempt last = null;
		// Keeps the last of this user's attempts in the map's iteration order, which the test
		// takes to be the paper just opened.
		for (Store.Attempt a : server.store.attempts.values()) {
			if (a.customerId.equals(customerId)) {
				last = a;
			}
		}
		List<Integer> ids = new ArrayList<>();
		for (Store.Item i : last.items) {
			ids.add(i.questionId);
		}
		return ids;
	}

	@Test
	public void chapterPracticeOpensSectionOrWholeChapter() throws Exception {
		MainActivity main = start();
		ListView list = loadedList(tab(main, 0), R.id.listView_question_bank_section, 3);
		assertEquals("第一章 总论", rowText(list, 1, R.id.textView_question_bank_title));
		assertEquals("0/6", rowText(list, 1, R.id.textView_question_bank_number));

		// Tapping a chapter expands it in place: two section rows are added, giving five rows.
		tapRow(list, 1);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("第一节 会计概念与职能", rowText(list, 2, R.id.textView_question_bank_title));
		assertEquals("0/3", rowText(list, 2, R.id.textView_question_bank_number));

		row(list, 2).findViewById(R.id.layout_chapter_doexam).performClick();
		Intent section = waitForStarted(ExamActivity.class);
		assertEquals("21", section.getStringExtra("chapterId"));
		assertEquals("211", section.getStringExtra("sectionId"));
		assertEquals(List.of(301, 302, 312), openExam(section, 3));
		row(list, 3).findViewById(R.id.layout_chapter_go).performClick(); // the count of the chapter's last section
		assertEquals("212", waitForStarted(ExamActivity.class).getStringExtra("sectionId"));

		row(list, 1).findViewById(R.id.layout_chapter_doexam).performClick();
		Intent chapter = waitForStarted(ExamActivity.class);
		// The whole-chapter paper sends no sectionId, only the chapterId.
		assertNull(chapter.getStringExtra("sectionId"));
		assertEquals(List.of(301, 302, 303, 304, 305, 312), openExam(chapter, 6));
	}

	@Test
	public void pastPaperOpensWithCountdown() throws Exception {
		MainActivity main = start();
		ListView list = loadedList(tab(main, 1), R.id.listView_question_bank_topic, 2);
		assertEquals("2015年会计基础真题", rowText(list, 1, R.id.textView_question_bank_topic_pay_title));

		// Row 0 is a hidden header, so tapping it starts nothing.
		tapRow(list, 0); // the hidden header row opens nothing
		assertNull(nextStarted());
		tapRow(list, 1);
		Intent intent = waitForStarted(ExamActivity.class);
		assertEquals("501", intent.getStringExtra("paperId"));
		ExamActivity exam = launch(ExamActivity.class, intent);
		ViewPager pager = (ViewPager) exam.findViewById(R.id.vPager_QuestionsMain_content);
		// This paper has seven questions, plus the answer sheet page.
		waitFor(() -> pager.getAdapter().getCount() == 7 + 1);
		assertEquals("历年真题", text(exam, R.id.textView_QuestionsMain_title));
		// Robolectric's Chronometer does not tick by itself: one tick of the app's own listener
		Chronometer clock = (Chronometer) exam.findViewById(R.id.chronometer_QuestionsMain_time);
		clock.getOnChronometerTickListener().onChronometerTick(clock);
		// After one tick the clock counts down from the paper's time limit to 59:59.
		assertEquals("59:59", clock.getText().toString());
	}

	/**
	 * Reads the type boxes row by row and keeps only the visible ones, so this category's five
	 * types are returned in screen order.
	 */
	private List<CheckBox> typeBoxes(View tab) {
		ViewGroup root = (ViewGroup) tab.findViewById(R.id.linearLayout_type_root);
		List<CheckBox> boxes = new ArrayList<>();
		for (int r = 0; r < root.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) root.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				if (row.getChildAt(c).getVisibility() == View.VISIBLE) {
					boxes.add((CheckBox) row.getChildAt(c));
				}
			}
		}
		return boxes;
	}

	private void check(View tab, int id, boolean checked) {
		((CheckBox) tab.findViewById(id)).setChecked(checked);
	}

	/**
	 * Clicks a generate button and returns the term extra of the ExamActivity it starts.
	 */
	private String terms(View tab, int button) {
		tab.findViewById(button).performClick();
		return waitForStarted(ExamActivity.class).getStringExtra("term");
	}

	@Test
	public void generatedPaperHoldsOnlyChosenTypesAndDifficulty() throws Exception {
		MainActivity main = start();
		View tab = tab(main, 2);
		waitFor(() -> typeBoxes(tab).size() == 5);
		List<String> labels = new ArrayList<>();
		for (CheckBox box : typeBoxes(tab)) {
			labels.add(box.getText().toString());
			// Leaves only the single-choice and true-or-false boxes ticked.
			box.setChecked(box.getText().equals("单选题") || box.getText().equals("判断题"));
		}
		assertEquals(List.of("单选题", "多选题", "判断题", "A1型题", "问答题"), labels);
		// With difficulty boxes 2 and 3 cleared, only difficulty 1 remains.
		check(tab, R.id.difficulty_checkBox_2, false);
		check(tab, R.id.difficulty_checkBox_3, false);

		tab.findViewById(R.id.button_generate_quiz).performClick();
		Intent intent = waitForStarted(ExamActivity.class);
		// The term lists the chosen types, then 1 for the one difficulty left.
		assertEquals("SingleChoice_TrueOrFalse__1__0__30", intent.getStringExtra("term"));
		List<Integer> ids = openExam(intent, 5);
		for (int id : ids) {
			Store.Question q = server.store.question(id);
			// Each question in the generated paper has difficulty 1 and one of the two chosen
			// types.
			assertEquals(1, q.difficulty);
			assertTrue(q.examQuestionType, q.examQuestionType.matches("SingleChoice|TrueOrFalse"));
		}
	}

	@Test
	public void termsFromTheBoxes() throws Exception {
		MainActivity main = start();
		View tab = tab(main, 2);
		waitFor(() -> typeBoxes(tab).size() == 5);
		// With every box ticked, all five types are listed and both later groups read 0; the quiz
		// button ends the term in 30.
		assertEquals("SingleChoice_MultiChoice_TrueOrFalse_A1_AskQuestion__0__0__30", terms(tab, R.id.button_generate_quiz));
		for (CheckBox box : typeBoxes(tab)) {
			box.setChecked(false);
		}
		check(tab, R.id.difficulty_checkBox_1, false);
		check(tab, R.id.error_checkBox_2, false);
		// With no type ticked the type group reads 0, and with difficulty boxes 2 and 3 it reads
		// 2_3; the standard button ends the term in 50 instead of 30.
		assertEquals("0__2_3__1__50", terms(tab, R.id.button_generate_standard));
		check(tab, R.id.difficulty_checkBox_2, false);
		check(tab, R.id.difficulty_checkBox_3, false);
		check(tab, R.id.error_checkBox_1, false);
		// When the difficulty and error boxes are all cleared, their groups are left empty.
		assertEquals("0____30", terms(tab, R.id.button_generate_quiz));
	}

	@Test
	public void generatedPaperWithoutNetwork() throws Exception {
		MainActivity main = start();
		View tab = tab(main, 2);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the generate click only shows a no-network toast and starts
		// nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		tab.findViewById(R.id.button_generate_quiz).performClick();
		assertEquals("操作失败暂无网络连接", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}
}
