/*
 * Drives ExamActivity under Robolectric against the store of the server started in the test JVM.
 * Each test answers chapter or past-paper questions and checks both what the screens show and what
 * the server records. Helpers open the activity from the intent that actionStart or
 * actionStartPaper queued, find the FragmentExam page bound to a question, tap its option rows and
 * read the clock. Each test logs in a fresh user, so attempts, favourites and corrections in the
 * store can be matched by customer id. Timing tests advance the main looper's clock instead of
 * sleeping, after marking the clock view's window as visible.
 */
package com.sydalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sydalor.AppTestBase;
import com.sydalor.categoryId_1.R;
import com.sydalor.fragment.FragmentExam;
import com.sydalor.server.Store;
import com.sydalor.ui.ExamTextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExamTest extends AppTestBase {

	/** As the chapter tab starts it for chapter 21: 301 single, 302 multi, 303 true/false, 304 single with image, 305, 312. */
	ExamActivity openChapter() {
		// actionStart only queues the intent on the app; open takes it from the started-activity
		// queue.
		ExamActivity.actionStart(app(), 1, "21", null);
		return open();
	}

	ExamActivity open() {
		return openControlled().get();
	}

	/** As open(), keeping the controller, which can recreate the screen. */
	ActivityController<ExamActivity> openControlled() {
		// setup runs create, start and resume, but the questions arrive from a background request,
		// so the wait on infos must come before any page lookup.
		ActivityController<ExamActivity> c = Robolectric.buildActivity(ExamActivity.class, waitForStarted(ExamActivity.class)).setup();
		waitFor(() -> c.get().infos != null);
		return c;
	}

	/** Tells the clock its window is shown, as a device does; Robolectric's window stays hidden, which stops a Chronometer. */
	ExamActivity shown(ExamActivity exam) {
		exam.findViewById(R.id.chronometer_QuestionsMain_time).dispatchWindowVisibilityChanged(View.VISIBLE);
		return exam;
	}

	/** The first-exam tips were seen already (firstExamTipsShowOnce clears this). */
	@Before
	public void tipsSeen() {
		// commit writes synchronously, so the activity already sees the value when it is created.
		app().getSharedPreferences("config", 0).edit().putString("first", "yes").commit();
	}

	FragmentExam page(ExamActivity exam, int pos) {
		FragmentExam[] found = new FragmentExam[1];
		waitFor(() -> {
			for (Fragment f : exam.getSupportFragmentManager().getFragments()) {
				// Pages are matched to a question by object identity, and only once their view
				// exists, so a fragment that has been built but not laid out is not returned; if
				// several match, the last one in fragment-manager order wins.
				if (f instanceof FragmentExam && ((FragmentExam) f).info == exam.infos.get(pos) && f.getView() != null) {
					found[0] = (FragmentExam) f;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Taps the option rows of a question (0 = A). */
	void choose(ExamActivity exam, int pos, int... options) {
		FragmentExam p = page(exam, pos);
		// Material questions put two views ahead of the options, so option o is child
		// materialViews + o; option B of a material question is child 3.
		int materialViews = p.info.getMaterialType().isEmpty() ? 0 : 2;
		for (int o : options) {
			p.mLayoutGroup.getChildAt(materialViews + o).performClick();
		}
	}

	int current(ExamActivity exam) {
		return ((ViewPager) exam.findViewById(R.id.vPager_QuestionsMain_content)).getCurrentItem();
	}

	void dialogOk(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	String dialogText(int textId) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(textId)).getText().toString();
	}

	/** Lets s seconds (and a half, off the tick edges) pass on the main looper's clock. */
	void idleSeconds(int s) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(s * 1000 + 500));
	}

	/** The clock's "m:ss" in seconds. */
	int seconds(ExamActivity exam) {
		// Only the first two fields are read, so this fits clock values under an hour: "1:05"
		// gives 65.
		String[] ms = ((Chronometer) exam.findViewById(R.id.chronometer_QuestionsMain_time)).getText().toString().split(":");
		return Integer.parseInt(ms[0]) * 60 + Integer.parseInt(ms[1]);
	}

	/** The customer's latest attempt on the stand-in. */
	static Store.Attempt attempt(String customerId) {
		Store.Attempt last = null;
		// Returns the last matching attempt in the iteration order of the attempts map.
		for (Store.Attempt a : server.store.attempts.values()) {
			if (a.customerId.equals(customerId)) {
				last = a;
			}
		}
		return last;
	}

	static List<String> stored(Store.Attempt a) {
		List<String> list = new ArrayList<>();
		// Gives one entry per stored item, in item order; unanswered items read as empty text in
		// the tests below.
		a.items.forEach(i -> list.add(i.customerAnswer));
		return list;
	}

	/** back → 确定, then waits for the saved reply to close the exam (an earlier save's toast may still be the latest). */
	void saveAndLeave(ExamActivity exam) {
		exam.onBackPressed();
		assertEquals("确定要退出，并保存本次练习？", dialogText(R.id.textview_exit_content));
		dialogOk(R.id.button_exit_ok);
		waitFor(exam::isFinishing);
		// By the time the screen is finishing, the toast from the save reply is the latest toast.
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Answers three of the six chapter questions, submits from the more menu, then checks the
	 * stored attempt: finished, answers in order with blanks for the rest, and one answer counted
	 * right.
	 */
	@Test
	public void takeExamAndSubmit() throws Exception {
		String customerId = loginNewUser();
		ExamActivity exam = openChapter();
		assertEquals("章节练习", text(exam, R.id.textView_QuestionsMain_title));
		FragmentExam first = page(exam, 0);
		assertEquals("单选题", first.tv_type.getText().toString());
		assertEquals("1", first.tv_number.getText().toString());
		assertEquals("/6", first.tv_sum.getText().toString());
		// Four option rows, with no material views ahead of them.
		assertEquals(4, first.mLayoutGroup.getChildCount());
		choose(exam, 0, 0);
		assertEquals("a single choice moves on", 1, current(exam));
		assertEquals("多选题", page(exam, 1).tv_type.getText().toString());
		// C is tapped before A, but the stored answer below is "AC", in option order.
		choose(exam, 1, 2, 0);
		assertEquals("判断题", page(exam, 2).tv_type.getText().toString());
		choose(exam, 2, 1);

		click(exam, R.id.layout_exam_more);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.text_menu_submit).performClick();
		// Three of the six questions answered leaves three open, the count that the confirm dialog
		// names.
		assertEquals("您还有3题未完成, 确定要交卷吗？", dialogText(R.id.textview_exit_content));
		dialogOk(R.id.button_exit_ok);
		Intent report = waitForStarted(ReportActivity.class);
		Store.Attempt a = attempt(customerId);
		// The report screen receives the id of the attempt the server stored.
		assertEquals(a.id, report.getStringExtra("paperResultId"));
		assertEquals("Yes", a.isFinish);
		assertEquals(List.of("A", "AC", "B", "", "", ""), stored(a));
		assertEquals(1, a.rightNum);
		assertTrue(exam.isFinishing());
	}

	@Test
	public void optionChoicesAreRecordedAsSent() throws Exception {
		String customerId = loginNewUser();
		ExamActivity exam = openChapter();
		choose(exam, 0, 0, 1); // single: the later choice replaces the earlier
		assertEquals("B", exam.infos.get(0).getCustomerAnswer());
		choose(exam, 1, 3, 1, 3); // multi: D on, B on, D off
		assertEquals("B", exam.infos.get(1).getCustomerAnswer());
		choose(exam, 4, 2, 2); // multi: on then off clears the answer
		// Turning every option off leaves null in the question object, not empty text.
		assertNull(exam.infos.get(4).getCustomerAnswer());
		choose(exam, 2, 0); // true/false
		saveAndLeave(exam);
		// Question 4, emptied on the screen, is stored as empty text like the untouched ones, and
		// a save without submitting leaves the attempt unfinished.
		assertEquals(List.of("B", "B", "A", "", "", ""), stored(attempt(customerId)));
		assertEquals("No", attempt(customerId).isFinish);
	}

	/**
	 * Checks the answer-sheet grid: an answered cell draws its number in white, an open cell uses
	 * the initial button drawable, and tapping cell 5 moves the pager there.
	 */
	@Test
	public void answerSheetLookAtAnswerAndFavourite() throws Exception {
		String customerId = loginNewUser();
		ExamActivity exam = openChapter();
		choose(exam, 0, 0);
		click(exam, R.id.layout_exam_card);
		GridView grid = (GridView) shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.gridview_answersheet);
		assertEquals(6, grid.getAdapter().getCount());
		View answered = grid.getAdapter().getView(0, null, grid), open = grid.getAdapter().getView(1, null, grid);
		// 0xffffffff is opaque white as an int colour.
		assertEquals(0xffffffff, ((TextView) answered.findViewById(R.id.textView_gridview_cardnum)).getCurrentTextColor());
		assertEquals(R.drawable.answer_btn_init,
				shadowOf(((android.widget.ImageView) open.findViewById(R.id.button_gridview_card)).getDrawable()).getCreatedFromResId());
		// Position 5 is the sixth question, 312, the id the favourite check below expects.
		grid.performItemClick(null, 5, 5);
		assertEquals(5, current(exam));

		click(exam, R.id.layout_exam_answer);
		// Look-at-answer acts on the page on screen, page 5, so that page's answer panel is
		// checked.
		FragmentExam p = page(exam, 5);
		assertEquals(View.VISIBLE, p.view.findViewById(R.id.layout_QuestionsMain_LookAtanswers).getVisibility());
		assertEquals("正确答案：C", p.tv_answer.getText().toString());
		assertEquals("会计职能", p.tv_knowledge.getText().toString());
		assertEquals("平均错误率0%", p.tv_statistics.getText().toString());

		click(exam, R.id.layout_exam_fav);
		// Favouriting goes through the server, so the test waits for the store to hold question
		// 312 before reading the flag; the second tap removes it until the set is empty.
		waitFor(() -> server.store.favouritesOf(customerId).contains(312));
		assertEquals("已收藏", text(exam, R.id.textview_QuestionsMain_flag));
		click(exam, R.id.layout_exam_fav);
		waitFor(() -> server.store.favouritesOf(customerId).isEmpty());
		assertEquals("未收藏", text(exam, R.id.textview_QuestionsMain_flag));
	}

	/**
	 * A chapter practice clock counts up from about zero, one step per second across the first
	 * minute; a past-paper clock counts down from one hour and stands still while the rest dialog
	 * is open.
	 */
	@Test
	public void timerCountsUpForChapterDownForRealPaperAndPauses() throws Exception {
		loginNewUser();
		ExamActivity chapter = shown(openChapter());
		// t is 0 or 1, depending on how much looper time setup used.
		int t = seconds(chapter);
		assertTrue(t <= 1);
		idleSeconds(3);
		assertEquals(t + 3, seconds(chapter));
		for (int s = t + 4; s <= t + 62; s++) { // one tick a second, across the first minute
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(s, seconds(chapter));
		}
		chapter.finish();

		ExamActivity.actionStartPaper(app(), 2, "501"); // as the 历年真题 tab does
		ExamActivity real = shown(open());
		assertEquals("历年真题", text(real, R.id.textView_QuestionsMain_title));
		t = seconds(real);
		// The countdown starts at 3600 seconds, and setup may already have used up to two of them.
		assertTrue(t <= 3600 && t >= 3598);
		idleSeconds(3);
		assertEquals(t - 3, seconds(real));
		click(real, R.id.layout_exam_clock);
		assertEquals("休息一会儿", dialogText(R.id.textview_QuestionsMain_rest));
		idleSeconds(5);
		// Five looper seconds with the rest dialog open leave the reading unchanged.
		assertEquals("paused", t - 3, seconds(real));
		dialogOk(R.id.button_QuestionsMain_ok);
		idleSeconds(2);
		assertTrue(seconds(real) < t - 3 && seconds(real) >= t - 7); // setBase and start tick once each on resume
	}

	/**
	 * Recreating the activity, as rotating the device does, must keep the countdown: the new clock
	 * shows the same value or one less, then keeps counting down one per second.
	 */
	@Test
	public void clockCountsOnWhenTheScreenIsRecreated() throws Exception {
		loginNewUser();
		ExamActivity.actionStartPaper(app(), 2, "501");
		ActivityController<ExamActivity> c = openControlled();
		shown(c.get());
		idleSeconds(3);
		int t = seconds(c.get());
		c.recreate(); // as turning the device does
		ExamActivity again = shown(c.get());
		int u = seconds(again);
		assertTrue(u == t || u == t - 1); // starting ticks once
		idleSeconds(2);
		assertEquals("still counting down", u - 2, seconds(again));
	}

	/**
	 * Jumps to 3450 seconds into the hour, then steps one second at a time until the rest dialog's
	 * text view appears, with at most 300 steps.
	 */
	@Test
	public void timeUpOnlyAtZeroThenSubmits() throws Exception {
		loginNewUser();
		ExamActivity.actionStartPaper(app(), 2, "501");
		ExamActivity real = shown(open());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3450)); // near the end
		int left = seconds(real);
		for (int i = 0; i < 300 && ShadowDialog.getLatestDialog().findViewById(R.id.textview_QuestionsMain_rest) == null; i++) {
			left = seconds(real);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// left holds the reading taken just before the step that raised the dialog, so 0 shows
		// that the dialog waited for 0:00.
		assertEquals("time-up only once the clock shows 0:00", 0, left);
		assertEquals("时间到了，交卷查看成绩吧", dialogText(R.id.textview_QuestionsMain_rest));
		assertEquals("提交", dialogText(R.id.button_QuestionsMain_ok));
		dialogOk(R.id.button_QuestionsMain_ok);
		assertTrue(waitForStarted(ReportActivity.class).hasExtra("paperResultId"));
	}

	/**
	 * Saves after two answers and 65 seconds, checks the stored time and position, reopens the
	 * attempt from the history list, checks that answers, time, page and check boxes came back,
	 * then saves a third answer.
	 */
	@Test
	public void saveThenContinueRestoresAnswersTimeAndPosition() throws Exception {
		String customerId = loginNewUser();
		ExamActivity exam = shown(openChapter());
		choose(exam, 0, 0);
		choose(exam, 1, 0, 1);
		idleSeconds(65);
		int t = seconds(exam);
		saveAndLeave(exam);
		Store.Attempt a = attempt(customerId);
		assertTrue(t >= 65);
		// realTime is stored in seconds, equal to the clock's reading; recordLocation 1 is the
		// page on screen when leaving, because the single choice moved on and the multi choice did
		// not.
		assertEquals(t, a.realTime);
		assertEquals(1, a.recordLocation);

		ExamHistoryActivity history = launch(ExamHistoryActivity.class, null);
		android.widget.ListView rows = (android.widget.ListView) history.findViewById(R.id.listView_exercise_parent);
		waitFor(() -> rows.getAdapter().getCount() > 2); // header, the attempt, footer
		// Position 1 is the first row after the header.
		rows.performItemClick(null, 1, 0);
		ExamActivity again = shown(open());
		assertEquals("章节练习", text(again, R.id.textView_QuestionsMain_title));
		assertEquals(1, current(again));
		// The restored time matches, or is one second on, because starting the clock ticks once.
		assertTrue(seconds(again) == t || seconds(again) == t + 1);
		assertEquals("A", again.infos.get(0).getCustomerAnswer());
		FragmentExam multi = page(again, 1);
		// Option check boxes have ids 1000 plus the option index, so 1000 and 1001 are A and B,
		// matching the saved "AB".
		assertTrue(((CheckBox) multi.view.findViewById(1000)).isChecked());
		assertTrue(((CheckBox) multi.view.findViewById(1001)).isChecked());
		assertFalse(((CheckBox) multi.view.findViewById(1002)).isChecked());
		choose(again, 2, 1);
		saveAndLeave(again);
		// a was read before continuing, and now holds the third answer too, so continuing updates
		// the same stored attempt instead of adding a new one.
		assertEquals(List.of("A", "AB", "B", "", "", ""), stored(a));
	}

	/**
	 * On a material page, the toggle hides wv_title and an option tap still records its answer; an
	 * ask page has no option rows and shows only the ask-answer panel.
	 */
	@Test
	public void materialAndAskQuestionPages() throws Exception {
		loginNewUser();
		ExamActivity.actionStart(app(), 1, "22", null); // 306, 307, 308 and 309 on one material, 310 ask, 311
		ExamActivity exam = open();
		FragmentExam material = page(exam, 2);
		assertEquals("A3型题", material.tv_type.getText().toString());
		assertEquals(4, material.mLayoutGroup.getChildCount()); // hidden sub-type label, question, 2 options
		View toggle = material.view.findViewById(R.id.button_QuestionsMain_isShow);
		assertEquals(View.VISIBLE, toggle.getVisibility());
		toggle.performClick();
		assertEquals(View.GONE, material.wv_title.getVisibility());
		choose(exam, 2, 1);
		assertEquals("B", exam.infos.get(2).getCustomerAnswer());

		((ViewPager) exam.findViewById(R.id.vPager_QuestionsMain_content)).setCurrentItem(4);
		// Page 4 is question 310, the ask question.
		FragmentExam ask = page(exam, 4);
		assertEquals("问答题", ask.tv_type.getText().toString());
		assertEquals(0, ask.mLayoutGroup.getChildCount());
		click(exam, R.id.layout_exam_answer);
		assertEquals(View.VISIBLE, ask.view.findViewById(R.id.layout_QuestionsMain_answers_AskQuestion).getVisibility());
		assertEquals(View.GONE, ask.view.findViewById(R.id.layout_QuestionsMain_answers_answers).getVisibility());
		assertEquals("账户结构", ask.tv_knowledge.getText().toString());
	}

	/**
	 * Clears the config preferences so the tips appear, recreates the screen while they are shown,
	 * checks they stay with the toolbar hidden, dismisses them with a tap, then checks that a
	 * second exam opens without them.
	 */
	@Test
	public void firstExamTipsShowOnce() throws Exception {
		loginNewUser();
		app().getSharedPreferences("config", 0).edit().clear().commit();
		ExamActivity.actionStart(app(), 1, "21", null);
		ActivityController<ExamActivity> c = openControlled();
		idleSeconds(1);
		// The tips are a platform Fragment held in the pager's layout slot, so they are found
		// through getFragmentManager, not the support manager.
		assertTrue(c.get().getFragmentManager().findFragmentById(R.id.questionsMain_ViewPager_layout) instanceof ExamActivity.FragmentExamTips);
		c.recreate(); // as turning the device does, with the tips shown
		ExamActivity exam = c.get();
		idleSeconds(1);
		android.app.Fragment tips = exam.getFragmentManager().findFragmentById(R.id.questionsMain_ViewPager_layout);
		assertTrue(tips instanceof ExamActivity.FragmentExamTips);
		assertEquals(View.GONE, exam.findViewById(R.id.QuestionsMain_toolbar_layout).getVisibility());
		tips.getView().performClick();
		idleSeconds(1);
		// After the tap the slot is empty and the toolbar is back.
		assertNull(exam.getFragmentManager().findFragmentById(R.id.questionsMain_ViewPager_layout));
		assertEquals(View.VISIBLE, exam.findViewById(R.id.QuestionsMain_toolbar_layout).getVisibility());
		exam.finish();

		ExamActivity second = openChapter();
		idleSeconds(1);
		// With the tips seen, the second exam's slot stays empty.
		assertNull(second.getFragmentManager().findFragmentById(R.id.questionsMain_ViewPager_layout));
	}

	/**
	 * Moves to question 304, whose stem has an image, draws the stem to start loading, then reads
	 * ExamTextView's private loadedImages map by reflection to see which image was loaded.
	 */
	@Test
	public void stemImageLoadsFromStandIn() throws Exception {
		loginNewUser();
		ExamActivity exam = openChapter();
		((ViewPager) exam.findViewById(R.id.vPager_QuestionsMain_content)).setCurrentItem(3);
		ExamTextView stem = page(exam, 3).wv_title;
		assertEquals("304", exam.infos.get(3).getExamQuestionid());
		stem.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
		Field f = ExamTextView.class.getDeclaredField("loadedImages");
		f.setAccessible(true);
		Map<?, ?> images = (Map<?, ?>) f.get(stem);
		waitFor(() -> !images.isEmpty());
		// The key is the URL, then ?, then the width and height attributes as written, joined by
		// |, so 40 and 20 give "?40|20".
		assertEquals("http://www.exam-portal.example/upload/q1.png?40|20", images.keySet().iterator().next());
		assertEquals(8, ((Bitmap) images.values().iterator().next()).getWidth());

		// a decimal width and a height with a unit
		stem.setText("<p>看图<img src=\"http://www.exam-portal.example/upload/q1.png\" width=\"40.5\" height=\"20px\"></p>");
		stem.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
		// The attributes enter the key unparsed, so "40.5" and "20px" appear as written, and the
		// changed text gets a new entry.
		waitFor(() -> images.containsKey("http://www.exam-portal.example/upload/q1.png?40.5|20px"));
	}

	/**
	 * The more menu's correction item opens CorrectionActivity for the question on screen. An
	 * empty submit is refused on the device with nothing stored, and padded text is stored
	 * trimmed, with the customer and question ids, before the screen closes.
	 */
	@Test
	public void correctionFromExamMenu() throws Exception {
		String customerId = loginNewUser();
		ExamActivity exam = openChapter();
		choose(exam, 0, 0);
		click(exam, R.id.layout_exam_more);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.text_menu_correction).performClick();
		Intent i = waitForStarted(CorrectionActivity.class);
		// 302, not 301, because the single-choice answer moved the pager on.
		assertEquals("302", i.getStringExtra("examQuestionId"));
		CorrectionActivity c = launch(CorrectionActivity.class, i);
		click(c, R.id.button_correction_content_submit);
		Dialog refused = ShadowDialog.getLatestDialog();
		assertEquals("内容不能为空", ((TextView) refused.findViewById(R.id.textview_updata_dialog_reminder_content)).getText().toString());
		assertTrue(server.store.corrections.stream().noneMatch(x -> x.customerId.equals(customerId)));
		((EditText) c.findViewById(R.id.editText_correction_content)).setText("  选项C有误  ");
		click(c, R.id.button_correction_content_submit);
		waitForToast("发送成功");
		// The newest correction is the last one in the list.
		Store.Correction stored = server.store.corrections.get(server.store.corrections.size() - 1);
		assertEquals(customerId, stored.customerId);
		assertEquals("302", stored.examQuestionId);
		assertEquals("选项C有误", stored.mark);
		assertTrue(c.isFinishing());
	}
}
