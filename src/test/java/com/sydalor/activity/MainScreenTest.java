/*
 * Checks the main screen that the splash screen opens for a logged-in fresh user. It covers the
 * title showing the subject's position and name, the four tabs, and the first chapter row. It also
 * switches the subject through the title's popup list and follows the navigation and user buttons
 * to their screens. Helpers launch the splash screen, then the MainActivity intent it queued, and
 * read the latest popup's content.
 */
package com.sydalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydalor.AppTestBase;
import com.sydalor.categoryId_1.R;
import com.sydalor.fragment.FragmentChapter;
import com.sydalor.method.UserInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class MainScreenTest extends AppTestBase {

	/** Starts the app as the launcher does and opens the MainActivity the splash screen starts. */
	private MainActivity start() {
		launch(SplashActivity.class, null);
		return launch(MainActivity.class, waitForStarted(MainActivity.class));
	}

	private View popup() {
		PopupWindow w = shadowOf(app()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		return w.getContentView();
	}

	private String firstChapterRow(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.listView_question_bank_section);
		// The list is ready only once it has more than one row, because the first chapter is read
		// from position 1.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		View row = list.getAdapter().getView(1, null, list);
		return ((TextView) row.findViewById(R.id.textView_question_bank_title)).getText().toString();
	}

	@Test
	public void tabsSubjectMenuAndNavigation() throws Exception {
		loginNewUser();
		MainActivity main = start();
		assertEquals("1/2. 会计基础", text(main, R.id.textView_homepage_title));
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
			labels.add(((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.textview)).getText().toString());
		}
		assertEquals(List.of("章节练习", "历年真题", "智能组卷", "考前押题"), labels);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("章节练习") instanceof FragmentChapter);
		assertEquals("第一章 总论", firstChapterRow(main));

		click(main, R.id.textView_homepage_title);
		ListView subjects = (ListView) popup().findViewById(R.id.listView_subject);
		// Position 1 is the second subject, id 13, so the title shows 2/2.
		subjects.performItemClick(subjects.getAdapter().getView(1, null, subjects), 1, 1);
		assertEquals("2/2. 财经法规", text(main, R.id.textView_homepage_title));
		assertEquals("13", app().getSubjectId());
		// The choice is kept both in the app object and in the saved user info, which is why a
		// fresh start below still shows it.
		assertEquals("13", UserInfo.getValue(main, "subjectId"));
		// The chapter list reloads in the background, so the test waits for the new subject's
		// first row.
		waitFor(() -> firstChapterRow(main).equals("第一章 会计法律制度"));

		assertEquals("2/2. 财经法规", text(start(), R.id.textView_homepage_title));

		int[] items = { R.id.tx_1, R.id.tx_2, R.id.tx_3, R.id.tx_4 };
		Class<?>[] screens = { ExamHistoryActivity.class, ExamErrorActivity.class, FavorityActivity.class, StatisticsActivity.class };
		for (int i = 0; i < 4; i++) {
			click(main, R.id.imageButton_QuestionBank_navigation);
			popup().findViewById(items[i]).performClick();
			// nextStarted takes each intent off the queue, so each menu item's intent is checked
			// right after its tap.
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		click(main, R.id.imageButton_QuestionBank_user);
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
