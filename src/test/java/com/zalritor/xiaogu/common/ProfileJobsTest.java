/*
 * Robolectric tests of the profile side of the app: settings, account safety with phone and email
 * binding, password change, avatar upload, profile fields, failed requests, feedback and the
 * message centre. The tests control the server through server.store and server.route. Each test
 * logs an account in, starts a screen, taps views, then checks toasts, saved preferences and the
 * user record in the store. startNext follows the intent a screen last started, so a flow moves on
 * screen by screen with its extras intact. Server answers come after the tap, so checks wait on a
 * new toast or a changed value instead of asserting at once.
 */
package com.zalritor.xiaogu.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.activities.AccountSafeActivity;
import com.zalritor.xiaogu.common.activities.AddInfoActivity;
import com.zalritor.xiaogu.common.activities.AlterPasswordActivity;
import com.zalritor.xiaogu.common.activities.ArticleDetailActivity;
import com.zalritor.xiaogu.common.activities.AtricalMessageActivity;
import com.zalritor.xiaogu.common.activities.AttifcationActivity;
import com.zalritor.xiaogu.common.activities.BindEmailActivity;
import com.zalritor.xiaogu.common.activities.BindPhoneActivity;
import com.zalritor.xiaogu.common.activities.ChoiceInfoActivity;
import com.zalritor.xiaogu.common.activities.FeedbackActivity;
import com.zalritor.xiaogu.common.activities.LoginActivity;
import com.zalritor.xiaogu.common.activities.MainActivity;
import com.zalritor.xiaogu.common.activities.MyInfoActivity;
import com.zalritor.xiaogu.common.activities.NoticeDetialActivity;
import com.zalritor.xiaogu.common.activities.PreviewDetialActivity;
import com.zalritor.xiaogu.common.activities.PreviewListActivity;
import com.zalritor.xiaogu.common.activities.SelfInfoActivity;
import com.zalritor.xiaogu.common.activities.SettingActivity;
import com.zalritor.xiaogu.common.activities.WebViewShowInfoActivity;
import com.zalritor.xiaogu.common.part.Part_fragmentS_info;
import com.zalritor.xiaogu.common.part.Part_fragmentT_info;
import com.zalritor.xiaogu.common.utils.SPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import stubserver.Api;
import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, account safety, profile editing, feedback and the message centre, in each app. */
public class ProfileJobsTest extends AppTest {

	@Test
	public void settingsOpensScreensSetsSwitchesAndClearsCache() throws Exception {
		// A string of 3 × 1024 zero chars is 3072 bytes in UTF-8, which the settings screen
		// reports as "3K"; tapping the cache row must delete the file and show "0K".
		File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cached");
		write(cached, new String(new char[3 * 1024]));
		SettingActivity setting = start(SettingActivity.class);
		assertEquals("3K", text(setting, R.id.tv_setting_cache));
		click(setting, R.id.rl_setting_cache);
		assertFalse(cached.exists());
		assertEquals("0K", text(setting, R.id.tv_setting_cache));

		// One tap turns no-wifi playback on, and the flag must land both in MyApplication's static
		// field and in the saved preference.
		click(setting, R.id.cb_setting_play);
		assertTrue(MyApplication.isNoWifiPlay && SPreference.getBoolean(setting, "isNoWifiPlay"));
		// Two taps turn no-wifi download on and then off again, so the check proves the off state
		// is written to both places, not only the on state.
		click(setting, R.id.cb_setting_download);
		click(setting, R.id.cb_setting_download);
		assertFalse(MyApplication.isNoWifiDownload || SPreference.getBoolean(setting, "isNoWifiDownload"));

		// Each row must open its own screen, checked right after each tap.
		click(setting, R.id.rl_setting_selfinfo);
		assertStarted(setting, SelfInfoActivity.class);
		click(setting, R.id.rl_setting_account);
		assertStarted(setting, AccountSafeActivity.class);
		click(setting, R.id.rl_setting_feedback);
		assertStarted(setting, FeedbackActivity.class);
		click(setting, R.id.rl_setting_about);
		assertStarted(setting, WebViewShowInfoActivity.class);
	}

