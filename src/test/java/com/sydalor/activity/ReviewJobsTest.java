/*
 * Tests the review screens behind the main screen's ⋯ menu: the wrong-answer book, favourites,
 * history and statistics. Data is created by sending the requests the app itself sends: exam()
 * makes and then submits or saves a paper, and mark() toggles a favourite. Screens are opened
 * through openFromMenu or launched directly, and assertions read rendered adapter rows and
 * server.store. exam(), mark() and main() take the customer from app(), so each test starts with
 * loginNewUser.
 */
package com.sydalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.AppTestBase;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.AnalysisData;
import com.sydalor.data.AnalysisDataInfo;
import com.sydalor.data.QuestionsData;
import com.sydalor.data.QuestionsDataInfo;
import com.sydalor.fragment.FragmentAnalysis;
import com.sydalor.method.FlagAnalysisAsyncTask;
import com.sydalor.method.RequestUrl;
import com.sydalor.ui.AutoListView;
import com.sydalor.utils.FirstScreenJsonDataUtils;
import com.sydalor.utils.JsonUtils;
import com.sydalor.utils.ParseJsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** The ⋯ menu's review screens: wrong-answer book, favourites, history and statistics. */
public class ReviewJobsTest extends AppTestBase {

	@Test
	public void wrongAnswerBookShowsWrongAnswersByChapterAndOpensTheirAnalysis() throws Exception {
		String customerId = loginNewUser();
		// 301 and 302 are in chapter 21 and 306 in chapter 22, so the collapsed tree shows one row
		// per chapter.
		exam("1", "21", "211", true, "301", "B", "302", "ABC");
		exam("1", "22", "221", true, "306", "A");
		Activity book = openFromMenu(R.id.tx_2, ExamErrorActivity.class).get();
		ListView tree = (ListView) book.findViewById(R.id.listView_errorRecognition_parent);
		waitFor(() -> tree.getAdapter() != null);
		assertEquals("我的错题", text(book, R.id.textView_exercise_title));
		assertEquals("[第一章 总论 1道, 第二章 会计科目与账户 1道]", rows(tree));

		// Expanding chapter 1 puts its section at row 1. That section's access button opens
		// AnalysisActivity with ErrorFilter "Error" and a single page.
		tap(tree, 0);
		row(tree, 1).findViewById(R.id.layout_error_flag_access).performClick();
		Intent intent = waitForStarted(AnalysisActivity.class);
		assertEquals("Error", intent.getStringExtra("ErrorFilter"));
		Activity analysis = launch(AnalysisActivity.class, intent);
		assertEquals(1, ((ViewPager) analysis.findViewById(R.id.vPager_analysis_content)).getAdapter().getCount());
		// The store's wrong book maps question ids to the answer last given, here 301 to B and 306
		// to A.
		assertEquals("{301=B, 306=A}", server.store.wrongBook.get(customerId).toString());
	}

	@Test
	public void removingFromTheWrongBookLeavesThePagesOfTheQuestionsThatRemain() throws Exception {
		String customerId = loginNewUser();
		AnalysisActivity book = launch(AnalysisActivity.class, wrongSection222(customerId));
		ViewPager pager = (ViewPager) book.findViewById(R.id.vPager_analysis_content);
		assertEquals(View.VISIBLE, book.findViewById(R.id.layout_analysis_delete).getVisibility());
		// Page 1 is 309. Removing it leaves 308 and 311, and the pager then shows 311 with a total
		// of 2.
		pager.setCurrentItem(1);
		click(book, R.id.layout_analysis_delete);
		waitForToast("移除成功");
		assertEquals("[308, 311]", server.store.wrongBookOf(customerId).keySet().toString());
		FragmentAnalysis shown = (FragmentAnalysis) ((AnalysisActivity.AnalysisMainViewPagerAdapter) pager.getAdapter()).getCurrentFragment();
		assertEquals("311", shown.getInfo().getExamQuestionId());
		assertEquals("/2", text(shown.getView(), R.id.textView_analysis_vPager_CompletedSum));
		// Favouriting still works on the page that slid into place after the removal.
		click(book, R.id.layout_analysis_fav);
		waitFor(() -> server.store.favouritesOf(customerId).contains(311));

		// The remaining two are removed one at a time. When infos becomes empty the activity
		// finishes itself with an empty pager.
		click(book, R.id.layout_analysis_delete);
		waitFor(() -> book.infos.size() == 1);
		click(book, R.id.layout_analysis_delete);
		waitFor(() -> book.infos.isEmpty());
		assertTrue("nothing left to show", book.isFinishing());
		assertEquals(0, pager.getAdapter().getCount());
		assertEquals("{}", server.store.wrongBookOf(customerId).toString());
	}

