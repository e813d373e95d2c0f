/*
 * Drives the account screens through Robolectric against the API server that AppTest starts for
 * each test. The tests cover launcher routing by saved id, verification-code requests and their
 * countdown, registration, log-in by phone or email, password reset, and the toasts shown when the
 * server is unreachable or sends an unreadable answer. Each test types into fields and clicks
 * buttons by view id. It then runs the main looper until toasts, preferences or the finishing
 * state show the outcome, and reads the server's store to see what was written. Local helpers
 * count toasts, tell server messages apart from the app's fixed texts, and compare the running
 * timer threads.
 */
package com.zalritor.xiaogu.common;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonPrimitive;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.activities.ChoiceActivity;
import com.zalritor.xiaogu.common.activities.ConfirmPasswordActivity;
import com.zalritor.xiaogu.common.activities.LauncherActivity;
import com.zalritor.xiaogu.common.activities.LoginActivity;
import com.zalritor.xiaogu.common.activities.MainActivity;
import com.zalritor.xiaogu.common.activities.RegisteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.Api;
import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, verification codes, registration, log-in and password reset, in each app. */
public class AccountJobsTest extends AppTest {

	@Test
	public void startOpensLoginForNewUserAndChoiceForSavedOne() {
		// With no saved id the launcher opens log-in. After id "7" is saved, a second launch opens
		// the choice screen, so the saved id is read on each start.
		assertStarted(start(LauncherActivity.class), LoginActivity.class);
		savePref("id", "7");
		assertStarted(start(LauncherActivity.class), ChoiceActivity.class);
	}

	@Test
	public void codeRequestCountsDownAndServerMakesCode() throws Exception {
		final RegisteActivity registe = start(RegisteActivity.class);
		click(registe, R.id.register_password_authCode_button);
		// An empty contact field is refused with a prompt before any request goes out.
		assertTrue(ShadowToast.showedToast("请先输入手机号或邮箱"));

		type(registe, R.id.et_register_phone, "13800000001");
		click(registe, R.id.register_password_authCode_button);
		// The label reads "60" right after the click, before the server has answered, so the
		// countdown starts at once.
		assertEquals("60", text(registe, R.id.register_password_authCode_button));
		waitForToast("信息发送成功");
		// The server keeps a code of four characters for this contact.
		assertEquals(4, server.store.code("13800000001").length());
	}

	@Test
	public void registerStoresAccountAndLogsIn() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// The register link starts the registration screen through an intent, which is captured
		// here and then used to open it.
		click(login, R.id.tv_login_register);
		Intent toRegiste = nextStarted(login);
		final RegisteActivity registe = start(RegisteActivity.class, toRegiste);
		type(registe, R.id.et_register_phone, "a@example.com");
		click(registe, R.id.register_password_authCode_button);
		waitForToast("信息发送成功");

		// Types a code that surely differs from the stored one: "1111" when the stored code is
		// "0000", otherwise "0000". The server refuses it.
		type(registe, R.id.register_password_authCode, "0000".equals(server.store.code("a@example.com")) ? "1111" : "0000");
		type(registe, R.id.et_register_pwd, "secret");
		click(registe, R.id.bt_register);
		// Two toasts by now: "code sent" and the server's refusal of the wrong code.
		waitForToastCount(2);
		assertServerMessage();
		// The refused registration left no user behind.
		assertTrue(server.store.users.isEmpty());