	@Test
	public void accountSafetyShowsBoundPhoneAndUnboundEmail() {
		// A phone number but an empty email, so one row shows the bound state and the other the
		// unbound one.
		logIn(account("13800000001", "", "pw"));
		AccountSafeActivity safe = start(AccountSafeActivity.class);
		assertEquals("13800000001", text(safe, R.id.tv_account_phoneNumber));
		// The button label depends on whether that account is bound: the change label for the
		// phone here, the bind label for the email below.
		assertEquals("更改", text(safe, R.id.bt_phone_enter));
		assertEquals("未绑定", text(safe, R.id.tv_account_emailNumber));
		assertEquals("绑定", text(safe, R.id.bt_email_enter));
	}

	@Test
	public void bindThenChangePhoneAndEmail() throws Exception {
		// Neither phone nor email is set, so each goes through a first bind and then a change.
		User user = account("", "", "pw");
		logIn(user);
		bindThenChange(R.id.bt_phone_enter, "13800000001", "13800000002");
		bindThenChange(R.id.bt_email_enter, "a@example.com", "b@example.com");
		// The first request logged under the url tag must go over https.
		assertTrue(ShadowLog.getLogsForTag("url").get(0).msg.startsWith("https://"));
		// Both changes reach the user record in the server's store.
		assertEquals("13800000002", user.telnum);
		assertEquals("b@example.com", user.email);
		// A fresh safety screen must read the new email back.
		AccountSafeActivity safe = start(AccountSafeActivity.class);
		assertEquals("b@example.com", text(safe, R.id.tv_account_emailNumber));
	}

	/** Binds the first account from the account safety screen, then changes it to the second. */
	private void bindThenChange(int button, String first, String second) throws Exception {
		// The button tapped decides which bind screen opens, and startNext follows whichever one
		// it is.
		AccountSafeActivity safe = start(AccountSafeActivity.class);
		click(safe, button);
		// A first bind needs the number, a code sent to it and read from the server's store, then
		// a commit that closes the screen.
		Activity bind = startNext(safe);
		type(bind, R.id.et_binding_number1, first);
		sendCode(bind, R.id.bt_binding_authCode_button1, first);
		commit(bind);

		// A new safety screen is started so the row can be read after the bind; the row checked is
		// the one that matches the button.
		safe = start(AccountSafeActivity.class);
		assertEquals(first, text(safe, button == R.id.bt_phone_enter ? R.id.tv_account_phoneNumber : R.id.tv_account_emailNumber));
		click(safe, button);
		Activity change = startNext(safe);
		// In change mode the first field arrives filled with the bound value, and a code is needed
		// for the old account as well as for the new one.
		assertEquals(first, text(change, R.id.et_binding_number1));
		sendCode(change, R.id.bt_binding_authCode_button1, first);
		type(change, R.id.et_binding_number2, second);
		sendCode(change, R.id.bt_binding_authCode_button2, second);
		// Sending a code locks only that button: after the second send, button 2 is locked and
		// button 1 is clickable again, and resending to the first account reverses this, so the
		// last button used is the locked one.
		assertFalse(change.findViewById(R.id.bt_binding_authCode_button2).isClickable());
		assertTrue(change.findViewById(R.id.bt_binding_authCode_button1).isClickable());
		// This resend also types over the first code with the code the store now holds for that
		// account.
		sendCode(change, R.id.bt_binding_authCode_button1, first);
		assertFalse(change.findViewById(R.id.bt_binding_authCode_button1).isClickable());
		assertTrue(change.findViewById(R.id.bt_binding_authCode_button2).isClickable());
		commit(change);
		// After the commit the saved preference holds the second value, under telnum for the phone
		// and email for the email.
		assertEquals(second, pref(button == R.id.bt_phone_enter ? "telnum" : "email"));
	}

	private void sendCode(Activity bind, int button, String account) throws Exception {
		// The toast count is read before the tap, so the wait ends only on a toast this tap caused
		// and not on one left from an earlier step.
		int toasts = ShadowToast.shownToastCount();
		click(bind, button);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("信息发送成功", ShadowToast.getTextOfLatestToast());
		// The code comes from the server's store for that account and goes into the code field
		// paired with the button: field 1 for button 1, field 2 otherwise.
		type(bind, button == R.id.bt_binding_authCode_button1 ? R.id.et_binding_authCode1 : R.id.et_binding_authCode2,
				server.store.code(account));
	}