	@Test
	public void aRecreatedWrongBookAnalysisRemovesTheQuestionShown() throws Exception {
		String customerId = loginNewUser();
		ActivityController<AnalysisActivity> c = Robolectric.buildActivity(AnalysisActivity.class, wrongSection222(customerId)).setup();
		c.recreate(); // as turning the device does
		// After recreation the current page is back at the first question, 308. The delete
		// therefore removes 308, leaving 309 and 311 and two pages.
		click(c.get(), R.id.layout_analysis_delete);
		waitForToast("移除成功");
		assertEquals("[309, 311]", server.store.wrongBookOf(customerId).keySet().toString());
		assertEquals(2, ((ViewPager) c.get().findViewById(R.id.vPager_analysis_content)).getAdapter().getCount());
	}

	/** Wrong answers 308, 309 and 311 in section 222, opened as ExamErrorActivity opens a tapped section. */
	private Intent wrongSection222(String customerId) throws Exception {
		exam("1", "22", "222", true, "308", "B", "309", "A", "311", "A");
		Map<String, Object> data = new HashMap<String, Object>();
		// Type "5" with chapter and section ids is the request a tapped section sends.
		// FlagAnalysisAsyncTask starts AnalysisActivity, and its intent is captured for the caller
		// to launch.
		data.put("type", "5");
		data.put("customerId", customerId);
		data.put("subjectId", app().getSubjectId());
		data.put("chapterId", "22");
		data.put("sectionId", "222");
		new FlagAnalysisAsyncTask(app(), data).execute();
		return waitForStarted(AnalysisActivity.class);
	}

	@Test
	public void favouritesListMarkedQuestionsByChapterAndDropUnmarkedOnes() throws Exception {
		String customerId = loginNewUser();
		// Mark "1" adds a favourite and "-1" removes it, as the empty-book test shows.
		mark("301", "1");
		mark("306", "1");
		ActivityController<FavorityActivity> controller = openFromMenu(R.id.tx_3, FavorityActivity.class);
		ListView tree = (ListView) controller.get().findViewById(R.id.listView_errorRecognition_parent);
		waitFor(() -> tree.getAdapter() != null);
		assertEquals("我的收藏", text(controller.get(), R.id.textView_exercise_title));
		assertEquals("[第一章 总论 1题, 第二章 会计科目与账户 1题]", rows(tree));

		row(tree, 0).findViewById(R.id.layout_error_flag_access).performClick();
		Intent intent = waitForStarted(AnalysisActivity.class);
		// Favourites open the analysis without ErrorFilter, unlike the wrong book.
		assertNull(intent.getStringExtra("ErrorFilter"));
		Activity analysis = launch(AnalysisActivity.class, intent);
		assertEquals("已收藏", text(analysis, R.id.textview_analysis_flag));
		click(analysis, R.id.layout_analysis_fav);
		// The label flips at once on the click, while the store update happens asynchronously and
		// is waited for next.
		assertEquals("未收藏", text(analysis, R.id.textview_analysis_flag));
		waitFor(() -> server.store.favouritesOf(customerId).size() == 1);

		// Pausing and resuming reloads the tree. Chapter 1 drops out because its only favourite,
		// 301, was unmarked.
		controller.pause().resume();
		waitFor(() -> tree.getAdapter().getCount() == 1);
		assertEquals("[第二章 会计科目与账户 1题]", rows(tree));
	}