		// Records the timer threads running now, so the end of the test can check that the timer
		// started by registration is gone.
		final Set<Thread> timers = timerThreads();
		// From here on, the user-info call answers with code 201.
		server.route("home/get_info", c -> Api.fail("201", "busy"));
		type(registe, R.id.register_password_authCode, server.store.code("a@example.com"));
		click(registe, R.id.bt_register);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A successful registration finishes the screen and saves the email as a
				// preference.
				return registe.isFinishing() && "a@example.com".equals(pref("email"));
			}
		});
		User user = server.store.users.get(pref("id"));
		// The new user's genre follows the app's role: "2" in the teacher app, "1" otherwise.
		assertEquals(isTeacher() ? "2" : "1", user.genre);
		Intent result = shadowOf(registe).getResultIntent();
		assertEquals("登录成功", result.getStringExtra("login"));

		// Hands the result back to the log-in screen with request code 10. With "登录成功" in its
		// extras, log-in moves on to the main screen.
		shadowOf(login).receiveResult(toRegiste, 10, result);
		assertStarted(login, MainActivity.class);
		// the user-info request 3 s after registering answers 201; its timer's thread still ends
		waitFor(() -> timerThreads().equals(timers));
	}

	/**
	 * Collects the live threads whose names start with "Timer-", the name java.util.Timer gives
	 * its thread by default.
	 */
	private static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-")) {
				timers.add(thread);
			}
		}
		return timers;
	}

	@Test
	public void loginWithPhoneOrEmail() throws Exception {
		final User user = account("13800000002", "b@example.com", "pw1");
		LoginActivity login = start(LoginActivity.class);
		// An empty id and then an empty password each get their prompt, and no request is made.
		click(login, R.id.bt_login_login);
		assertTrue(ShadowToast.showedToast("请输入手机号或邮箱"));
		type(login, R.id.login_userid, "13800000002");
		click(login, R.id.bt_login_login);
		assertTrue(ShadowToast.showedToast("请输入密码登陆"));

		type(login, R.id.et_login_pwd, "wrong");
		click(login, R.id.bt_login_login);
		// The first message logged under tag "url" is the request address, and it must begin with
		// https.
		assertTrue(ShadowLog.getLogsForTag("url").get(0).msg.startsWith("https://"));
		// Three toasts by now: the two prompts and the server's answer to the wrong password.
		waitForToastCount(3);
		assertServerMessage();
		// A refused log-in keeps the screen open.
		assertFalse(login.isFinishing());

		type(login, R.id.et_login_pwd, "pw1");
		click(login, R.id.bt_login_login);
		assertLoggedIn(login, user);

		LoginActivity byEmail = start(LoginActivity.class);
		type(byEmail, R.id.login_userid, "b@example.com");
		type(byEmail, R.id.et_login_pwd, "pw1");
		click(byEmail, R.id.bt_login_login);
		assertLoggedIn(byEmail, user);
	}

	/**
	 * Waits until exactly count toasts have been shown since the last reset. If more than count
	 * appear, the counts never match and waitFor fails after its 10 s limit.
	 */
	private static void waitForToastCount(final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.shownToastCount() == count;
			}
		});
	}

	/** The last toast is the server's own message, not one of the app's fixed texts. */
	private static void assertServerMessage() {
		String msg = ShadowToast.getTextOfLatestToast();
		// An empty text, a text containing "失败", or a text starting with "请" counts as one of the
		// app's own texts. Anything else counts as the server's message.
		assertFalse(msg.isEmpty() || msg.contains("失败") || msg.startsWith("请"));
	}

	private void assertLoggedIn(final LoginActivity login, final User user) throws Exception {
		// Clears telnum first, so the wait below can only succeed once this log-in has written the
		// account's phone. That holds for the email log-in too.
		savePref("telnum", "");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Both log-ins are for the same account, so the saved phone is the account's
				// "13800000002" whichever field was typed.
				return login.isFinishing() && user.id.equals(pref("id")) && "13800000002".equals(pref("telnum"));
			}
		});
		assertStarted(login, MainActivity.class);
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		// This account has a phone and an empty email.
		final User user = account("13800000003", "", "old");
		final ConfirmPasswordActivity confirm = start(ConfirmPasswordActivity.class);
		type(confirm, R.id.et_confirm_phone, "13800000003");
		click(confirm, R.id.confirm_password_authCode_button);
		waitForToast("信息发送成功");
		type(confirm, R.id.confirm_password_authCode, server.store.code("13800000003"));
		type(confirm, R.id.et_confirm_pwd, "new");
		type(confirm, R.id.et_confirm_pwd2, "other");
		click(confirm, R.id.bt_confirm);
		// Mismatched passwords are caught on the screen before any reset request is sent.
		assertTrue(ShadowToast.showedToast("两次密码不一致"));

		type(confirm, R.id.et_confirm_pwd2, "new");
		click(confirm, R.id.bt_confirm);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return confirm.isFinishing();
			}
		});
		// The server keeps this same User object and changes it in place, so the reference taken
		// before the reset shows the new password.
		assertEquals("new", user.pwd);
	}

	@Test
	public void unreachableServerGivesNetworkToasts() throws Exception {
		// offline points the API address at port 1 on the local host, so every request fails to
		// connect.
		offline();
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_userid, "13800000004");
		type(login, R.id.et_login_pwd, "pw");
		click(login, R.id.bt_login_login);
		waitForToast("登录失败,请检查网络...");

		RegisteActivity registe = start(RegisteActivity.class);
		type(registe, R.id.et_register_phone, "13800000004");
		click(registe, R.id.register_password_authCode_button);
		waitForToast("信息发送失败");
		// After the send fails the button shows its normal label again rather than a count.
		assertEquals("获取验证码", text(registe, R.id.register_password_authCode_button));

		ConfirmPasswordActivity confirm = fillReset();
		click(confirm, R.id.bt_confirm);
		waitForToast("操作异常，请稍后重试");
	}

	/** A reset form filled in, with a code the server may not have sent. */
	private static ConfirmPasswordActivity fillReset() {
		ConfirmPasswordActivity confirm = start(ConfirmPasswordActivity.class);
		type(confirm, R.id.et_confirm_phone, "13800000004");
		type(confirm, R.id.confirm_password_authCode, "1234");
		type(confirm, R.id.et_confirm_pwd, "new");
		type(confirm, R.id.et_confirm_pwd2, "new");
		return confirm;
	}

	@Test
	public void unreadableAnswersGiveToasts() throws Exception {
		// The registration call now answers with a bare JSON string instead of an object.
		server.route("login/user_reg", c -> new JsonPrimitive("busy"));
		RegisteActivity registe = start(RegisteActivity.class);
		type(registe, R.id.et_register_phone, "13800000004");
		type(registe, R.id.register_password_authCode, "1234");
		type(registe, R.id.et_register_pwd, "secret");
		click(registe, R.id.bt_register);
		waitForToast("操作异常，请稍后重试");

		// Clears the shown toasts so the wait below can only match the reset screen's own toast.
		ShadowToast.reset();
		server.route("login/forget_pwd", c -> new JsonPrimitive("busy"));
		click(fillReset(), R.id.bt_confirm);
		waitForToast("操作异常，请稍后重试");
	}

	@Test
	public void leavingDuringCountdownStopsIt() throws Exception {
		// Uses a controller instead of start, so the test can pause, stop and destroy the activity
		// itself.
		ActivityController<RegisteActivity> registe = Robolectric.buildActivity(RegisteActivity.class).setup();
		type(registe.get(), R.id.et_register_phone, "13800000001");
		click(registe.get(), R.id.register_password_authCode_button);
		waitForToast("信息发送成功");
		registe.pause().stop().destroy();
		// Two seconds of main-looper time pass after destroy, yet the label still reads "60", so
		// no countdown tick ran after the screen was left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("60", text(registe.get(), R.id.register_password_authCode_button));

		ShadowToast.reset();
		ActivityController<ConfirmPasswordActivity> confirm = Robolectric.buildActivity(ConfirmPasswordActivity.class).setup();
		type(confirm.get(), R.id.et_confirm_phone, "13800000001");
		click(confirm.get(), R.id.confirm_password_authCode_button);
		waitForToast("信息发送成功");
		confirm.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The reset screen's countdown is checked the same way as registration's.
		assertEquals("60", text(confirm.get(), R.id.confirm_password_authCode_button));
	}
}
