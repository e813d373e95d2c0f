package com.zalritor.xiaogu.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zalritor.xiaogu.common.http.HttpConfig;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.TokenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.ApiServer;
import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh stand-in API server for each test, the app pointed at it
 * through the xiaogu.api setting, and helpers to wait for answers and read screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0);
		online();
		schoolsBuyCourses();
	}

	/**
	 * The stand-in's data sells no course to any school, so the app's purchase checks refuse; the
	 * tests buy them here: book 1 for all three schools, book 2 for two of them, book 3 for 示例大学.
	 */
	private void schoolsBuyCourses() {
		String[][] buyers = {{"示例大学", "第二示例大学", "第三示例大学"}, {"示例大学", "第二示例大学"}, {"示例大学"}};
		JsonArray books = server.store.data.getAsJsonArray("books");
		for (int i = 0; i < buyers.length; i++) {
			JsonArray schools = new JsonArray();
			for (String school : buyers[i]) {
				schools.add(school);
			}
			books.get(i).getAsJsonObject().add("universities", schools);
		}
	}

	@After
	public void stopServer() {
		System.clearProperty(HttpConfig.API_ADDRESS);
		server.stop();
	}

	/** No network: every request goes to a closed port. */
	protected static void offline() {
		System.setProperty(HttpConfig.API_ADDRESS, "http://127.0.0.1:1");
	}

	protected void online() {
		System.setProperty(HttpConfig.API_ADDRESS, server.base());
	}

	protected static boolean isTeacher() {
		return MyApplication.getInstance().isTeacher();
	}

	/** Runs the main looper until the condition holds (answers arrive from background threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until a toast with this text has been shown. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The activity that this one started last. */
	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void assertStarted(Activity activity, Class<?> type) {
		Intent next = nextStarted(activity);
		if (next == null) {
			fail("no activity started, expected " + type.getSimpleName());
		}
		assertEquals(type.getName(), next.getComponent().getClassName());
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String pref(String key) {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
	}

	protected static void savePref(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	/** An account on the stand-in server of this app's role, as registration would make it. */
	protected User account(String phone, String email, String pwd) {
		User user = new User();
		user.id = server.store.newId();
		user.genre = isTeacher() ? "2" : "1";
		user.telnum = phone;
		user.email = email;
		user.pwd = pwd;
		server.store.users.put(user.id, user);
		return user;
	}

	/**
	 * Posts form fields (name, value, name, value, ...) to the stand-in server as the app would,
	 * for setting up what another user did; returns the answer's "data" as JSON text.
	 */
	protected String post(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder("api_token=" + TokenUtils.getToken(path.replace("/", "")));
		for (int i = 0; i < fields.length; i += 2) {
			body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(server.base() + "/index.php/" + path).openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
		Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
		String answer = in.hasNext() ? in.next() : "";
		assertEquals(answer, "200", GsonUtils.getStr(answer, "code"));
		return GsonUtils.getStr(answer, "data");
	}

	/** Saves the user's profile as a log-in does, so screens open as that user. */
	protected void logIn(User user) {
		savePref("id", user.id);
		savePref("name", user.name);
		savePref("telnum", user.telnum);
		savePref("email", user.email);
		savePref("university", user.university);
	}
}