	@Test
	public void historyListsAttemptsNewestFirstAndOpensReportOrContinues() throws Exception {
		loginNewUser();
		// exam() returns the attempt id. The first attempt is submitted; the second is only saved,
		// so it stays unfinished.
		String finished = exam("1", "21", "211", true, "301", "A");
		String unfinished = exam("2", "501", null, false, "301", "A", "302", "AB");
		ExamHistoryActivity history = openFromMenu(R.id.tx_1, ExamHistoryActivity.class).get();
		AutoListView list = (AutoListView) history.findViewById(R.id.listView_exercise_parent);
		// The count is two attempts plus two rows that are not attempts; one of them is at
		// position 0, which historyRow skips.
		waitFor(() -> list.getAdapter().getCount() == 4);
		View first = historyRow(list, 0), second = historyRow(list, 1);
		// Newest first, so the paper saved second comes before the section. "2/7题" is answered out
		// of total questions.
		assertEquals("2015年会计基础真题 2/7题 未完成", historyText(first));
		assertEquals("第一节 会计概念与职能 1/3题 已完成", historyText(second));
		// The list shows start dates formatted in GMT+08:00, so the expected text is built the
		// same way.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		assertEquals(format.format(server.store.attempts.get(unfinished).startDate), text(first, R.id.textview_exercise_item_date));
		// Unfinished attempts get btn_practice and finished ones get btn_paper.
		assertEquals(R.drawable.btn_practice, drawable(first, R.id.imageButton_examhistory));
		assertEquals(R.drawable.btn_paper, drawable(second, R.id.imageButton_examhistory));

		// Position 2 is the second attempt because of the leading row. A finished attempt opens
		// ReportActivity with its id, while an unfinished one reopens ExamActivity as type 8 with
		// the attempt id as paperId.
		list.performItemClick(second, 2, 2);
		Intent report = waitForStarted(ReportActivity.class);
		assertEquals(finished, report.getStringExtra("paperResultId"));
		Activity grade = launch(ReportActivity.class, report);
		waitFor(() -> "道/3道".equals(text(grade, R.id.textview_score_total)));
		assertEquals("1", text(grade, R.id.textview_score_value));
		list.performItemClick(first, 1, 1);
		Intent intent = waitForStarted(ExamActivity.class);
		assertEquals(8, intent.getIntExtra("type", 0));
		assertEquals(unfinished, intent.getStringExtra("paperId"));
		Activity exam = launch(ExamActivity.class, intent);
		waitFor(() -> "历年真题".equals(text(exam, R.id.textView_QuestionsMain_title)));
	}

	@Test
	public void statisticsShowTheStandInCountsAndChangeAfterAnotherExam() throws Exception {
		loginNewUser();
		// Two answers, 301 wrong with B and 302, give the total of 2 and 50% for chapter practice.
		// One of the two is therefore right.
		exam("1", "21", "211", true, "301", "B", "302", "ABC");
		Activity stats = openFromMenu(R.id.tx_4, StatisticsActivity.class).get();
		waitFor(() -> "2".equals(text(stats, R.id.textview_AnalyzeMain_score)));
		assertEquals("章节练习: 2 历年真题: 0 付费题库: 0", statistics(stats, R.id.textview_AnalyzeMain_section,
				R.id.textview_AnalyzeMain_topic, R.id.textview_AnalyzeMain_pay));
		assertEquals("章节练习: 50% 历年真题: 0% 付费题库: 0%", statistics(stats, R.id.textview_AnalyzeMain_section_probability,
				R.id.textview_AnalyzeMain_topic_probability, R.id.textview_AnalyzeMain_pay_probability));

		// Three paper answers are added, making 5 in all. 66% means 2 of 3 right, with 2/3
		// truncated rather than rounded.
		exam("2", "501", null, true, "301", "A", "302", "AB", "303", "A");
		// A new StatisticsActivity is launched to read the counts after the second exam.
		Activity again = launch(StatisticsActivity.class, null);
		waitFor(() -> "5".equals(text(again, R.id.textview_AnalyzeMain_score)));
		assertEquals("章节练习: 2 历年真题: 3 付费题库: 0", statistics(again, R.id.textview_AnalyzeMain_section,
				R.id.textview_AnalyzeMain_topic, R.id.textview_AnalyzeMain_pay));
		assertEquals("章节练习: 50% 历年真题: 66% 付费题库: 0%", statistics(again, R.id.textview_AnalyzeMain_section_probability,
				R.id.textview_AnalyzeMain_topic_probability, R.id.textview_AnalyzeMain_pay_probability));
	}

