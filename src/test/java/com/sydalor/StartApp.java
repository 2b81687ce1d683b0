/*
 * Starts the splash screen twice under Robolectric, as the launcher would, and prints which screen
 * it leads to: first with no saved login, then after a new user is registered and saved. It first
 * prints the app's startup state. When the splash screen leads to MainActivity, it launches that
 * screen too and reports its title.
 */
package com.sydalor;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydalor.activity.MainActivity;
import com.sydalor.activity.SplashActivity;
import com.sydalor.categoryId_1.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;

/**
 * The README's start command (not part of the test suite): SplashActivity launched as the
 * launcher would, against the stand-in server, first with no saved login, then with one.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("SydalorApp started: categoryId " + app().getCategoryId() + ", image loader "
				+ (ImageLoader.getInstance().isInited() ? "ready" : "not ready") + ", push registered with app id "
				+ MiPushClient.appId + ", Bugly initialised");
		System.out.println("No saved login: " + startFromLauncher());
		String customerId = loginNewUser();
		// Clearing the customer id in the app object leaves only the saved credentials, so the
		// second run shows what the splash screen does from a saved login alone.
		app().setCustomerId(null);
		System.out.println("Saved login (customer " + customerId + "): " + startFromLauncher());
	}

	private String startFromLauncher() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app(), SplashActivity.class.getName());
		launch(SplashActivity.class, launcher);
		Intent[] next = new Intent[1];
		// The one-slot array lets the lambda pass back the intent it took from the queue.
		waitFor(() -> (next[0] = nextStarted()) != null);
		String name = next[0].getComponent().getShortClassName();
		if (name.endsWith("MainActivity")) {
			Activity main = launch(MainActivity.class, next[0]);
			return "MainActivity, title \"" + ((TextView) main.findViewById(R.id.textView_homepage_title)).getText() + "\"";
		}
		// Any other target is reported by its simple class name.
		return name.substring(name.lastIndexOf('.') + 1);
	}
}
