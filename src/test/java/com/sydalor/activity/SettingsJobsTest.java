/*
 * Robolectric tests for the account, password, feedback, update-check and settings screens. Each
 * test logs in or registers through AppTestBase helpers and launches a screen. It then fills
 * fields with the small view helpers at the top, clicks, and waits for a toast, a dialog text or a
 * started intent. After that it checks the records in server.store and the login saved by
 * UserInfo. Dialog checks read ShadowDialog's latest dialog, so they only ever see the most recent
 * one. A test that changes a shared server setting, such as the latest version, restores it in a
 * finally block.
 */
package com.sydalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydalor.AppTestBase;
import com.sydalor.categoryId_1.R;
import com.sydalor.method.GradeEncourage;
import com.sydalor.method.UserInfo;
import com.sydalor.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** Account, password, feedback, update check and the other settings items. */
public class SettingsJobsTest extends AppTestBase {

	/**
	 * Casts to EditText, so passing any other kind of view fails with a ClassCastException instead
	 * of typing.
	 */
	private static void type(View v, String s) {
		((EditText) v).setText(s);
	}

	/** The field AccountActivity added last into the given container. */
	private static EditText added(Activity a, int layout) {
		// The account screen adds its input boxes at run time, so the newest box is the last
		// child; on an empty container getChildAt(-1) gives null and so does this helper.
		ViewGroup g = a.findViewById(layout);
		return (EditText) g.getChildAt(g.getChildCount() - 1);
	}

	/**
	 * Counts the boxes in a container; the test reads 0 as nothing asked for and 1 as one field
	 * still open.
	 */
	private static int boxes(Activity a, int layout) {
		return ((ViewGroup) a.findViewById(layout)).getChildCount();
	}

	/**
	 * Gives null when there is no dialog, the latest one is dismissed or it lacks the view, so
	 * callers can assert a dialog has closed with assertNull.
	 */
	private static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	/** A fresh logged-in user whose stand-in record has no mobile, email or QQ. */
	private AccountActivity accountWithNothingBound() throws Exception {
		// Clearing the email makes all three contact fields empty on the server, so the screen
		// offers an input box for each of them.
		Store.User u = server.store.user(loginNewUser());
		u.email = "";
		AccountActivity a = launch(AccountActivity.class, null);
		// Robolectric leaves the window hidden from the app (so a Chronometer never ticks); a device's
		// window manager tells the window it is visible, as here.
		ReflectionHelpers.callInstanceMethod(a.getWindow().getDecorView().getParent(), "dispatchAppVisibility",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
		// The QQ container gets its box only after the profile has loaded, so this wait ensures
		// the screen is ready to be filled.
		waitFor(() -> ((ViewGroup) a.findViewById(R.id.layout_personal_infos_qq)).getChildCount() > 0);
		return a;
	}

	@Test
	public void accountBindsMobileEmailAndQq() throws Exception {
		AccountActivity a = accountWithNothingBound();
		// The nanoTime suffix makes each run's address unique, so it never collides with an
		// address already in server.store.
		String id = app().getCustomerId(), mobile = newMobile(), email = "bind" + System.nanoTime() + "@mail.example";
		// With no mobile bound yet, the verification-code row is visible.
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_verificationCode).getVisibility());

		type(added(a, R.id.layout_personal_infos_mobile), mobile);
		TextView getCode = a.findViewById(R.id.button_personal_infos_phoneNumber);
		getCode.performClick();
		waitForToast("验证码已发送");
		// While the countdown runs the code button is not clickable, which keeps a second request
		// from being sent.
		assertFalse(getCode.isClickable());
		// Advancing the main looper by one simulated second lets the countdown tick once, and the
		// label then shows 59 seconds left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒后重新获取", getCode.getText().toString());

		// server.smsCode returns the code the server sent to this number, so the submit carries
		// the right code.
		type(a.findViewById(R.id.editText_personal_infos_verificationCode_box), server.smsCode(mobile));
		type(added(a, R.id.layout_personal_infos_email), email);
		type(added(a, R.id.layout_personal_infos_qq), "123456");
		click(a, R.id.button_personal_infos_submit);
		waitForToast("修改成功");
		waitFor(() -> text(a, R.id.textview_personal_infos_mobile).equals("手机：" + mobile));
		assertEquals("邮箱：" + email, text(a, R.id.textview_personal_infos_email));
		assertEquals("123456", added(a, R.id.layout_personal_infos_qq).getText().toString());
		Store.User u = server.store.user(id);
		// Joining the three fields with slashes checks mobile, email and QQ in a single assertion.
		assertEquals(mobile + "/" + email + "/123456", u.mobile + "/" + u.email + "/" + u.qq);

