/*
 * Robolectric tests for app start, login, registration, city choice, logout and the HTTP and JSON
 * helpers. Start tests launch SplashActivity the way the launcher does and check which screen it
 * starts next, based on the login saved by UserInfo and on what the test server answers. Form
 * tests type into a screen, click, and compare the toast, the saved login and server.store. Server
 * settings that a test changes are restored in a finally block. The last two tests call
 * HttpPostRequest, RequestUrl and ParseJsonUtils directly, with local servers that fail on
 * purpose.
 */
package com.sydalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.sydalor.AppTestBase;
import com.sydalor.categoryId_1.R;
import com.sydalor.data.ReturnData;
import com.sydalor.method.HttpPostRequest;
import com.sydalor.method.RequestUrl;
import com.sydalor.method.UserInfo;
import com.sydalor.server.Store;
import com.sydalor.utils.ActivityCollector;
import com.sydalor.utils.ParseJsonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

/** App start, log in, register, choose city, log out. */
public class StartLoginRegisterTest extends AppTestBase {

	/** Launches SplashActivity as the launcher does and returns the intent it starts. */
	private Intent startFromLauncher() {
		// The MAIN action and LAUNCHER category match a start from the home screen.
		launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app(), SplashActivity.class.getName()));
		Intent[] next = new Intent[1];
		// Splash starts its next screen after asynchronous work, so the test waits until some
		// intent appears and keeps it.
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	private void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void startWithSavedLoginOpensMainWithSavedSubject() throws Exception {
		loginNewUser();
		Intent next = startFromLauncher();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Activity main = launch(MainActivity.class, next);
		// The title shows the chosen subject as number 1 of 2.
		assertEquals("1/2. 会计基础", text(main, R.id.textView_homepage_title));

		UserInfo.setValue(app(), "subjectId", "13"); // as switching to the second subject saves it
		main = launch(MainActivity.class, startFromLauncher());
		// A fresh start reads the saved subjectId and opens on subject 2 of 2.
		assertEquals("2/2. 财经法规", text(main, R.id.textView_homepage_title));
	}

	@Test
	public void startWithoutLoginOrWithRefusedPasswordOpensLogin() throws Exception {
		// With no saved login the start goes straight to the login screen.
		assertEquals(LoginActivity.class.getName(), startFromLauncher().getComponent().getClassName());

		// A saved login with a wrong password is tried, refused with a toast, and still ends on
		// the login screen.
		UserInfo.saveLoginInfo(app(), "13800000000", "wrong1");
		assertEquals(LoginActivity.class.getName(), startFromLauncher().getComponent().getClassName());
		waitForToast("密码错误");
	}

	@Test
	public void startOpensOnlyTheCityPickerWhenTheSubjectsAskForACity() throws Exception {
		loginNewUser();
		server.store.category.usesCity = true; // the stand-in's subjects call then answers 205
		try {
			assertEquals(CityActivity.class.getName(), startFromLauncher().getComponent().getClassName());
			// For two seconds of real time the main looper is idled every 20 ms, giving the
			// subjects task time to finish and start anything else it would.
			for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
				shadowOf(Looper.getMainLooper()).idle(); // lets the subjects task finish
			}
			// Only the city picker must be started, with no login screen and no toast.
			assertNull("no login screen as well", nextStarted());
			assertNull(ShadowToast.getTextOfLatestToast());
		} finally {
			server.store.category.usesCity = false;
		}
	}

	@Test
	public void loginOpensMainWithSubjects() throws Exception {
		// A unique address per run keeps registerUser from hitting an existing account.
		String user = "login" + System.nanoTime() + "@mail.example";
		String id = registerUser(user, "secret1");
		LoginActivity login = launch(LoginActivity.class, null);
		type(login, R.id.editText_userName_login, user);
		type(login, R.id.editText_passWord_login, "secret1");
		click(login, R.id.button_login);

		Intent next = waitForStarted(MainActivity.class);
		// A successful login saves the user name and password for the next start, and the customer
		// id is set on the app.
		assertEquals(user, UserInfo.getValue(app(), "usr"));
		assertEquals("secret1", UserInfo.getValue(app(), "pwd"));
		assertEquals(id, app().getCustomerId());
		assertEquals("1/2. 会计基础", text(launch(MainActivity.class, next), R.id.textView_homepage_title));
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginChecksInputAndShowsRefusal() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.button_login);
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.editText_userName_login, "13800000000");
		click(login, R.id.button_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Two toasts in total means only the two input warnings were shown.
		assertEquals(2, ShadowToast.shownToastCount()); // no "正在登录中..." : nothing was sent

		type(login, R.id.editText_passWord_login, "wrong1");
		click(login, R.id.button_login);
		waitForToast("密码错误");
		// After a refused login the saved user name stays empty and no screen is started.
		assertEquals("", UserInfo.getValue(app(), "usr"));
		assertNull(nextStarted());
	}

	@Test
	public void forgottenPasswordOpensTheSiteNotFindPwdActivity() {
		LoginActivity login = launch(LoginActivity.class, null);
		click(login, R.id.button_register_findpwd);
		Intent web = nextStarted();
		// Forgotten password opens a web page through an implicit VIEW intent, with no component,
		// rather than an activity of the app.
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.exam-portal.example/index/step1.do", web.getDataString());
		assertNull(web.getComponent());
		assertNull(nextStarted());

		// The free-signup button opens the registration screen.
		click(login, R.id.button_freeSignup);
		assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void registerStoresUserAndOpensMain() throws Exception {
		String mobile = newMobile();
		RegisterActivity reg = launch(RegisterActivity.class, null);
		type(reg, R.id.editText_userName, mobile);
		type(reg, R.id.editText_UserMain_passWord_news, "secret1");
		type(reg, R.id.editText_UserMain_passWord_Repeat, "secret1");
		click(reg, R.id.button_register);

		// After registering the app logs in and starts main; the stored user keeps the number as
		// both name and mobile.
		Intent next = waitForStarted(MainActivity.class);
		Store.User stored = server.store.userByName(mobile);
		assertEquals("secret1", stored.password);
		assertEquals(mobile, stored.mobile);
		assertEquals(stored.customerId, app().getCustomerId());
		assertEquals(mobile, UserInfo.getValue(app(), "usr"));
		assertEquals("secret1", UserInfo.getValue(app(), "pwd"));
		// The main intent carries the two subjects in its SubjectList extra, so main can show them
		// without another request.
		assertEquals(2, ((java.util.List<?>) next.getSerializableExtra("SubjectList")).size());
		assertTrue(reg.isFinishing());
	}

	@Test
	public void registerChecksInputAndRefusesExistingAccount() {
		RegisterActivity reg = launch(RegisterActivity.class, null);
		// The user count is taken first to prove that none of the refused cases reaches the
		// server.
		int users = server.store.users.size();
		// Each row is a name, a password, its repeat and the expected toast, covering the length
		// and mismatch checks, a bad email, a 10-digit number and a number with an invalid prefix.
		String[][] cases = { { "13912345678", "12345", "12345", "密码长度为6-16位数!" },
				{ "13912345678", "12345678901234567", "12345678901234567", "密码长度为6-16位数!" },
				{ "13912345678", "secret1", "secret2", "两次输入的密码不同!" },
				{ "a@b", "secret1", "secret1", "你输入的邮箱格式不正确，请重新检查输入!" },
				{ "1391234567", "secret1", "secret1", "你输入的手机号长度不对，请输入正确的11位手机号码!" },
				{ "15412345678", "secret1", "secret1", "你输入的手机号码格式不正确，请重新检查输入!" } };
		for (String[] c : cases) {
			type(reg, R.id.editText_userName, c[0]);
			type(reg, R.id.editText_UserMain_passWord_news, c[1]);
			type(reg, R.id.editText_UserMain_passWord_Repeat, c[2]);
			click(reg, R.id.button_register);
			// The message joins the name and password so a failure shows which case broke.
			assertEquals(c[0] + "/" + c[1], c[3], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(users, server.store.users.size());

		type(reg, R.id.editText_userName, "13800000000");
		type(reg, R.id.editText_UserMain_passWord_news, "secret1");
		type(reg, R.id.editText_UserMain_passWord_Repeat, "secret1");
		click(reg, R.id.button_register);
		waitForToast("该用户已存在!");
		// The existing account keeps its password of 123456 after the refused registration.
		assertEquals("123456", server.store.userByName("13800000000").password);

		click(reg, R.id.textView_register_clause);
		assertEquals(LicenseActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The license screen is launched directly to check its back button, which finishes it.
		Activity license = launch(LicenseActivity.class, null);
		click(license, R.id.imageButton_clause_back);
		assertTrue(license.isFinishing());
		click(reg, R.id.imageButton_personal_back);
		assertTrue(reg.isFinishing());
	}

	@Test
	public void chooseCityFromSettings() throws Exception {
		String id = loginNewUser();
		SettingActivity setting = launch(SettingActivity.class, null);
		click(setting, R.id.layout_user_city); // the row is hidden for this category; its click still works
		CityActivity city = launch(CityActivity.class, waitForStarted(CityActivity.class));
		ListView list = city.findViewById(R.id.lv_city);
		// The city list loads asynchronously with four entries, and position 1 is 上海.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("上海", list.getAdapter().getItem(1));

		shadowOf(list).performItemClick(1);
		click(city, R.id.btn_city_ok);
		// Confirming saves the city on the server and locally, then finishes the picker.
		waitFor(city::isFinishing);
		assertEquals("2", server.store.user(id).cityId);
		assertEquals("2", UserInfo.getValue(app(), "city"));
	}

	@Test
	public void logoutClearsLoginAndClosesEveryScreen() throws Exception {
		loginNewUser();
		// Main is reached through a real start so that the screen collection holds every screen
		// that logout must close.
		MainActivity main = launch(MainActivity.class, startFromLauncher());
		click(main, R.id.imageButton_QuestionBank_user);
		SettingActivity setting = launch(SettingActivity.class, waitForStarted(SettingActivity.class));
		click(setting, R.id.layout_user_exit);

		// Logout opens login, clears both saved values, finishes main and settings, and leaves
		// ActivityCollector empty.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("", UserInfo.getValue(app(), "usr"));
		assertEquals("", UserInfo.getValue(app(), "pwd"));
		assertTrue(main.isFinishing() && setting.isFinishing());
		assertTrue(ActivityCollector.activities.isEmpty());
		// A new start after logout finds no saved login and opens login again.
		assertEquals(LoginActivity.class.getName(), startFromLauncher().getComponent().getClassName());
	}

	@Test
	public void httpLayerGivesNullOnFailureAndServerChecksKey() throws Exception {
		// A local HTTP server on a free port answers every request with 500 and no body (a length
		// of -1).
		HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		refusing.createContext("/", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		refusing.start();
		String host = "http://localhost:";
		try {
			// Both GET and POST helpers return null for an error status instead of throwing.
			assertNull(HttpPostRequest.getRequest(host + refusing.getAddress().getPort() + "/x.do"));
			assertNull(HttpPostRequest.postRequest(host + refusing.getAddress().getPort() + "/x.do", new HashMap<>()));
		} finally {
			refusing.stop(0);
		}
		int closedPort;
		// The port is bound and then released, so nothing listens there and the connection is
		// refused, which also gives null.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		assertNull(HttpPostRequest.getRequest(host + closedPort + "/x.do"));

		Map<String, Object> data = new HashMap<>();
		data.put("userName", "13800000000");
		data.put("passWord", "123456");
		data.put("categoryId", "1");
		// RequestUrl.sendData builds a properly signed request, which the server accepts with code
		// 200.
		assertEquals(200, ParseJsonUtils.parseJson(RequestUrl.sendData("customer/login.do", data)).getC());
		// The same data posted with a made-up key fails the server's signature check and is
		// answered with 403.
		Map<String, String> forged = new HashMap<>();
		forged.put("_pkey", "Android");
		forged.put("key", "0123456789abcdef0123456789abcdef");
		forged.put("data", "{\"userName\":\"13800000000\",\"passWord\":\"123456\",\"categoryId\":\"1\"}");
		ReturnData refused = ParseJsonUtils.parseJson(HttpPostRequest.postRequest("customer/login.do", forged));
		assertEquals(403, refused.getC());
		assertEquals("签名错误", refused.getM());
	}

	@Test
	public void parseJsonKeepsDataAsText() {
		// parseJson returns null for a null body and for text that is not JSON, such as an HTML
		// error page.
		assertNull(ParseJsonUtils.parseJson(null));
		assertNull(ParseJsonUtils.parseJson("<html>502</html>"));
		ReturnData r = ParseJsonUtils.parseJson("{\"c\":202,\"m\":\"密码错误\",\"data\":{\"customerId\":\"7\"}}");
		assertEquals(202, r.getC());
		assertEquals("密码错误", r.getM());
		// The data field comes back as raw JSON text for both an object and an array, so each
		// caller parses it further.
		assertEquals("{\"customerId\":\"7\"}", r.getData());
		assertEquals("[{\"id\":\"1\"}]", ParseJsonUtils.parseJson("{\"c\":200,\"data\":[{\"id\":\"1\"}]}").getData());
		// parseJsonEx still returns a result when the body has no data field.
		assertNotNull(ParseJsonUtils.parseJsonEx("{\"c\":200}"));
	}
}