	@Test
	public void treeStartsCollapsedExpandsOnTapAndOpensChapterOrSectionAnalysis() throws Exception {
		loginNewUser();
		// A null sectionId makes a paper for the whole chapter. 301 and 303 fall into two
		// different sections of chapter 1.
		exam("1", "21", null, true, "301", "B", "303", "B");
		exam("1", "22", null, true, "306", "A");
		ListView tree = (ListView) launch(ExamErrorActivity.class, null).findViewById(R.id.listView_errorRecognition_parent);
		waitFor(() -> tree.getAdapter() != null);
		assertEquals("[第一章 总论 2道, 第二章 会计科目与账户 1道]", rows(tree));
		assertEquals(R.drawable.tree_fold, drawable(row(tree, 0), R.id.imageView_error_flag_ico));

		tap(tree, 0);
		// Expanding inserts the sections right after their chapter and swaps its icon. The line
		// below a section is visible on the first child and invisible on the last.
		assertEquals("[第一章 总论 2道, 第一节 会计概念与职能 1道, 第二节 会计要素 1道, 第二章 会计科目与账户 1道]", rows(tree));
		assertEquals(R.drawable.tree_expand, drawable(row(tree, 0), R.id.imageView_error_flag_ico));
		assertEquals(R.drawable.tree_dot, drawable(row(tree, 1), R.id.imageView_error_flag_ico));
		assertEquals(View.VISIBLE, row(tree, 1).findViewById(R.id.view_error_bank_line_down).getVisibility());
		assertEquals(View.INVISIBLE, row(tree, 2).findViewById(R.id.view_error_bank_line_down).getVisibility());
		// Tapping chapter 2, now at position 3, adds its one section, giving 5 rows.
		tap(tree, 3);
		assertEquals(5, tree.getAdapter().getCount());

		// A section's access opens only that section's wrong questions, while a chapter's access
		// opens all of them.
		row(tree, 2).findViewById(R.id.layout_error_flag_access).performClick();
		assertEquals("[303]", questionIds(waitForStarted(AnalysisActivity.class)));
		row(tree, 0).findViewById(R.id.layout_error_flag_access).performClick();
		assertEquals("[301, 303]", questionIds(waitForStarted(AnalysisActivity.class)));
		// Collapsing chapter 1 leaves chapter 2 expanded, so its section now follows it directly.
		tap(tree, 0);
		assertEquals("[第一章 总论 2道, 第二章 会计科目与账户 1道, 第一节 会计科目 1道]", rows(tree));
	}

	@Test
	public void treeClickPositionsSkipTheListHeader() throws Exception {
		loginNewUser();
		ListView chapters = (ListView) main().findViewById(R.id.listView_question_bank_section);
		waitFor(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 3);
		// Position 0 is the list header; clicking it must leave the 3 rows unchanged. Position 1
		// is the first chapter, and expanding it adds its two sections.
		chapters.performItemClick(chapters.getChildAt(0), 0, 0);
		assertEquals(3, chapters.getAdapter().getCount());
		chapters.performItemClick(null, 1, 1);
		assertEquals(5, chapters.getAdapter().getCount());
		assertEquals("第一节 会计概念与职能", ((TextView) chapters.getAdapter().getView(2, null, chapters)
				.findViewById(R.id.textView_question_bank_title)).getText());
	}

	@Test
	public void historyPullsToRefreshPage1AndLoadsMorePagesUntilNoneIsLeft() throws Exception {
		loginNewUser();
		// Ten saved attempts fill the first page. The adapter count of 12 is these ten plus the
		// two rows that are not attempts.
		for (int i = 0; i < 10; i++) {
			exam("1", "21", "211", false);
		}
		AutoListView list = (AutoListView) launch(ExamHistoryActivity.class, null).findViewById(R.id.listView_exercise_parent);
		waitFor(() -> list.getAdapter().getCount() == 12);
		// The first page shows the more row. Scrolling to the end finds nothing further, so the
		// full marker shows with no new rows and no toast.
		assertEquals(View.VISIBLE, list.findViewById(R.id.more).getVisibility());
		scrollToEnd(list);
		waitFor(() -> list.findViewById(R.id.loadFull).getVisibility() == View.VISIBLE);
		assertEquals(12, list.getAdapter().getCount());
		assertNull(ShadowToast.getTextOfLatestToast());

		// An 11th attempt made after the list reported full is not fetched by scrolling; the
		// loading row stays GONE.
		exam("2", "501", null, false);
		scrollToEnd(list);
		assertEquals(View.GONE, list.findViewById(R.id.loading).getVisibility());

		// Simulates pull-to-refresh from the top. Down at y 0 and a move to 600 show the release
		// tip, and lifting refreshes page 1 with the newest paper attempt first. The count stays
		// 12, and the next scroll loads page 2 with the one left, giving 13.
		list.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		pull(list, MotionEvent.ACTION_DOWN, 0);
		pull(list, MotionEvent.ACTION_MOVE, 600);
		assertEquals("松开刷新", text(list, R.id.tip));
		pull(list, MotionEvent.ACTION_UP, 600);
		waitFor(() -> "2015年会计基础真题".equals(text(historyRow(list, 0), R.id.textview_exercise_item_title)));
		assertEquals("下拉刷新", text(list, R.id.tip));
		assertEquals(12, list.getAdapter().getCount());
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals(View.VISIBLE, list.findViewById(R.id.loadFull).getVisibility());

		// Position 0 is not an attempt, so clicking it starts nothing. historyRow index 10 is the
		// 11th attempt, the oldest section attempt.
		list.performItemClick(null, 0, 0);
		assertNull(nextStarted());
		assertEquals("第一节 会计概念与职能", text(historyRow(list, 10), R.id.textview_exercise_item_title));
	}