		// the reload shows one box for each field still asked for, so a second edit reaches the stand-in
		assertEquals("0/0/1", boxes(a, R.id.layout_personal_infos_email) + "/" + boxes(a, R.id.layout_personal_infos_mobile)
				+ "/" + boxes(a, R.id.layout_personal_infos_qq));
		// Once a mobile is bound, the verification row is hidden again.
		assertEquals(View.GONE, a.findViewById(R.id.layout_verificationCode).getVisibility());
		type(added(a, R.id.layout_personal_infos_qq), "90817263");
		click(a, R.id.button_personal_infos_submit);
		// Only the QQ changed, and without a code row, yet the second submit still reaches the
		// server.
		waitFor(() -> "90817263".equals(server.store.user(id).qq));
	}

	@Test
	public void accountSendsNothingWhenItsProfileDidNotLoad() throws Exception {
		loginNewUser();
		// With the network down the profile never loads, so the screen has nothing to send.
		networkDown(); // the profile never loads
		AccountActivity a = launch(AccountActivity.class, null);
		click(a, R.id.button_personal_infos_submit);
		// A loading dialog would mean a request was started; either no dialog or a hidden one
		// passes.
		Dialog loader = ShadowDialog.getLatestDialog();
		assertTrue("nothing is sent", loader == null || !loader.isShowing());
	}

	@Test
	public void accountRefusesShortNumberWrongCodeAndTakenAddresses() throws Exception {
		registerUser("taken" + System.nanoTime() + "@mail.example", "secret1");
		// Takes the email of the last user in the store, on the reading that registerUser appends
		// the new account at the end.
		String taken = server.store.users.get(server.store.users.size() - 1).email;
		AccountActivity a = accountWithNothingBound();
		String id = app().getCustomerId(), mobile = newMobile();
		EditText et_mobile = added(a, R.id.layout_personal_infos_mobile);
		type(et_mobile, "1371234567");
		click(a, R.id.button_personal_infos_phoneNumber);
		waitForToast("请输入正确的手机号");
		assertNull(server.smsCode("1371234567"));

		type(et_mobile, mobile);
		click(a, R.id.button_personal_infos_phoneNumber);
		waitForToast("验证码已发送");
		// Appending a digit makes the code wrong while keeping the right number.
		type(a.findViewById(R.id.editText_personal_infos_verificationCode_box), server.smsCode(mobile) + "9");
		click(a, R.id.button_personal_infos_submit);
		waitForToast("验证码错误");

		// 13800000000 is an account that already exists (the login tests use it as well), so the
		// server answers that the number is taken.
		type(et_mobile, "13800000000");
		click(a, R.id.button_personal_infos_submit);
		waitForToast("手机号已存在");

		// Clearing the mobile box means only the taken email is sent.
		type(et_mobile, "");
		type(added(a, R.id.layout_personal_infos_email), taken);
		click(a, R.id.button_personal_infos_submit);
		waitForToast("邮箱已存在");
		Store.User u = server.store.user(id);
		// An empty result on each side of the slashes shows that none of the refused submits
		// changed the user.
		assertEquals("//", u.mobile + "/" + u.email + "/" + u.qq);
	}

	@Test
	public void changePasswordOnServerAndInSavedLogin() throws Exception {
		String id = loginNewUser();
		ChangePwdActivity c = launch(ChangePwdActivity.class, null);
		type(c.findViewById(R.id.editText_UserMain_passWord_original), "secret1");
		type(c.findViewById(R.id.editText_UserMain_passWord_news), "secret22");
		type(c.findViewById(R.id.editText_UserMain_passWord_Repeat), "secret22");
		click(c, R.id.button_personal_alter_submit);
		waitForToast("修改成功");
		assertEquals("secret22", server.store.user(id).password);
		// The password saved with the login is updated too, so the next automatic login still
		// works.
		assertEquals("secret22", UserInfo.getValue(app(), "pwd"));
		assertTrue(c.isFinishing()); // the saved login is kept, so only this screen closes
	}

	@Test
	public void changePasswordChecksInputAndOldPassword() throws Exception {
		String id = loginNewUser();
		ChangePwdActivity c = launch(ChangePwdActivity.class, null);
		// Each row is a new password, its repeat and the expected toast: 5 and 17 characters fall
		// outside 6 to 16, and the third row does not match.
		String[][] cases = { { "12345", "12345", "密码长度为6-16位数" },
				{ "12345678901234567", "12345678901234567", "密码长度为6-16位数" },
				{ "secret22", "secret23", "两次输入的密码不同" } };
		// The original-password box stays empty through these cases, yet the toast still names the
		// length or mismatch problem.
		for (String[] k : cases) {
			type(c.findViewById(R.id.editText_UserMain_passWord_news), k[0]);
			type(c.findViewById(R.id.editText_UserMain_passWord_Repeat), k[1]);
			click(c, R.id.button_personal_alter_submit);
			// The new password is the assertion message, so a failure shows which case broke.
			assertEquals(k[0], k[2], ShadowToast.getTextOfLatestToast());
		}
		// The new-password box still holds secret22 from the last case; the repeat is reset to
		// match, so only the wrong original password is left to refuse.
		type(c.findViewById(R.id.editText_UserMain_passWord_original), "secret9");
		type(c.findViewById(R.id.editText_UserMain_passWord_Repeat), "secret22");
		click(c, R.id.button_personal_alter_submit);
		waitForToast("原密码错误");
		// After the refusal both the server and the saved login keep the first password, and the
		// screen stays open.
		assertEquals("secret1", server.store.user(id).password);
		assertEquals("secret1", UserInfo.getValue(app(), "pwd"));
		assertFalse(c.isFinishing());
	}

	@Test
	public void feedbackListsEarlierAndSendsNew() throws Exception {
		String id = loginNewUser();
		// Seeds one earlier entry with a reply, so the list has something to show before any send.
		Store.Feedback old = new Store.Feedback();
		old.id = "900";
		old.uid = id;
		old.msg = "题目有错字";
		old.reply = "已修正";
		old.time = "2016-01-01 10:00";
		server.store.feedback.add(old);
		FeedbackActivity f = launch(FeedbackActivity.class, null);
		ListView list = f.findViewById(R.id.listview_feedback);
		// The list fills asynchronously, so the test waits until the adapter holds exactly the
		// seeded entry.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("客服回复:已修正", ((TextView) row.findViewById(R.id.feedback_reply)).getText().toString());

		int stored = server.store.feedback.size();
		click(f, R.id.button_feedback_submit);
		assertEquals("内容不能为空", dialogText(R.id.textview_updata_dialog_reminder_content));
		assertEquals(stored, server.store.feedback.size());
		// The reminder is dismissed so that dialogText in later steps does not read it again.
		ShadowDialog.getLatestDialog().dismiss();

		type(f.findViewById(R.id.edittext_feedback), "希望增加夜间模式");
		click(f, R.id.button_feedback_submit);
		waitForToast("发送成功");
		waitFor(() -> list.getAdapter().getCount() == 2);
		// After the send the list reloads with two entries, and position 0 holds the new message,
		// so the newest entry comes first.
		row = list.getAdapter().getView(0, null, list);
		assertEquals("希望增加夜间模式", ((TextView) row.findViewById(R.id.feedback_msg)).getText().toString());
		Store.Feedback sent = server.store.feedback.get(server.store.feedback.size() - 1);
		// The stored entry carries the user id, a pid of 1 and the typed text.
		assertEquals(id + "/1/希望增加夜间模式", sent.uid + "/" + sent.pid + "/" + sent.msg);
		// The input box is emptied after a successful send.
		assertEquals("", text(f, R.id.edittext_feedback));
	}

	@Test
	public void updateCheckDownloadsAndInstalls() throws Exception {
		// No login is needed here, since the update check works without one.
		SettingActivity s = launch(SettingActivity.class, null);
		click(s, R.id.layout_user_updata);
		// The update notice comes from a background check, so the test waits for its text instead
		// of reading it at once.
		waitFor(() -> "发现新版本是否更新？".equals(dialogText(R.id.textview_exit_content)));
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("更新", ((TextView) notice.findViewById(R.id.button_exit_ok)).getText().toString());
		notice.findViewById(R.id.button_exit_ok).performClick();
		// Tapping update replaces the notice with a download dialog; it is taken now, while it is
		// still the latest.
		Dialog download = ShadowDialog.getLatestDialog();
		// The install starts as a VIEW intent with the APK MIME type, pointing at the downloaded
		// file.
		Intent install = waitForIntent(Intent.ACTION_VIEW);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("exam-1.0.1.apk", apk.getName());
		// The file name and its 32 KiB size come from what the server serves for the latest
		// version.
		assertEquals(32 * 1024, apk.length());
		assertTrue(((ProgressBar) download.findViewById(R.id.progress_updata)).getProgress() == 100);
		// The download dialog closes by itself once the install intent has been sent.
		waitFor(() -> !download.isShowing());

		// With the server's latest version set to 100, the same click reports that the app is up
		// to date; the finally block restores 101 for the other tests.
		server.setLatestVersion(100);
		try {
			click(s, R.id.layout_user_updata);
			waitFor(() -> "当前为最新版本！".equals(dialogText(R.id.textview_updata_dialog_reminder_content)));
		} finally {
			server.setLatestVersion(101);
		}
	}

	@Test
	public void mainChecksForUpdateOnceADay() throws Exception {
		loginNewUser();
		// bCheckUpdate is a private static field of MainActivity, reached by reflection and set to
		// true before each launch so that only the last-update time decides.
		Field once = MainActivity.class.getDeclaredField("bCheckUpdate");
		once.setAccessible(true);
		once.set(null, true);
		// One hour ago is less than a day, so the launch must leave the stored time unchanged.
		long hourAgo = System.currentTimeMillis() - 3600 * 1000;
		UserInfo.setLastUpdate(hourAgo);
		launchMain();
		assertEquals(hourAgo, UserInfo.getLastUpdate()); // checked less than a day ago: no check

		once.set(null, true);
		// Twenty-five hours ago is more than a day, so launching main shows the update notice.
		UserInfo.setLastUpdate(System.currentTimeMillis() - 25 * 3600 * 1000);
		launchMain();
		waitFor(() -> "发现新版本是否更新？".equals(dialogText(R.id.textview_exit_content)));
		// The check records a new last-update time, which is now less than a minute old.
		assertTrue(System.currentTimeMillis() - UserInfo.getLastUpdate() < 60 * 1000);
	}

	@Test
	public void settingsItemsCleanRateAboutAndBack() throws Exception {
		SettingActivity s = launch(SettingActivity.class, null);
		// Robolectric's external storage starts unmounted, so the first clean only asks the user
		// to check the SD card.
		click(s, R.id.layout_user_clean);
		assertEquals("请检查你的SdDcard！", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The cache lives in a sydalor folder on external storage; right after mounting it does
		// not exist yet, and the app reports there is no cache.
		File cache = new File(Environment.getExternalStorageDirectory(), "sydalor");
		click(s, R.id.layout_user_clean);
		assertEquals("还没有缓存哟！", ShadowToast.getTextOfLatestToast());
		assertTrue(cache.mkdirs());
		assertTrue(new File(cache, "q1.png").createNewFile());
		click(s, R.id.layout_user_clean);
		assertEquals("缓存清理完成！", ShadowToast.getTextOfLatestToast());
		// Cleaning removes the whole folder, not just the file inside it.
		assertFalse(cache.exists());

		click(s, R.id.layout_user_grade);
		assertEquals("喜欢这个应用吗？去给个好评吧！", dialogText(R.id.textview_exit_content));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_exit_cancel).performClick();
		// Cancel closes the rating dialog and starts nothing.
		assertNull(dialogText(R.id.textview_exit_content));
		assertNull(nextStarted());
		click(s, R.id.layout_user_grade);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_exit_ok).performClick();
		// Confirming opens the market page for the app's own package.
		assertEquals("market://details?id=com.sydalor.categoryId_1", nextStarted().getDataString());

		click(s, R.id.layout_user_about);
		assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Each pair is an index into screens and the id of that screen's back button.
		int[][] backs = { { 0, R.id.imageButton_aboutus_back }, { 1, R.id.imageButton_personal_infos_back },
				{ 2, R.id.imageButton_personal_alter_back }, { 3, R.id.imageButton_FeedbackMain_back } };
		Class<?>[] screens = { AboutActivity.class, AccountActivity.class, ChangePwdActivity.class, FeedbackActivity.class };
		// A login is needed because the account, password and feedback screens load user data.
		loginNewUser();
		for (int[] b : backs) {
			@SuppressWarnings("unchecked")
			Activity a = launch((Class<Activity>) screens[b[0]], null);
			click(a, b[1]);
			assertTrue(screens[b[0]].getSimpleName(), a.isFinishing());
		}
		// The settings screen's own back button finishes it as well.
		click(s, R.id.imageButton_personal_back);
		assertTrue(s.isFinishing());
	}

	@Test
	public void gradeCounterIsNullUntilSaved() {
		// Before anything is saved the grade counter is null, not an empty Properties; once saved,
		// its value is read back under the GradeNumber key.
		assertNull(GradeEncourage.getGradeNumber(app()));
		GradeEncourage.saveGradeNumber(app(), "3");
		assertEquals("3", GradeEncourage.getGradeNumber(app()).getProperty("GradeNumber"));
	}

	/**
	 * Each poll drains every intent started so far and keeps the last one with the given action,
	 * so others (such as dialogs' starts) are skipped and lost; the one-element array lets the
	 * lambda set the result.
	 */
	private Intent waitForIntent(String action) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = nextStarted()) != null) {
				if (action.equals(i.getAction())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Splash decides where to go, and main is then launched with the exact intent splash started,
	 * so it sees the extras splash put in.
	 */
	private void launchMain() {
		launch(SplashActivity.class, null);
		launch(MainActivity.class, waitForStarted(MainActivity.class));
	}
}
