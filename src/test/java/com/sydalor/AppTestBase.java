package com.sydalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalor.global.SydalorApp;
import com.sydalor.method.RequestUrl;
import com.sydalor.method.UserInfo;
import com.sydalor.server.StandInServer;
import com.sydalor.utils.FirstScreenJsonDataUtils;
import com.sydalor.utils.ParseJsonUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

/** Runs the app under Robolectric against the stand-in server started in this JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static so that static helpers in subclasses can reach the store. A new server is started
	 * before every test.
	 */
	protected static StandInServer server;
	/**
	 * Counts across all tests in this JVM, so generated user names differ.
	 */
	private static int users;

	@Before
	public void startServer() {
		server = StandInServer.start();
	}

	protected SydalorApp app() {
		return SydalorApp.getInstance();
	}

	/** Idles the main looper until the condition holds (background work runs on real threads). */
	protected void waitFor(Callable<Boolean> condition) {
		// Gives up after 15 seconds. The 20 ms sleep between checks lets background threads make
		// progress.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			// Rethrown unwrapped so the timeout message reaches the test report.
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Sends the app's requests to a port nothing listens on, as when the network is down; the next test's start undoes it. */
	protected void networkDown() throws java.io.IOException {
		// Binding port 0 picks a free port. Closing it right away leaves nothing listening there.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next activity the app started, or null. */
	protected Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	protected Intent waitForStarted(Class<? extends Activity> cls) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			// Drains the started-activity queue. Intents for other screens are consumed along the
			// way and cannot be read again.
			while ((i = nextStarted()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// With no intent given, builds an explicit one for the class.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(app(), cls) : intent);
		return c.setup().get();
	}

	protected String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The view the list's adapter gives for a position, headers included. */
	protected View row(ListView list, int position) {
		// Passes no convertView, so this is a fresh row, not the one shown in the list.
		return list.getAdapter().getView(position, null, list);
	}

	protected void tapRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	/** An 11-digit mobile number no other test is likely to hold. */
	protected static String newMobile() {
		// nextInt gives 0..999999999, zero-padded to nine digits. Example: 42 gives 13000000042.
		return "13" + String.format("%09d", new Random().nextInt(1000000000));
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}

	/** Registers a new user on the stand-in, as RegisterActivity does; returns its customerId. */
	protected String registerUser(String userName, String passWord) throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("userName", userName);
		data.put("passWord", passWord);
		data.put("phoneCode", "-1");
		data.put("categoryId", "1");
		String body = RequestUrl.sendData("customer/register.do", data);
		return new org.json.JSONObject(body).getJSONObject("data").getString("customerId");
	}

	/** A fresh user, logged in as the app keeps a login: saved credentials, customerId, first subject. */
	protected String loginNewUser() throws Exception {
		// The counter plus the last five digits of nanoTime keeps names apart across tests and
		// runs.
		String user = "user" + (++users) + System.nanoTime() % 100000 + "@mail.example";
		String id = registerUser(user, "secret1");
		UserInfo.saveLoginInfo(app(), user, "secret1");
		app().setCustomerId(id);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("customerId", id);
		data.put("categoryId", "1");
		String body = RequestUrl.sendData("common/getUserAllSubjects.do", data);
		// Takes the first subject listed. This throws if the reply does not parse or the list is
		// empty.
		app().setSubjectId(FirstScreenJsonDataUtils.parseJson(ParseJsonUtils.parseJson(body).getData()).get(0).getSubjectId());
		return id;
	}
}