	@Test
	public void emptyBooksHistoryAndStatisticsShowTheirEmptyState() throws Exception {
		loginNewUser();
		// Each screen signals an empty state for a new user with its own toast. History also shows
		// its noData row and hides the more row.
		launch(ExamErrorActivity.class, null);
		waitForToast("没有错题");
		launch(FavorityActivity.class, null);
		waitForToast("你还未收藏任何题目");
		AutoListView list = (AutoListView) launch(ExamHistoryActivity.class, null).findViewById(R.id.listView_exercise_parent);
		waitForToast("没有练习记录");
		assertEquals(View.VISIBLE, list.findViewById(R.id.noData).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.more).getVisibility());
		Activity stats = launch(StatisticsActivity.class, null);
		waitFor(() -> "章节练习: 0%".equals(text(stats, R.id.textview_AnalyzeMain_section_probability)));
		assertEquals("0", text(stats, R.id.textview_AnalyzeMain_score));
	}

	@Test
	public void booksEmptyAgainWhenTheLastEntryIsRemoved() throws Exception {
		loginNewUser();
		exam("1", "21", "211", true, "301", "B");
		mark("302", "1");
		ActivityController<ExamErrorActivity> errors = Robolectric.buildActivity(ExamErrorActivity.class).setup();
		ActivityController<FavorityActivity> favourites = Robolectric.buildActivity(FavorityActivity.class).setup();
		ListView errorTree = (ListView) errors.get().findViewById(R.id.listView_errorRecognition_parent);
		ListView favouriteTree = (ListView) favourites.get().findViewById(R.id.listView_errorRecognition_parent);
		waitFor(() -> errorTree.getAdapter() != null && favouriteTree.getAdapter() != null);

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("customerId", app().getCustomerId());
		data.put("examQuestionId", "301");
		// Removes 301 from the wrong book with the app's own request. The pause and resume then
		// reload the tree to an empty list with the empty toast.
		assertEquals(200, ParseJsonUtils.parseJson(RequestUrl.sendData("customer/removeCustomerCorrect.do", data)).getC());
		errors.pause().resume();
		waitForToast("没有错题");
		assertEquals(0, errorTree.getCount());
		mark("302", "-1");
		favourites.pause().resume();
		waitForToast("你还未收藏任何题目");
		assertEquals(0, favouriteTree.getCount());
	}

	/**
	 * Makes a paper as ExamActivity's QuestionsAsyncTask does (type "1" chapter id or "2" paper id),
	 * then submits or saves the answers given as question id, answer pairs; returns the attempt id.
	 */
	private String exam(String type, String id, String sectionId, boolean submit, String... answers) throws Exception {
		// Sends the same keys as the app's paper request. For type "1" the id goes in as
		// chapterId, and otherwise as paperId.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("type", type);
		data.put("chapterId", type.equals("1") ? id : null);
		data.put("paperId", type.equals("1") ? null : id);
		data.put("terms", null);
		data.put("knowledge", null);
		data.put("subjectId", app().getSubjectId());
		data.put("customerId", app().getCustomerId());
		data.put("sectionId", sectionId);
		QuestionsData paper = JsonUtils.getObject(RequestUrl.sendData("exam/makePaper.do", data), QuestionsData.class);
		List<Map<String, Object>> answerList = new ArrayList<Map<String, Object>>();
		for (QuestionsDataInfo item : paper.getData()) {
			// answers holds id, answer pairs and must have even length. Ids not on the made paper
			// are skipped, and a matched id is sent under the item's own id as resultsubId.
			for (int i = 0; i < answers.length; i += 2) {
				if (answers[i].equals(item.getExamQuestionid())) {
					Map<String, Object> answer = new HashMap<String, Object>();
					answer.put("resultsubId", item.getId());
					answer.put("answer", answers[i + 1]);
					answerList.add(answer);
				}
			}
		}
		data = new HashMap<String, Object>();
		data.put("resultId", paper.getPaperResultId());
		data.put("customerId", app().getCustomerId());
		data.put("realTime", 30);
		data.put("answers", answerList);
		data.put("paperId", type.equals("1") ? null : id);
		data.put("recordLocation", "0");
		// Submitting finishes the attempt, while saving keeps it unfinished. Either way the reply
		// must carry code 200.
		String reply = RequestUrl.sendData(submit ? "exam/submitPaper.do" : "exam/tempSavePaper.do", data);
		assertEquals(200, ParseJsonUtils.parseJson(reply).getC());
		return paper.getPaperResultId();
	}

	private void mark(String examQuestionId, String mark) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("customerId", app().getCustomerId());
		data.put("examQuestionId", examQuestionId);
		data.put("mark", mark);
		data.put("subjectId", app().getSubjectId());
		RequestUrl.sendData("exam/markQuestions.do", data);
	}

	/** MainActivity as the subject list opens it. */
	private MainActivity main() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("customerId", app().getCustomerId());
		data.put("categoryId", "1");
		String body = RequestUrl.sendData("common/getUserAllSubjects.do", data);
		Intent intent = new Intent(app(), MainActivity.class);
		// MainActivity expects the SubjectList extra, built here from the subjects reply the same
		// way the subject list builds it.
		intent.putExtra("SubjectList", new ArrayList<>(FirstScreenJsonDataUtils.parseJson(ParseJsonUtils.parseJson(body).getData())));
		return launch(MainActivity.class, intent);
	}

	/** ⋯ on the main screen, then the menu entry. */
	private <T extends Activity> ActivityController<T> openFromMenu(int entry, Class<T> cls) {
		click(main(), R.id.imageButton_QuestionBank_navigation);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		// setup() takes the activity through create, start and resume. Returning the controller
		// lets tests pause and resume it to force a reload.
		return Robolectric.buildActivity(cls, waitForStarted(cls)).setup();
	}

	/** The visible rows as "title count". */
	private String rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			rows.add(((TextView) row.findViewById(R.id.textView_error_flag_title)).getText() + " "
					+ ((TextView) row.findViewById(R.id.textView_error_flag_number)).getText());
		}
		return rows.toString();
	}

	private View historyRow(ListView list, int index) {
		// index + 1 skips the row at adapter position 0, so index 0 is the newest attempt.
		return list.getAdapter().getView(index + 1, null, list);
	}

	private String historyText(View row) {
		return text(row, R.id.textview_exercise_item_title) + " " + text(row, R.id.textview_exercise_item_number) + " "
				+ text(row, R.id.textview_exercise_stat);
	}

	private int drawable(View row, int id) {
		// The shadow reports the resource id the drawable was loaded from, which is compared with
		// R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String statistics(Activity a, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// Joins the texts with single spaces and no leading space.
			s.append(s.length() == 0 ? "" : " ").append(text(a, id));
		}
		return s.toString();
	}

	/** The question ids of the analysis opened with this intent's Data. */
	private String questionIds(Intent analysis) {
		List<String> ids = new ArrayList<String>();
		// The analysis intent carries its questions as JSON in the "Data" extra.
		for (AnalysisDataInfo info : JsonUtils.getObject(analysis.getStringExtra("Data"), AnalysisData.class).getData()) {
			ids.add(info.getExamQuestionId());
		}
		return ids.toString();
	}

	private void scrollToEnd(AutoListView list) {
		// Selecting the last row and idling the main looper lays the list out. The idle
		// scroll-state call then makes the list run its end-of-list load check.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private void pull(AutoListView list, int action, float y) {
		// A touch at x 10 and the given y, with zero times, is enough for the list's pull
		// handling.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private void tap(ListView list, int position) {
		// The freshly built row view is passed as the clicked view, so click handlers that read it
		// get real content.
		list.performItemClick(row(list, position), position, position);
	}
}
