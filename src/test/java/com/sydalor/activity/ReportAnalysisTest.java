/*
 * Tests the score report that follows a submitted exam and the analysis screens reached from it.
 * submitSection drives ExamActivity through section 211 with chosen options and returns the
 * ReportActivity intent. The tests launch that report, read its texts and follow its buttons into
 * AnalysisActivity, checking question counts, colours, favourites and correction. fragment() polls
 * the fragment manager because pages are created asynchronously. The @Before step writes a
 * preference before any screen opens.
 */
package com.sydalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydalor.AppTestBase;
import com.sydalor.categoryId_1.R;
import com.sydalor.fragment.FragmentAnalysis;
import com.sydalor.fragment.FragmentAnswerSheet;
import com.sydalor.fragment.FragmentExam;
import com.sydalor.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ReportAnalysisTest extends AppTestBase {

	@Before
	public void tipsSeen() {
		// Runs before every test, so each exam screen starts with "first" already set to "yes" in
		// the "config" preferences.
		app().getSharedPreferences("config", 0).edit().putString("first", "yes").commit();
	}

	<T extends Fragment> T fragment(android.support.v4.app.FragmentActivity a, Class<T> cls, Object info) {
		// A one-element array lets the lambda hand back the fragment it finds, since a lambda
		// cannot assign a local variable.
		Object[] found = new Object[1];
		waitFor(() -> {
			for (Fragment f : a.getSupportFragmentManager().getFragments()) {
				if (cls.isInstance(f) && f.getView() != null && (info == null
						|| info == (f instanceof FragmentExam ? ((FragmentExam) f).info : ((FragmentAnalysis) f).getInfo()))) {
					// The loop does not stop at the first match; if several fragments match, the
					// last one listed is returned.
					found[0] = f;
				}
			}
			return found[0] != null;
		});
		return cls.cast(found[0]);
	}

	/**
	 * Section 211 as the chapter tab opens it (301 会计职能 answer A, 302 会计假设, 312 会计职能 answer C): taps
	 * option a301 for 301 and a312 for 312, leaves 302 open, submits from the answer-sheet page. Returns the
	 * report intent.
	 */
	Intent submitSection(int a301, int a312) {
		ExamActivity.actionStart(app(), 1, "21", "211");
		ExamActivity exam = launch(ExamActivity.class, waitForStarted(ExamActivity.class));
		waitFor(() -> exam.infos != null);
		// Options are chosen by child index, so 0 is A and 2 is C. With submitSection(0, 0), 301
		// is answered A (right) and 312 is answered A (wrong, since its answer is C).
		fragment(exam, FragmentExam.class, exam.infos.get(0)).mLayoutGroup.getChildAt(a301).performClick();
		fragment(exam, FragmentExam.class, exam.infos.get(2)).mLayoutGroup.getChildAt(a312).performClick();
		// The answer-sheet page submits only after its confirm dialog's OK button is pressed.
		fragment(exam, FragmentAnswerSheet.class, null).view.findViewById(R.id.button_answersheet).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_exit_ok).performClick();
		return waitForStarted(ReportActivity.class);
	}

	String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	AnalysisActivity analysis(Intent i, int size) {
		AnalysisActivity a = launch(AnalysisActivity.class, i);
		// infos fills asynchronously, so the helper waits for the exact expected size rather than
		// just non-null.
		waitFor(() -> a.infos != null && a.infos.size() == size);
		return a;
	}

	@Test
	public void reportShowsRightOfTotalAndKnowledgeRows() throws Exception {
		loginNewUser();
		ReportActivity report = launch(ReportActivity.class, submitSection(0, 0));
		ViewGroup rows = (ViewGroup) report.findViewById(R.id.layout_grade_item);
		waitFor(() -> rows.getChildCount() > 0);
		assertEquals("答对", text(report, R.id.textview_score_head));
		// With options (0, 0): 301 is right, 312 is wrong and 302 is unanswered, giving 1 right
		// out of 3.
		assertEquals("1", text(report, R.id.textview_score_value));
		assertEquals("道/3道", text(report, R.id.textview_score_total));
		assertEquals("答题用时: 1分钟", text(report, R.id.textView_grade_answer_time));
		// Only the prefix is checked because the submit time depends on when the test runs.
		assertTrue(text(report, R.id.textView_grade_paper_time).startsWith("交卷时间: 20"));
		assertEquals(2, rows.getChildCount());
		// Rows are grouped by knowledge point. 会计职能 holds 301 and 312, so 1 of 2 gives 50%. 会计假设
		// holds only the unanswered 302, so 0 of 1 gives 0%.
		assertEquals("会计职能", text(rows.getChildAt(0), R.id.textView_knowledgePoint_name));
		assertEquals("答对1题, 共2题, 正确率50%", text(rows.getChildAt(0), R.id.textView_knowledgePoint_score));
		assertEquals("会计假设", text(rows.getChildAt(1), R.id.textView_knowledgePoint_name));
		assertEquals("答对0题, 共1题, 正确率0%", text(rows.getChildAt(1), R.id.textView_knowledgePoint_score));

		rows.getChildAt(0).performClick();
		// Tapping a knowledge row opens the analysis of that point's two questions. The
		// error-analysis button then lists only 312; the unanswered 302 is not included.
		assertEquals(2, analysis(waitForStarted(AnalysisActivity.class), 2).infos.size());
		click(report, R.id.button_grade_analysis);
		AnalysisActivity errors = analysis(waitForStarted(AnalysisActivity.class), 1);
		assertEquals("312", errors.infos.get(0).getExamQuestionId());
	}

	@Test
	public void realAndPayPaperReportsShowScore() throws Exception {
		String customerId = loginNewUser();
		ExamActivity.actionStartPaper(app(), 2, "501"); // 301 (10 points), 302, ...
		ExamActivity exam = launch(ExamActivity.class, waitForStarted(ExamActivity.class));
		waitFor(() -> exam.infos != null);
		// Picks option A for 301, worth 10 points, leaving the rest unanswered, so the report
		// later shows a score of 10.
		fragment(exam, FragmentExam.class, exam.infos.get(0)).mLayoutGroup.getChildAt(0).performClick();
		click(exam, R.id.layout_exam_more);
		// This paper is submitted through the more-menu popup rather than the answer-sheet page.
		// It still goes through the same confirm dialog.
		org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.text_menu_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_exit_ok).performClick();
		ReportActivity report = launch(ReportActivity.class, waitForStarted(ReportActivity.class));
		waitFor(() -> ((ViewGroup) report.findViewById(R.id.layout_grade_item)).getChildCount() > 0);
		assertEquals("总分100分, 60分及格", text(report, R.id.textview_score_head));
		assertEquals("10", text(report, R.id.textview_score_value));
		assertEquals("分", text(report, R.id.textview_score_total));
		assertEquals("答题用时: 1分钟", text(report, R.id.textView_grade_answer_time));

		// a finished 考前押题 attempt; paper 601 is locked, so it is put on the stand-in as it would be stored
		Store.Attempt pay = new Store.Attempt();
		pay.id = "pay-" + customerId;
		pay.customerId = customerId;
		pay.paperResultType = "PayPaper";
		pay.isFinish = "Yes";
		pay.paperScore = 100;
		pay.passScore = 60;
		pay.score = 70;
		// timeUsed 600 is displayed below as 10分钟, so the report reads it as seconds.
		pay.timeUsed = 600;
		// Holds the store's monitor while adding, so the put cannot interleave with other code
		// that synchronizes on the same store.
		synchronized (server.store) {
			server.store.attempts.put(pay.id, pay);
		}
		// The report is opened by attempt id alone, which is all a PayPaper result needs to show
		// its score.
		ReportActivity.actionStart(app(), pay.id);
		ReportActivity payReport = launch(ReportActivity.class, waitForStarted(ReportActivity.class));
		waitFor(() -> text(payReport, R.id.textview_score_value).length() > 0);
		assertEquals("总分100分, 60分及格", text(payReport, R.id.textview_score_head));
		assertEquals("70", text(payReport, R.id.textview_score_value));
		assertEquals("答题用时: 10分钟", text(payReport, R.id.textView_grade_answer_time));
	}

	@Test
	public void analysisThatCannotLoadSaysSo() throws Exception {
		loginNewUser();
		// With the network down, the analysis must show the network-error toast and must not leave
		// its loading dialog on screen.
		networkDown();
		AnalysisActivity.actionStart(app(), "1", null, null);
		launch(AnalysisActivity.class, waitForStarted(AnalysisActivity.class));
		waitForToast("网络异常");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void analysisShowsAnswersColoursAndMarksFavourites() throws Exception {
		String customerId = loginNewUser();
		ReportActivity report = launch(ReportActivity.class, submitSection(0, 0));
		click(report, R.id.button_grade_all_analysis);
		AnalysisActivity all = analysis(waitForStarted(AnalysisActivity.class), 3);
		View right = fragment(all, FragmentAnalysis.class, all.infos.get(0)).getView();
		// The first page is 301, answered A correctly, so its answer text takes the right colour
		// and the error rate is 0%.
		assertEquals("A", text(right, R.id.textview_analysis_answer_short));
		assertEquals("A", text(right, R.id.textview_analysis_customer_answer_value));
		assertEquals("，回答正确", text(right, R.id.textview_analysis_customer_answer_result));
		assertEquals(all.getResources().getColor(R.color.right),
				((TextView) right.findViewById(R.id.textview_analysis_customer_answer_value)).getCurrentTextColor());
		assertEquals("平均错误率0%", text(right, R.id.textView_analysis_statistics));
		assertEquals("你未作答", text(fragment(all, FragmentAnalysis.class, all.infos.get(1)).getView(),
				R.id.textview_analysis_customer_answer_text));
		// The third page is 312, answered A against C, so its answer text takes the wrong colour.
		View wrong = fragment(all, FragmentAnalysis.class, all.infos.get(2)).getView();
		assertEquals("C", text(wrong, R.id.textview_analysis_answer_short));
		assertEquals("，回答错误", text(wrong, R.id.textview_analysis_customer_answer_result));
		assertEquals(all.getResources().getColor(R.color.wrong),
				((TextView) wrong.findViewById(R.id.textview_analysis_customer_answer_value)).getCurrentTextColor());

		// The favourite button acts on the page shown, 301. The first click adds 301 to the store
		// and the second removes it, after which the label returns to 未收藏.
		click(all, R.id.layout_analysis_fav);
		waitFor(() -> server.store.favouritesOf(customerId).contains(301));
		click(all, R.id.layout_analysis_fav);
		waitFor(() -> server.store.favouritesOf(customerId).isEmpty());
		assertEquals("未收藏", text(all, R.id.textview_analysis_flag));

		// Correction opens for the current question, so its examQuestionId is 301.
		click(all, R.id.layout_analysis_correction);
		assertEquals("301", waitForStarted(CorrectionActivity.class).getStringExtra("examQuestionId"));
	}
}