	private static void commit(Activity bind) throws Exception {
		click(bind, R.id.btn_binding_commit);
		// The bind screen is expected to close once the commit is accepted, so waiting on
		// isFinishing also waits for the server's answer.
		waitFor(bind::isFinishing);
	}

	@Test
	public void bindingChecksFieldsAndCode() throws Exception {
		logIn(account("13800000001", "", "pw"));
		// bind "false" with an empty number puts the email screen in first-bind mode.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindEmailActivity.class);
		BindPhoneActivity bind = start(BindEmailActivity.class, intent.putExtra("bind", "false").putExtra("number", ""));
		// With no address typed, asking for a code is refused with a toast that is checked at
		// once, without waiting.
		click(bind, R.id.bt_binding_authCode_button1);
		assertTrue(ShadowToast.showedToast("输入信息不完整"));
		type(bind, R.id.et_binding_number1, "a@example.com");
		// An address without a code is refused on commit as well.
		click(bind, R.id.btn_binding_commit);
		assertTrue(ShadowToast.showedToast("信息填写不完整"));
		sendCode(bind, R.id.bt_binding_authCode_button1, "a@example.com");
		// The wrong code is whichever of "0000" or "1111" differs from the real one, so it is
		// wrong whatever code the store made.
		type(bind, R.id.et_binding_authCode1, "0000".equals(server.store.code("a@example.com")) ? "1111" : "0000");
		click(bind, R.id.btn_binding_commit);
		waitForToast("验证码错误或已过期");
		// The refused bind leaves the saved email empty.
		assertEquals("", pref("email"));

		// Change mode of the phone screen with only the first code typed: the commit must raise
		// exactly one toast as soon as it is tapped, since the second number and code are missing.
		BindPhoneActivity change = start(BindPhoneActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				BindPhoneActivity.class).putExtra("bind", "true").putExtra("number", "13800000001"));
		type(change, R.id.et_binding_authCode1, "1234");
		int toasts = ShadowToast.shownToastCount();
		click(change, R.id.btn_binding_commit);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingBindingStopsTheCountdown() throws Exception {
		logIn(account("", "", "pw"));
		// Built through a controller so the test can take the screen through pause, stop and
		// destroy itself.
		ActivityController<BindPhoneActivity> bind = Robolectric.buildActivity(BindPhoneActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class).putExtra("bind", "false")).setup();
		type(bind.get(), R.id.et_binding_number1, "13800000001");
		sendCode(bind.get(), R.id.bt_binding_authCode_button1, "13800000001");
		// Once the code is sent the button counts down; after the screen is destroyed, advancing
		// the main looper by 2 s must leave the label at "60" because the countdown no longer
		// ticks.
		bind.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("60", text(bind.get(), R.id.bt_binding_authCode_button1));
	}

	@Test
	public void changePasswordLogsOutAndNewPasswordLogsIn() throws Exception {
		User user = account("13800000001", "", "old");
		logIn(user);
		AccountSafeActivity safe = start(AccountSafeActivity.class);
		click(safe, R.id.bt_password_enter);
		AlterPasswordActivity alter = startNext(safe);
		// Two new passwords that differ are refused at the tap, checked without waiting.
		type(alter, R.id.et_nowPay_pwd, "old");
		type(alter, R.id.et_newPay_pwd, "new");
		type(alter, R.id.et_newPay_pwd2, "neu");
		click(alter, R.id.bt_newPay_ok);
		assertTrue(ShadowToast.showedToast("两次密码输入不一致"));
		// A wrong current password with matching new ones does go to the server, over https, and
		// the server's refusal comes back as a toast.
		type(alter, R.id.et_nowPay_pwd, "wrong");
		type(alter, R.id.et_newPay_pwd2, "new");
		click(alter, R.id.bt_newPay_ok);
		assertTrue(ShadowLog.getLogsForTag("url").get(0).msg.startsWith("https://"));
		waitForToast("原密码错误");

		// With the right current password the change succeeds and logs the user out: both screens
		// finish, the saved id is emptied, and login starts with FLAG_ACTIVITY_CLEAR_TASK so no
		// earlier screen stays in the task.
		type(alter, R.id.et_nowPay_pwd, "old");
		click(alter, R.id.bt_newPay_ok);
		waitForToast("修改密码成功,请重新登录验证身份");
		assertTrue(alter.isFinishing() && safe.isFinishing());
		assertEquals("", pref("id"));
		Intent toLogin = nextStarted(alter);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		// The login screen is started from that same intent, and the new password must log in: the
		// screen finishes, the id preference becomes the user's id and the main screen opens.
		LoginActivity login = start(LoginActivity.class, toLogin);
		type(login, R.id.login_userid, "13800000001");
		type(login, R.id.et_login_pwd, "new");
		click(login, R.id.bt_login_login);
		waitFor(() -> login.isFinishing() && user.id.equals(pref("id")));
		assertStarted(login, MainActivity.class);
	}

	@Test
	public void avatarFromCameraAndGalleryIsCroppedAndUploaded() throws Exception {
		User user = account("13800000001", "", "pw");
		logIn(user);
		SelfInfoActivity self = start(SelfInfoActivity.class);
		// The camera is asked to write into a content uri of the app; the test acts as the camera
		// by writing into the file behind that uri before handing back RESULT_OK.
		IntentForResult camera = choosePhoto(self, R.id.btn_take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		write(shared(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), "photo");
		shadowOf(self).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// A good camera result starts a crop on that same uri; the test writes the cropped bytes
		// into the same file, and these are what must be uploaded.
		IntentForResult crop = shadowOf(self).getNextStartedActivityForResult();
		assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
		write(shared(crop.intent.getData()), "cropped photo");
		shadowOf(self).receiveResult(crop.intent, Activity.RESULT_OK, null);
		waitForToast("修改成功");
		// The saved head image url must match the user record, and reading it must give back
		// "cropped photo", not "photo".
		assertEquals(user.headImgUrl, pref("headImgUrl"));
		assertEquals("cropped photo", new Scanner(new URL(user.headImgUrl).openStream()).nextLine());

		// The gallery result hands back a file uri in its data, and here no crop result is given;
		// the wait ends once the saved url differs from the one before.
		IntentForResult gallery = choosePhoto(self, R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		write(picked, "picked photo");
		String before = user.headImgUrl;
		shadowOf(self).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor(() -> !before.equals(pref("headImgUrl")));
		assertEquals("picked photo", new Scanner(new URL(user.headImgUrl).openStream()).nextLine());
	}

	private static IntentForResult choosePhoto(SelfInfoActivity self, int button) {
		// The head row opens a popup window with both choices; the button is tapped inside that
		// popup, and the intent then started for a result is returned for the test to answer.
		click(self, R.id.rlHead);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		return shadowOf(self).getNextStartedActivityForResult();
	}

	@Test
	public void profileFieldsAreSavedAndShownInHeader() throws Exception {
		User user = account("13800000001", "", "pw");
		logIn(user);
		SelfInfoActivity self = start(SelfInfoActivity.class);
		// Choices are made in dialogs and free text through AddInfoActivity, and each must reach
		// the user record in the store.
		click(self, R.id.rlSex);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sex_famale).performClick();
		waitFor(() -> "女".equals(text(self, R.id.tvSexHint)));
		click(self, R.id.rlUniversity);
		ListView schools = ShadowDialog.getLatestDialog().findViewById(R.id.lv_class_content);
		// The university list fills from the server, so the wait is for its 3 entries before the
		// second one is picked.
		waitFor(() -> schools.getAdapter().getCount() == 3);
		schools.performItemClick(null, 1, 1);
		waitFor(() -> "第二示例大学".equals(text(self, R.id.tvUniversityHint)));
		edit(self, R.id.rlName, "王明");
		edit(self, R.id.rlCollege, "文学院");
		assertEquals("女", user.sex);
		assertEquals("第二示例大学", user.university);
		assertEquals("文学院", user.institute);

		View header;
		// Only the student branch sets degree, major and student number; in both branches the
		// header built with null data must show the saved name, school and college.
		if (isTeacher()) {
			Part_fragmentT_info part = new Part_fragmentT_info(self);
			part.setData(null);
			header = part.getView();
		} else {
			click(self, R.id.rlDegree);
			TextView bachelor = ShadowDialog.getLatestDialog().findViewById(R.id.tv_degree_bachler);
			bachelor.performClick();
			// The wait ends when the tapped label, the user record and the saved preference all
			// hold the same degree.
			waitFor(() -> bachelor.getText().toString().equals(user.degree) && user.degree.equals(pref("degree")));
			edit(self, R.id.rlMajor, "中文");
			// The student number field must be numeric: its input type, masked with
			// TYPE_MASK_CLASS, is TYPE_CLASS_NUMBER.
			EditText number = edit(self, R.id.rlStuNum, "2024001").findViewById(R.id.et_addinfo_contnt);
			assertEquals(InputType.TYPE_CLASS_NUMBER, number.getInputType() & InputType.TYPE_MASK_CLASS);
			assertEquals("2024001", user.userNo);
			Part_fragmentS_info part = new Part_fragmentS_info(self);
			part.setData(null);
			header = part.getView();
			assertEquals("中文", ((TextView) header.findViewById(R.id.tv_headself_major)).getText().toString());
		}
		assertEquals("王明", ((TextView) header.findViewById(R.id.tv_headself_name)).getText().toString());
		assertEquals("第二示例大学", ((TextView) header.findViewById(R.id.tv_headself_school)).getText().toString());
		assertEquals("文学院", ((TextView) header.findViewById(R.id.tv_headself_college)).getText().toString());
	}

	/** Opens AddInfoActivity from the profile row, enters the value and saves it. */
	private static AddInfoActivity edit(SelfInfoActivity self, int row, String value) throws Exception {
		click(self, row);
		AddInfoActivity add = startNext(self);
		// The save row is not clickable while the field is still empty.
		assertFalse(add.findViewById(R.id.rl_addinfo_subsim).isClickable());
		type(add, R.id.et_addinfo_contnt, value);
		click(add, R.id.rl_addinfo_subsim);
		// The editor is returned after it closes so the caller can still read its field, as the
		// student number check does.
		waitFor(add::isFinishing);
		return add;
	}

	@Test
	public void failedProfileRequestsGiveToasts() throws Exception {
		logIn(account("13800000001", "", "pw"));
		// With the university list throwing, just opening the profile screen must raise the
		// network toast.
		server.route("user/alluniversity", c -> {
			throw new Exception("down");
		});
		SelfInfoActivity self = start(SelfInfoActivity.class);
		waitForToast("连接网络失败，请检查网络...");
		click(self, R.id.rlName);
		AddInfoActivity add = startNext(self);
		type(add, R.id.et_addinfo_contnt, "王明");
		// Three failing answers to a save: an error with a message shows that message, a bare
		// string gives the generic error toast, and a thrown exception gives the network toast.
		server.route("user/wsui", c -> Api.fail("201", "busy"));
		clickForToast(add, R.id.rl_addinfo_subsim, "busy");
		server.route("user/wsui", c -> new JsonPrimitive("busy"));
		clickForToast(add, R.id.rl_addinfo_subsim, "操作异常，请稍后重试");
		server.route("user/wsui", c -> {
			throw new Exception("down");
		});
		clickForToast(add, R.id.rl_addinfo_subsim, "连接网络失败，请检查网络...");
		// None of these failures closes the editor or saves the name.
		assertFalse(add.isFinishing());
		assertEquals("", pref("name"));
		click(self, R.id.rlSex);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sex_famale).performClick();
		// Five toasts in all: the start-up list failure, the three failed saves, and this sex
		// save, which fails too because the save route still throws.
		waitFor(() -> ShadowToast.shownToastCount() == 5);
		assertEquals("连接网络失败，请检查网络...", ShadowToast.getTextOfLatestToast());

		// The choice screen in university mode loads the list on start and fails in the same way,
		// the sixth toast.
		ChoiceInfoActivity choice = start(ChoiceInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ChoiceInfoActivity.class).putExtra("type", "university").putExtra("university", "示例大学"));
		waitFor(() -> ShadowToast.shownToastCount() == 6);
		assertEquals("连接网络失败，请检查网络...", ShadowToast.getTextOfLatestToast());
		// With the list answering a bare string, tapping the content field reloads it and gives
		// the generic error; saving first hits the throwing route, then the error route's message,
		// and the screen stays open.
		server.route("user/alluniversity", c -> new JsonPrimitive("busy"));
		clickForToast(choice, R.id.tv_choiceinfo_contnt, "操作异常，请稍后重试");
		clickForToast(choice, R.id.rl_choiceinfo_subsim, "连接网络失败，请检查网络...");
		server.route("user/wsui", c -> Api.fail("201", "busy"));
		clickForToast(choice, R.id.rl_choiceinfo_subsim, "busy");
		assertFalse(choice.isFinishing());
	}

	private static void clickForToast(Activity activity, int id, String toast) throws Exception {
		// Same pattern as sendCode: only a toast newer than the count taken before the tap ends
		// the wait.
		int toasts = ShadowToast.shownToastCount();
		click(activity, id);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackIsSentOnlyWithText() throws Exception {
		logIn(account("13800000001", "", "pw"));
		FeedbackActivity feedback = start(FeedbackActivity.class);
		// Text made only of blanks is ignored: even after half a second of looper time, no toast
		// has been shown.
		type(feedback, R.id.et_feedback, "  ");
		click(feedback, R.id.rl_feedback_subsim);
		settle();
		assertEquals(0, ShadowToast.shownToastCount());
		// Real text is sent, answered with a thank-you toast, and closes the screen.
		type(feedback, R.id.et_feedback, "希望增加夜间模式");
		click(feedback, R.id.rl_feedback_subsim);
		waitForToast("您的反馈已成功提交,感谢您的宝贵建议~");
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void messageCentreListsMessagesNoticesAndPreviews() throws Exception {
		User me = account("13800000001", "", "pw");
		// The other user takes the opposite role, genre "1" in the teacher app and "2" otherwise,
		// so one posts as teacher and the other joins as student whichever app runs.
		User other = other(isTeacher() ? "1" : "2");
		User teacher = isTeacher() ? me : other;
		User student = isTeacher() ? other : me;
		teacher.name = "王老师";
		// The posts are made before logIn, so the message centre must show them on its first load.
		String classId = teacherPosts(teacher, student);
		logIn(me);

		MyInfoActivity info = start(MyInfoActivity.class);
		// The centre must show the notice and preview text along with the system and activity
		// message lines the store already holds.
		waitFor(() -> "明天带课本".equals(text(info, R.id.tv_message_content3))
				&& "预习第一章".equals(text(info, R.id.tv_message_content4))
				&& "系统将于本周六 02:00 至 04:00 进行维护，期间可能无法访问。".equals(text(info, R.id.tv_message_content))
				&& "连续七天观看课程视频，参加学习打卡挑战。".equals(text(info, R.id.tv_message_content2)));

		// The system and activity lists are read at item 1, built fresh from each adapter.
		click(info, R.id.rl_message_system);
		ListView system = startNext(info).findViewById(R.id.ll_choicechapter_chapter);
		assertEquals("欢迎使用", itemText(system, 1, R.id.tv_message_title));
		click(info, R.id.rl_message_action);
		Activity action = startNext(info);
		assertTrue(action instanceof AtricalMessageActivity);
		assertEquals("读书月活动", itemText((ListView) action.findViewById(R.id.ll_choicechapter_chapter), 1, R.id.tv_message_title));

		click(info, R.id.rl_message_mynotice);
		// Only the one notice is listed, and its detail names the class by 班级 followed by the
		// class id.
		AttifcationActivity notices = startNext(info);
		ListView noticeList = notices.findViewById(R.id.ll_choicechapter_chapter);
		assertEquals(1, noticeList.getAdapter().getCount());
		noticeList.performItemClick(null, 0, 0);
		NoticeDetialActivity notice = startNext(notices);
		assertEquals("班级" + classId, text(notice, R.id.tv_att_class));
		assertEquals("发布通知:  明天带课本", text(notice, R.id.tv_att_content));

		click(info, R.id.rl_message_mypreview);
		// The preview row shows the teacher's name followed by a space.
		PreviewListActivity previews = startNext(info);
		ListView previewList = previews.findViewById(R.id.ll_choicechapter_chapter);
		assertEquals("王老师 ", itemText(previewList, 0, R.id.tv_detial_name));
		previewList.performItemClick(null, 0, 0);
		PreviewDetialActivity preview = startNext(previews);
		ListView articles = preview.findViewById(R.id.ll_choicechapter_chapter);
		// The preview detail loads from the server: 3 rows, the preview text at row 0, and tapping
		// row 2 opens article 8, the second id in articleInfo.
		waitFor(() -> articles.getAdapter() != null && articles.getAdapter().getCount() == 3);
		assertEquals("先读这两篇", itemText(articles, 0, R.id.tv_detial_content));
		articles.performItemClick(null, 2, 2);
		Intent article = nextStarted(preview);
		assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("8", article.getStringExtra("article_id"));
	}

	/** A class of book 1 that the student joined, with a notice and a preview of two articles; returns its id. */
	private String teacherPosts(User teacher, User student) throws Exception {
		// The teacher is new here, so the first class in its course listing is this one, and the
		// check code is read from there.
		String classId = post("classes/inserts", "teacherId", teacher.id, "address", "A101", "time", "周一 08:00",
				"school", "", "bookId", "1");
		JsonArray classes = JsonParser.parseString(post("classes/course", "studentId", teacher.id, "type", "1")).getAsJsonArray();
		post("classes/studentaddclass", "classId", classId, "userId", student.id,
				"checkcode", classes.get(0).getAsJsonObject().get("checkcode").getAsString());
		post("classes/release_notice", "classId", classId, "userId", teacher.id, "noticeContent", "明天带课本");
		// articleInfo is sent as a JSON array string of article ids.
		post("preview/addpreview", "userId", teacher.id, "classId", classId, "previewTitle", "预习第一章",
				"previewContent", "先读这两篇", "articleInfo", "[\"7\",\"8\"]");
		return classId;
	}

	/** A user of the other app or of this one, who is not logged in here. */
	private User other(String genre) {
		User user = new User();
		// A fresh id from the store, put straight into its users with no phone, email or login.
		user.id = server.store.newId();
		user.genre = genre;
		server.store.users.put(user.id, user);
		return user;
	}

	@Test
	public void emptyMessageListsGiveToasts() throws Exception {
		// The store's messages become an empty array, and the class, notice and preview belong to
		// two other users, so this account has nothing in any of the four lists.
		server.store.data.add("messages", new JsonArray());
		teacherPosts(other("2"), other("1"));
		logIn(account("13800000001", "", "pw"));
		MyInfoActivity info = start(MyInfoActivity.class);
		// settle lets the start-up loads answer before the taps, so each tap finds its list empty
		// and its toast is checked without waiting.
		settle();
		int[] rows = { R.id.rl_message_system, R.id.rl_message_action, R.id.rl_message_mynotice, R.id.rl_message_mypreview };
		String[] toasts = { "暂无系统消息", "暂无活动广播", "暂无通知", "暂无发布预习" };
		for (int i = 0; i < rows.length; i++) {
			click(info, rows[i]);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// None of the four rows opened a screen.
		assertEquals(null, nextStarted(info));
	}

	// ---- helpers ----

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T startNext(Activity from) throws Exception {
		// Starting the screen with the very intent that named it keeps that intent's extras; T is
		// taken from the caller's variable, so a screen of another type fails there with
		// ClassCastException.
		Intent intent = nextStarted(from);
		return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	private static String itemText(ListView list, int position, int id) {
		// The adapter builds the row with no view to reuse, so it can be read whether or not the
		// list has laid it out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static void write(File file, String content) throws Exception {
		// Overwrites the file with the text's UTF-8 bytes.
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
	}

	/** The file behind a content uri of the app's FileProvider, which the camera or crop app writes through it. */
	private static File shared(Object uri) {
		assertEquals("content", ((Uri) uri).getScheme());
		// A first path segment of "crop" means the external cache dir and any other segment the
		// internal one; both use a cropper folder and the uri's last segment, so …/crop/a.jpg maps
		// to cropper/a.jpg in the external cache dir.
		boolean external = "crop".equals(((Uri) uri).getPathSegments().get(0));
		Context app = RuntimeEnvironment.getApplication();
		return new File(new File(external ? app.getExternalCacheDir() : app.getCacheDir(), "cropper"), ((Uri) uri).getLastPathSegment());
	}

	/** Runs the main looper for half a second, for answers that leave the screen as it was. */
	private static void settle() throws Exception {
		// The condition turns true only once 500 ms have passed, so waitFor keeps going that long
		// whatever the screen does.
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}
}
