/*
 * Drives the teacher app's class screens under Robolectric against a local server reached through
 * post(), checking both what each screen shows and what the server holds afterwards. Helpers
 * create the teacher account, a class and joined students directly on the server; each test then
 * opens a screen with an intent built the way the app builds it, taps views, and polls with
 * waitFor until asynchronous answers are drawn. Started activities are not launched by
 * Robolectric, so a test starts each child screen itself from the recorded intent and hands its
 * result back with receiveResult. The shared state is the logged-in teacher plus an account
 * counter, and logInTeacher must run before newClass, card or student, which all read the
 * teacher's id.
 */
package com.zalritor.xiaogu.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.zalritor.xiaogu.common.AppTest;
import com.zalritor.xiaogu.common.activities.MainActivity;
import com.zalritor.xiaogu.common.activities.MyQuestionActivity;
import com.zalritor.xiaogu.common.activities.NoticeDetialActivity;
import com.zalritor.xiaogu.common.activities.PreviewDetialActivity;
import com.zalritor.xiaogu.common.activities.QuestionDetialActivity;
import com.zalritor.xiaogu.common.bean.ClassInfo;
import com.zalritor.xiaogu.common.bean.MyNotice;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.teacher.activities.AddClassT2Activity;
import com.zalritor.xiaogu.teacher.activities.AddClassTActivity;
import com.zalritor.xiaogu.teacher.activities.AddClassTimeActivity;
import com.zalritor.xiaogu.teacher.activities.ChoicePreviewActivity;
import com.zalritor.xiaogu.teacher.activities.ChoicePreviewInnerActivity;
import com.zalritor.xiaogu.teacher.activities.ClassDetialActivity;
import com.zalritor.xiaogu.teacher.activities.SeeCheckinNumActivity;
import com.zalritor.xiaogu.teacher.activities.SendCheckinActivity;
import com.zalritor.xiaogu.teacher.activities.SendNoticeActivity;
import com.zalritor.xiaogu.teacher.activities.SendQuestionActivity;
import com.zalritor.xiaogu.teacher.activities.StudentListActivity;
import com.zalritor.xiaogu.teacher.activities.StudyTimeForTActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import stubserver.Api;
import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The teacher's classes in the teacher app: cards, create, edit, delete, the feed, students, check-ins, questions,
 * notices, previews and the teacher's own questions and answers. Students act through the stand-in server.
 */
@Config(qualifiers = "h1600dp")
public class TeacherClassJobsTest extends AppTest {
	/**
	 * Set by logInTeacher; newClass, card and student read its id, so calling them before login
	 * fails on a null teacher.
	 */
	private User teacher;
	/**
	 * Appended to a phone prefix and bumped for every account, teachers and students alike, so no
	 * two accounts in a test share a number: the teacher gets "1390000000", then the first student
	 * "1380000001". JUnit makes a fresh instance per test, so the count restarts each time.
	 */
	private int accounts;

	/**
	 * The university is stored on the account before logIn, so screens that read it after login
	 * see this value.
	 */
	private void logInTeacher(String university) {
		teacher = account("139000000" + accounts++, "", "pw");
		teacher.name = "王老师";
		teacher.university = university;
		logIn(teacher);
	}

	/** A class of book 1 made on the server as AddClassTActivity makes one; returns its classId. */
	private String newClass() throws Exception {
		// post takes field names and values in pairs and returns the answer body, which here is
		// the new classId; the two times are comma-separated and the card later shows them split.
		return post("classes/inserts", "teacherId", teacher.id, "address", "教学楼A101", "time", "周一 08:00,周三 14:30",
				"school", "示例大学", "bookId", "1");
	}

	/** The class as its card on the "me" tab holds it (classes/course with type 1); null when gone. */
	private ClassInfo.DataEntity card(String classId) throws Exception {
		// Lists every class of the teacher (the teacher's id goes in the studentId field, with
		// type 1) and scans for the matching id, so each call is one round trip plus a linear
		// search.
		for (ClassInfo.DataEntity e : GsonUtils.toList(post("classes/course/", "studentId", teacher.id, "type", "1"),
				ClassInfo.DataEntity.class))
			if (e.getClassId().equals(classId))
				return e;
		// A null here is how editClassThenDeleteIt proves the class is gone on the server.
		return null;
	}

	/** A student who joined the class with its join code. */
	private User student(String name, String classId) throws Exception {
		User s = account("138000000" + accounts++, "", "pw");
		s.genre = "1";
		s.name = name;
		// The join code is read from the class's own card, so the class must exist; for a deleted
		// class card returns null and this line throws.
		post("classes/studentaddclass", "classId", classId, "userId", s.id, "checkcode", card(classId).getCheckcode());
		return s;
	}

	/** The answer code of a request the server refuses (post() accepts only 200 and names the code it got). */
	private String refusal(String path, String... fields) throws Exception {
		// post throws AssertionError on any non-200 answer; its message begins with the answer
		// body and is followed by " expected:".
		try {
			post(path, fields);
		} catch (AssertionError e) {
			// Cutting the message at its last " expected:" leaves the JSON body, and its "code"
			// field is returned, e.g. a body carrying code -300 gives "-300".
			return GsonUtils.getStr(e.getMessage().substring(0, e.getMessage().lastIndexOf(" expected:")), "code");
		}
		// An accepted request yields "200", so a test that expected a refusal fails on a plain
		// code mismatch rather than passing silently.
		return "200";
	}

	/** The class screen as a card tap opens it. */
	private ActivityController<ClassDetialActivity> classScreen(String classId) throws Exception {
		// The card is fetched fresh from the server and passed as the serializable "data" extra,
		// the same payload the me tab sends.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassDetialActivity.class);
		// setup() runs create, start and resume, so the screen has already sent its feed request
		// when this returns.
		return Robolectric.buildActivity(ClassDetialActivity.class, intent.putExtra("data", card(classId))).setup();
	}

	private ClassDetialActivity openClass(String classId) throws Exception {
		ClassDetialActivity detail = classScreen(classId).get();
		// The header is the list's first row and only appears once the feed has answered, so a
		// non-empty list means the screen has loaded.
		waitFor(() -> ((ViewGroup) detail.findViewById(R.id.lv_classdetial_interaction)).getChildCount() > 0);
		return detail;
	}

	/** Waits until the class header (redrawn when the feed arrives) shows this student count. */
	private static void waitForStudentCount(ClassDetialActivity detail, String count) throws Exception {
		// Polls child 0 rather than holding one view, because the header row is redrawn and
		// replaced when new feed data arrives.
		waitFor(() -> count.equals(text(((ViewGroup) detail.findViewById(R.id.lv_classdetial_interaction)).getChildAt(0),
				R.id.tv_itemclassdetial_num)));
	}

	/** Waits until the list shows this many rows, then gives the list. */
	private static ViewGroup rows(final View parent, final int id, final int count) throws Exception {
		// Waits for the exact count, so a count of zero also works for an emptied list; the list
		// is looked up again afterwards in case it was replaced.
		waitFor(() -> ((ViewGroup) parent.findViewById(id)).getChildCount() == count);
		return (ViewGroup) parent.findViewById(id);
	}

	private static ViewGroup rows(Activity activity, int id, int count) throws Exception {
		// Searches from the decor view so the same lookup works for activities and for fragment
		// views.
		return rows(activity.getWindow().getDecorView(), id, count);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static Dialog dialog() {
		// This is the most recently created dialog even if it has since been dismissed, which is
		// why some tests check isShowing on it.
		return ShadowDialog.getLatestDialog();
	}

	private static void tap(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/**
	 * The row view is taken by child index, so position only matches a row while the list is
	 * scrolled to its top.
	 */
	private static Intent tapRow(ViewGroup list, int position) {
		((AdapterView<?>) list).performItemClick(list.getChildAt(position), position, 0);
		// Gives the intent the tap started, or whatever nextStarted yields when the tap started
		// nothing.
		return nextStarted((Activity) list.getContext());
	}

	/** Turns a PickerView wheel by whole rows (positive: to later entries), as a drag would. */
	private static void turn(View picker, int rows) {
		// The wheel shows five rows, so one row is a fifth of the inner height; e.g. an inner
		// height of 200 px makes a row 40 px.
		int height = picker.getHeight() - picker.getPaddingTop() - picker.getPaddingBottom();
		// Before layout the height is zero, so a fixed 40 dp per row is used instead.
		float row = height > 0 ? height / 5f : 40 * picker.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// Pressing at y 1000 and releasing rows*row higher moves toward later entries; with 40 px
		// rows and 15 rows the release is at y 400.
		picker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1000, 0));
		picker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 1000 - rows * row, 0));
	}

	/** Presses a list row until its long press fires, then lets go. */
	private static void longPress(View row) {
		// Coordinates are computed in the parent list's space because the events are dispatched to
		// the list, which decides which row was pressed.
		ViewGroup list = (ViewGroup) row.getParent();
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the main looper by a second lets the long-press callback, queued by the down
		// event, run before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Idling after the up event runs whatever the release posted, such as a row removal.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The "send" choice dialog of the class screen, then one of its items; gives the screen it starts. */
	private static Intent send(ClassDetialActivity detail, int item) {
		// When the class screen refuses an item it starts nothing, and the test then sees a null
		// intent here.
		click(detail, R.id.tv_classdetial_send);
		tap(dialog(), item);
		return nextStarted(detail);
	}

	/** The "me" tab's list: the profile head, one card per class, the "创建班级" footer and a spacer. */
	private static ViewGroup meTab(final int classes) throws Exception {
		final MainActivity main = start(MainActivity.class);
		click(main, R.id.rb_main_me);
		// The me tab's content view exists only after the tab is shown, so its presence is awaited
		// before counting rows.
		waitFor(() -> main.findViewById(R.id.ll_fragment2_content) != null);
		return rows(main, R.id.ll_fragment2_content, classes + 3);
	}

	@Test
	public void meTabShowsClassCardsAndCreateFooter() throws Exception {
		logInTeacher("");
		String classId = newClass();
		ViewGroup content = meTab(1);
		View card = content.getChildAt(1);
		// newClass uses book 1, and the card shows that book's name as the class name.
		assertEquals("职业生涯规划", text(card, R.id.tv_fragment2_classname));
		assertEquals("王老师", text(card, R.id.tv_fragment2_teachername));
		assertEquals("教学楼A101", text(card, R.id.tv_fragment2_address));
		// The card lists each time followed by two spaces, trailing spaces included.
		assertEquals("周一 08:00  周三 14:30  ", text(card, R.id.tv_fragment2_studytime));
		assertEquals("(0)", text(card, R.id.tv_fragment2_studentnum));
		card.findViewById(R.id.ll_itemfragment2_all).performClick();
		Activity main = (Activity) content.getContext();
		Intent detail = nextStarted(main);
		assertEquals(ClassDetialActivity.class.getName(), detail.getComponent().getClassName());
		// The card tap passes the same class entity as "data" that classScreen builds by hand.
		assertEquals(classId, ((ClassInfo.DataEntity) detail.getSerializableExtra("data")).getClassId());

		View footer = content.getChildAt(2);
		assertEquals("创建班级", text(footer, R.id.tv_function));
		footer.findViewById(R.id.ll_foot_addclass).performClick();
		// Before a university is saved with savePref, the footer only shows this toast and starts
		// nothing.
		assertTrue(ShadowToast.showedToast("抱歉,您所在的学校未购买课程."));
		savePref("university", "示例大学");
		footer.findViewById(R.id.ll_foot_addclass).performClick();
		assertStarted(main, AddClassTActivity.class);
	}

	@Test
	public void createClassWithBookPlaceAndTimes() throws Exception {
		logInTeacher("示例大学");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AddClassTActivity.class);
		final AddClassTActivity add = start(AddClassTActivity.class, open.putExtra("university", "示例大学"));
		assertEquals("示例大学", text(add, R.id.tv_addclass_school));
		// Three books are offered, and picking the one at index 1 changes the class name shown.
		assertEquals(3, pickBook(add, 1));
		assertEquals("就业指导", text(add, R.id.tvclassname));

		click(add, R.id.rllocation);
		Intent toPlace = nextStarted(add);
		AddClassT2Activity place = start(AddClassT2Activity.class, toPlace);
		assertEquals("授课地点", text(place, R.id.tv_addinfo_title));
		// The surrounding spaces are typed on purpose; the returned place is trimmed.
		type(place, R.id.et_addinfo_contnt, " 实验楼B202 ");
		// The back key itself returns the place with result code 20, with no separate save button.
		place.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(20, shadowOf(place).getResultCode());
		shadowOf(add).receiveResult(toPlace, 20, shadowOf(place).getResultIntent());
		assertEquals("实验楼B202", text(add, R.id.tvlocation));

		// Submitting with no times yet is refused, and the submit row must stay clickable so the
		// teacher can try again.
		click(add, R.id.rl_addclass_subsim);
		assertTrue(ShadowToast.showedToast("请把信息添加完整"));
		assertTrue(add.findViewById(R.id.rl_addclass_subsim).isClickable());

		click(add, R.id.rltime);
		Intent toTimes = nextStarted(add);
		AddClassTimeActivity times = start(AddClassTimeActivity.class, toTimes);
		// Each addTime turns the wheels from where the previous pick left them: one day later,
		// then two hours later, then one day later again.
		addTime(times, 1, 0);
		addTime(times, 0, 2);
		addTime(times, 1, 0);
		ViewGroup list = rows(times, R.id.lv_show, 3);
		assertEquals("周五", text(list.getChildAt(0), R.id.tv_settime_day));
		assertEquals("12:30", text(list.getChildAt(0), R.id.tv_settime_time));
		assertEquals("周五 14:30", text(list.getChildAt(1), R.id.tv_settime_day) + " "
				+ text(list.getChildAt(1), R.id.tv_settime_time));
		tapRow(list, 0);
		// Tapping row 0 reopens the picker for that time; fifteen rows on the minute wheel turn
		// 12:30 into the 12:45 checked below.
		turn(dialog().findViewById(R.id.minute), 15);
		tap(dialog(), R.id.tv_pop_sure);
		((ViewGroup) ((ViewGroup) rows(times, R.id.lv_show, 3).getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
		list = rows(times, R.id.lv_show, 2);
		assertEquals("12:45", text(list.getChildAt(0), R.id.tv_settime_time));
		assertEquals("周六", text(list.getChildAt(1), R.id.tv_settime_day));
		click(times, R.id.iv_settime_back);
		// The back button returns the times with result code 30, joined by commas as the class's
		// time field.
		assertEquals(30, shadowOf(times).getResultCode());
		shadowOf(add).receiveResult(toTimes, 30, shadowOf(times).getResultIntent());
		assertEquals("周五 12:45,周六 14:30", text(add, R.id.tvtime));

		click(add, R.id.rl_addclass_subsim);
		waitForToast("添加成功");
		// A successful create finishes the screen, and the new class appears as the only card on
		// the me tab.
		assertTrue(add.isFinishing());
		View card = meTab(1).getChildAt(1);
		assertEquals("就业指导", text(card, R.id.tv_fragment2_classname));
		assertEquals("实验楼B202", text(card, R.id.tv_fragment2_address));
		assertEquals("周五 12:45  周六 14:30  ", text(card, R.id.tv_fragment2_studytime));
	}

	/** Picks a book in the book dialog once book/all_book has answered; gives the number of books offered. */
	private static int pickBook(final AddClassTActivity add, int index) throws Exception {
		// The book dialog opens only once book/all_book has answered, so the tap is repeated until
		// a dialog is showing.
		waitFor(() -> {
			click(add, R.id.rlclassname);
			return dialog() != null && dialog().isShowing();
		});
		ViewGroup books = (ViewGroup) dialog().findViewById(R.id.ll_dialog_content);
		books.getChildAt(index).findViewById(R.id.tv).performClick();
		// The count includes every child of the dialog's list, which
		// createClassWithBookPlaceAndTimes expects to be three.
		return books.getChildCount();
	}

	/** Adds a time through the picker dialog, turning the day and hour wheels from where they stand. */
	private static void addTime(AddClassTimeActivity times, int days, int hours) {
		click(times, R.id.rl_settime_add);
		// The wheels keep their positions between adds, so the turn counts are relative to the
		// previous pick, not to the first entry.
		turn(dialog().findViewById(R.id.week), days);
		turn(dialog().findViewById(R.id.hour), hours);
		tap(dialog(), R.id.tv_pop_sure);
	}

	@Test
	public void classTimesLongPressOnlyDeletesAndBackGivesEachTimeOnce() throws Exception {
		logInTeacher("示例大学");
		AddClassTimeActivity times = start(AddClassTimeActivity.class);
		// The divider under the list is hidden while the list is empty and shown once a time
		// exists.
		assertEquals(View.GONE, times.findViewById(R.id.view_line).getVisibility());
		addTime(times, 0, 0);
		assertEquals(View.VISIBLE, times.findViewById(R.id.view_line).getVisibility());
		addTime(times, 1, 0);
		// A long press on a row deletes it directly; the latest dialog is still the dismissed
		// picker, proving no picker was reopened.
		longPress(rows(times, R.id.lv_show, 2).getChildAt(0));
		assertEquals("周五", text(rows(times, R.id.lv_show, 1).getChildAt(0), R.id.tv_settime_day));
		assertFalse(dialog().isShowing());
		// The back button followed by the back key must not append the remaining time twice to the
		// result.
		click(times, R.id.iv_settime_back);
		times.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("周五 12:30", shadowOf(times).getResultIntent().getStringExtra("time"));
	}

	@Test
	public void editClassThenDeleteIt() throws Exception {
		logInTeacher("示例大学");
		String classId = newClass();
		ActivityController<ClassDetialActivity> screen = classScreen(classId);
		ClassDetialActivity detail = screen.get();
		final View head = rows(detail, R.id.lv_classdetial_interaction, 1).getChildAt(0);
		// The edit icon sits in the header row and starts AddClassTActivity prefilled from the
		// class.
		head.findViewById(R.id.iv_classdetial_edit).performClick();
		Intent toEdit = nextStarted(detail);
		AddClassTActivity edit = start(AddClassTActivity.class, toEdit);
		assertEquals("职业生涯规划", text(edit, R.id.tvclassname));
		assertEquals("周一 08:00,周三 14:30", text(edit, R.id.tvtime));
		assertEquals("教学楼A101", text(edit, R.id.tvlocation));
		// Picking index 1 moves the class to book 2, which the second edit intent carries below.
		pickBook(edit, 1);
		type(edit, R.id.tvlocation, "实验楼B202");
		type(edit, R.id.tvtime, "周二 10:00");
		click(edit, R.id.rl_addclass_subsim);
		waitForToast("修改成功");
		// A successful edit ends with result code 40, and the server already holds the new place.
		assertEquals(40, shadowOf(edit).getResultCode());
		assertEquals("实验楼B202", card(classId).getAddress());

		// Stopping before delivering the result and restarting afterwards mirrors returning to the
		// screen, so the refresh it triggers runs as it would for a real return.
		screen.pause().stop();
		shadowOf(detail).receiveResult(toEdit, 40, shadowOf(edit).getResultIntent());
		screen.restart().resume();
		final ViewGroup list = (ViewGroup) detail.findViewById(R.id.lv_classdetial_interaction);
		// The header is replaced when the refreshed data arrives, so the wait is for a different
		// view in row 0.
		waitFor(() -> list.getChildAt(0) != head && list.getChildAt(0) != null);
		assertEquals("实验楼B202", text(list.getChildAt(0), R.id.tv_fragment2_address));
		assertEquals("周二 10:00 ", text(list.getChildAt(0), R.id.tv_fragment2_studytime));
		assertEquals("就业指导", text(list.getChildAt(0), R.id.tv_fragment2_classname));

		list.getChildAt(0).findViewById(R.id.iv_classdetial_edit).performClick();
		toEdit = nextStarted(detail);
		assertEquals("2", ((ClassInfo.DataEntity) toEdit.getSerializableExtra("data")).getBookId());
		edit = start(AddClassTActivity.class, toEdit);
		assertEquals("实验楼B202", text(edit, R.id.tvlocation));
		// While offline the delete fails with a toast and the edit screen stays open for a retry.
		offline();
		click(edit, R.id.tv_addclass_cancle);
		tap(dialog(), R.id.tv_pop_sure);
		waitForToast("删除失败，稍后再试");
		assertFalse(edit.isFinishing());
		online();
		click(edit, R.id.tv_addclass_cancle);
		assertEquals("确定要删除吗", text(dialog().findViewById(R.id.tv_desc), R.id.tv_desc));
		tap(dialog(), R.id.tv_pop_sure);
		waitForToast("删除成功");
		// The edit screen's own result code is handed back with no data, and that alone makes the
		// class screen finish.
		shadowOf(detail).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
		assertTrue(detail.isFinishing());
		assertNull(card(classId));
	}

	@Test
	public void feedShowsWhatWasPostedAndOpensIt() throws Exception {
		logInTeacher("示例大学");
		String classId = newClass();
		User s = student("李同学", classId);
		// Each release call returns the new item's id, which the feed rows must pass on when
		// tapped.
		String questionId = post("question/release_questions", "classId", classId, "userId", teacher.id, "content", "兴趣是什么?");
		post("classes/release_notice", "classId", classId, "userId", teacher.id, "noticeContent", "下周停课");
		String signId = post("sign/teacherSendSign", "classId", classId, "long", "60");
		post("sign/studentToSign", "classId", classId, "uid", s.id);
		// The sign is sent, signed by the student and then updated with updateSignShow, and the
		// feed then lists it as the check-in row checked below.
		post("sign/updateSignShow", "signId", signId);
		String previewId = post("preview/addpreview", "userId", teacher.id, "classId", classId, "previewTitle", "预习一",
				"previewContent", "读两篇", "articleInfo", "[\"7\",\"8\"]");

		ClassDetialActivity detail = classScreen(classId).get();
		assertEquals(card(classId).getClassnum(), text(detail, R.id.tv_classdetial_title));
		// Five rows are the header plus four posts, and the posts appear newest first: preview,
		// check-in, notice, question, the reverse of how they were posted.
		ViewGroup feed = rows(detail, R.id.lv_classdetial_interaction, 5);
		View head = feed.getChildAt(0);
		assertEquals("职业生涯规划", text(head, R.id.tv_fragment2_classname));
		assertEquals("周一 08:00 周三 14:30 ", text(head, R.id.tv_fragment2_studytime));
		assertEquals("1", text(head, R.id.tv_itemclassdetial_num));
		// A null second entry means only the row's type text is checked; the check-in row's type
		// text already names the teacher.
		String[][] shown = {{"预习", "预习一"}, {"王老师发布了一个签到", null}, {"通知", "下周停课"}, {"提问", "兴趣是什么?"}};
		for (int i = 0; i < 4; i++) {
			assertEquals(shown[i][0], text(feed.getChildAt(i + 1), R.id.tv_classdetial_type));
			if (shown[i][1] != null)
				assertEquals(shown[i][1], text(feed.getChildAt(i + 1), R.id.tv_classdetial_question));
		}
		assertEquals(previewId, tapRow(feed, 1).getStringExtra("previewId"));
		// The check-in row opens SendCheckinActivity with its signId to review an ended check-in
		// rather than start a new one.
		Intent review = tapRow(feed, 2);
		assertEquals(SendCheckinActivity.class.getName(), review.getComponent().getClassName());
		assertEquals(signId, review.getStringExtra("signId"));
		Intent notice = tapRow(feed, 3);
		assertEquals(NoticeDetialActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("下周停课", ((MyNotice) notice.getSerializableExtra("notice")).getNotice());
		Intent question = tapRow(feed, 4);
		assertEquals(QuestionDetialActivity.class.getName(), question.getComponent().getClassName());
		assertEquals(questionId, question.getStringExtra("questionId"));

		final SendCheckinActivity past = start(SendCheckinActivity.class, review);
		// The signed count arrives asynchronously; once it shows one, all fields of the ended
		// check-in have been filled.
		waitFor(() -> "1".equals(text(past, R.id.tv_sendcheckin_seenum)));
		assertEquals("签到已结束", text(past, R.id.tv_sendcheckin_state));
		assertEquals("0", text(past, R.id.tv_sendcheckin_nonum));
		click(past, R.id.ll_sendcheckin_nonum);
		// With nobody missing, tapping the missing count only toasts instead of opening a list.
		assertTrue(ShadowToast.showedToast("所有人已签到"));
		click(past, R.id.ll_sendcheckin_seenum);
		assertStarted(past, SeeCheckinNumActivity.class);

		click(detail, R.id.tv_classdetial_code);
		// The join code is read from the dialog the class screen shows.
		String code = text(dialog().findViewById(R.id.tv_code), R.id.tv_code);
		User other = account("13700000001", "", "pw");
		other.genre = "1";
		// A code chosen to differ from the shown one, "0000" unless the shown code is "0000"
		// itself, must be refused with -300.
		assertEquals("-300", refusal("classes/studentaddclass", "classId", classId, "userId", other.id, "checkcode",
				code.equals("0000") ? "1111" : "0000"));
		post("classes/studentaddclass", "classId", classId, "userId", other.id, "checkcode", code);
		// Confirming closes the code dialog.
		tap(dialog(), R.id.btn_sure);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void studentsRemoveOneAndSeeStudyFigures() throws Exception {
		logInTeacher("示例大学");
		String classId = newClass();
		User a = student("甲", classId);
		student("乙", classId);
		String signId = post("sign/teacherSendSign", "classId", classId, "long", "60");
		post("sign/studentToSign", "classId", classId, "uid", a.id);
		post("sign/updateSignShow", "signId", signId);
		// Two watch records for one student: the figures below count one video and one article and
		// show a total of 2.0.
		post("book/bookwatch", "userId", a.id, "articleId", "7", "watchtime", "5400000");
		post("book/bookwatchvideo", "userId", a.id, "articleId", "8", "watchtime", "1800000");

		ClassDetialActivity detail = openClass(classId);
		View head = ((ViewGroup) detail.findViewById(R.id.lv_classdetial_interaction)).getChildAt(0);
		assertEquals("2", text(head, R.id.tv_itemclassdetial_num));
		head.findViewById(R.id.ll_classdetial_number).performClick();
		Intent toList = nextStarted(detail);
		StudentListActivity students = start(StudentListActivity.class, toList);
		// Students are listed in reverse join order, so the later joiner comes first.
		ViewGroup grid = rows(students, R.id.ll_studentlist_all, 2);
		assertEquals("乙", text(grid.getChildAt(0), R.id.tv_name));
		assertEquals("甲", text(grid.getChildAt(1), R.id.tv_name));

		grid.getChildAt(1).findViewById(R.id.civ_image).performClick();
		final StudyTimeForTActivity figures = start(StudyTimeForTActivity.class, nextStarted(students));
		// The percentage is awaited as the sign that the figures have loaded before the other
		// fields are read.
		waitFor(() -> "100%".equals(text(figures, R.id.tv_studytimefort_percentage)));
		assertEquals("职业生涯规划", text(figures, R.id.tv_studytimefort_classname));
		assertEquals("1", text(figures, R.id.tv_learnlong_vodios));
		assertEquals("1", text(figures, R.id.tv_learnlong_artial));
		assertEquals("2.0", text(figures, R.id.tv_learnlong_timelong));

		assertEquals("编辑", text(students, R.id.tv_edit));
		// Edit mode relabels the button and shows a remove cross on each student.
		click(students, R.id.tv_edit);
		assertEquals("完成", text(students, R.id.tv_edit));
		View cross = grid.getChildAt(0).findViewById(R.id.iv_cancle);
		assertEquals(View.VISIBLE, cross.getVisibility());
		// An offline removal only toasts; the grid keeps both students.
		offline();
		cross.performClick();
		tap(dialog(), R.id.tv_pop_sure);
		waitForToast("服务器忙，请稍后再试");
		online();
		assertEquals(2, grid.getChildCount());
		cross.performClick();
		assertEquals("开除学生", text(dialog().findViewById(R.id.tv_title), R.id.tv_title));
		tap(dialog(), R.id.tv_pop_sure);
		// After removing the first student, only the one who signed remains.
		grid = rows(students, R.id.ll_studentlist_all, 1);
		assertEquals("甲", text(grid.getChildAt(0), R.id.tv_name));
		click(students, R.id.iv_studentlist_back);
		// The list's result code 30 is delivered by hand, after which the header count and the
		// server agree on one student.
		shadowOf(detail).receiveResult(toList, 30, shadowOf(students).getResultIntent());
		waitForStudentCount(detail, "1");
		assertEquals("1", card(classId).getStudentnum());
	}

	@Test
	@Config(qualifiers = "h640dp")
	public void editModeReachesStudentsScrolledIntoView() throws Exception {
		logInTeacher("示例大学");
		String classId = newClass();
		for (int i = 0; i < 40; i++)
			student("学生" + i, classId);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), StudentListActivity.class);
		StudentListActivity students = start(StudentListActivity.class, open.putExtra("classId", classId));
		final GridView grid = students.findViewById(R.id.ll_studentlist_all);
		waitFor(() -> grid.getChildCount() > 0);
		assertTrue(grid.getChildCount() < 40);
		click(students, R.id.tv_edit);
		// Edit mode is switched on before scrolling, so cells bound later must pick it up too: the
		// cross shows and the avatar is disabled.
		grid.setSelection(39);
		waitFor(() -> grid.getLastVisiblePosition() == 39);
		View last = grid.getChildAt(grid.getChildCount() - 1);
		assertEquals(View.VISIBLE, last.findViewById(R.id.iv_cancle).getVisibility());
		assertFalse(last.findViewById(R.id.civ_image).isEnabled());
	}

	@Test
	public void classWithoutStudentsTakesNoPosts() throws Exception {
		logInTeacher("示例大学");
		String classId = newClass();
		ClassDetialActivity empty = openClass(classId);
		((ViewGroup) empty.findViewById(R.id.lv_classdetial_interaction)).getChildAt(0)
				.findViewById(R.id.ll_classdetial_number).performClick();
		// Tapping the student count of an empty class only toasts.
		assertTrue(ShadowToast.showedToast("该班暂无学生"));
		// Question, notice and check-in are each refused while the class is empty; preview is not
		// part of this check.
		for (int item : new int[] {R.id.tv_style_question, R.id.tv_style_notice, R.id.tv_style_checkin}) {
			// Clearing the toasts makes showedToast prove that this attempt toasted, not an
			// earlier one.
			ShadowToast.reset();
			assertNull(send(empty, item));
			assertTrue(ShadowToast.showedToast("该班暂无学生"));
		}

		// the last student removed: the list closes with "0" and the class screen then refuses posts too
		student("甲", classId);
		ClassDetialActivity detail = openClass(classId);
		View head = ((ViewGroup) detail.findViewById(R.id.lv_classdetial_interaction)).getChildAt(0);
		head.findViewById(R.id.ll_classdetial_number).performClick();
		Intent toList = nextStarted(detail);
		StudentListActivity students = start(StudentListActivity.class, toList);
		rows(students, R.id.ll_studentlist_all, 1).getChildAt(0).findViewById(R.id.iv_cancle).performClick();
		tap(dialog(), R.id.tv_pop_sure);
		// Removing the last student makes the list close itself, with no back press.
		waitFor(students::isFinishing);
		shadowOf(detail).receiveResult(toList, 30, shadowOf(students).getResultIntent());
		waitForStudentCount(detail, "0");
		ShadowToast.reset();
		assertNull(send(detail, R.id.tv_style_question));
		assertTrue(ShadowToast.showedToast("该班暂无学生"));
	}

	@Test
	public void postQuestionAndNoticeThatStudentsSee() throws Exception {
		logInTeacher("示例大学");
		String classId = newClass();
		User s = student("甲", classId);
		ClassDetialActivity detail = openClass(classId);

		Intent toQuestion = send(detail, R.id.tv_style_question);
		// The question path passes type "1" to SendQuestionActivity, which the notice path reuses
		// with a different title.
		assertEquals("1", toQuestion.getStringExtra("type"));
		SendQuestionActivity question = start(SendQuestionActivity.class, toQuestion);
		assertEquals("发布提问", text(question, R.id.tv_sendquestion_title));
		// Content made only of spaces counts as empty.
		type(question, R.id.et_sendquestion_content, "   ");
		click(question, R.id.tv_sendquestion_send);
		assertTrue(ShadowToast.showedToast("发布内容不能为空"));
		type(question, R.id.et_sendquestion_content, "兴趣是什么?");
		// The counter shows characters used out of the 100 allowed, six for this question.
		assertEquals("6/100", text(question, R.id.tv_sendquestion_numhint));
		click(question, R.id.tv_sendquestion_send);
		waitForToast("发布成功");
		assertTrue(question.isFinishing());
		// The student's own question list contains the new question, so the post reached the class
		// members.
		assertTrue(post("question/user_question", "userId", s.id).contains("兴趣是什么?"));

		SendQuestionActivity notice = start(SendQuestionActivity.class, send(detail, R.id.tv_style_notice));
		assertEquals("发布通知", text(notice, R.id.tv_sendquestion_title));
		type(notice, R.id.et_sendquestion_content, "下周停课");
		// Clearing the first success toast ensures the wait below sees the notice's own success
		// toast.
		ShadowToast.reset();
		click(notice, R.id.tv_sendquestion_send);
		waitForToast("发布成功");
		assertTrue(post("question/newnotice", "userId", s.id).contains("下周停课"));
	}

	/** Opens the check-in screen from the class screen and sets the duration to 0分{seconds}秒. */
	private SendCheckinActivity checkin(String classId, int seconds) throws Exception {
		// Only the activity is kept; tests that need to drive the lifecycle use checkinScreen.
		return checkinScreen(classId, seconds).get();
	}

	/**
	 * Returns the controller so a test can pause, stop and destroy the screen while its timer
	 * runs.
	 */
	private ActivityController<SendCheckinActivity> checkinScreen(String classId, int seconds) throws Exception {
		Intent toCheckin = send(openClass(classId), R.id.tv_style_checkin);
		assertEquals(classId, toCheckin.getStringExtra("classId"));
		ActivityController<SendCheckinActivity> screen = Robolectric.buildActivity(SendCheckinActivity.class, toCheckin).setup();
		click(screen.get(), R.id.btn_sendcheckin);
		// The seconds wheel is turned from its start, so the duration becomes zero minutes and the
		// given number of seconds.
		turn(dialog().findViewById(R.id.second), seconds);
		tap(dialog(), R.id.tv_pop_sure);
		return screen;
	}

	@Test
	public void timedCheckinCountsWhoCheckedIn() throws Exception {
		logInTeacher("示例大学");
		String classId = newClass();
		User a = student("甲", classId);
		student("乙", classId);
		Intent toCheckin = send(openClass(classId), R.id.tv_style_checkin);
		final SendCheckinActivity checkin = start(SendCheckinActivity.class, toCheckin);
		assertEquals("职业生涯规划", text(checkin, R.id.tv_sendcheckin_title));
		// Starting before a duration is set is refused with a toast.
		click(checkin, R.id.tv_sendcheckin_start);
		assertTrue(ShadowToast.showedToast("请先设置签到时长"));
		click(checkin, R.id.btn_sendcheckin);
		turn(dialog().findViewById(R.id.second), 3);
		tap(dialog(), R.id.tv_pop_sure);
		// Three rows on the seconds wheel give a three-second duration.
		assertEquals("签到时长:0分03秒", text(checkin, R.id.tv_sendcheckin_starttime));

		click(checkin, R.id.tv_sendcheckin_start);
		// The remaining-time section appears once the server has accepted the start.
		waitFor(() -> checkin.findViewById(R.id.ll_sendcheckin_shengyu).getVisibility() == View.VISIBLE);
		post("sign/studentToSign", "classId", classId, "uid", a.id);
		// Waiting for the signed count also waits for the three seconds to run out, since the
		// state then reads as ended.
		waitFor(() -> "1".equals(text(checkin, R.id.tv_sendcheckin_seenum)));
		assertEquals("签到已结束", text(checkin, R.id.tv_sendcheckin_state));
		assertEquals("1", text(checkin, R.id.tv_sendcheckin_nonum));
		// Signing after the check-in ended is refused with -400.
		assertEquals("-400", refusal("sign/studentToSign", "classId", classId, "uid", a.id));

		// The signed and missing counts each open the same list screen with a different title and
		// student.
		click(checkin, R.id.ll_sendcheckin_seenum);
		SeeCheckinNumActivity signed = start(SeeCheckinNumActivity.class, nextStarted(checkin));
		assertEquals("签到人数", text(signed, R.id.tv_classdetial_title));
		assertEquals("甲", text(rows(signed, R.id.ll_studentlist_all, 1).getChildAt(0), R.id.tv_name));
		click(checkin, R.id.ll_sendcheckin_nonum);
		SeeCheckinNumActivity missing = start(SeeCheckinNumActivity.class, nextStarted(checkin));
		assertEquals("未签到人数", text(missing, R.id.tv_classdetial_title));
		assertEquals("乙", text(rows(missing, R.id.ll_studentlist_all, 1).getChildAt(0), R.id.tv_name));
		click(checkin, R.id.iv_sendcheckin_back);
		// Leaving after the check-in ended gives result code 100 with no confirmation.
		assertEquals(100, shadowOf(checkin).getResultCode());
	}

	@Test
	public void abortRunningCheckin() throws Exception {
		logInTeacher("示例大学");
		String classId = newClass();
		User a = student("甲", classId);
		final SendCheckinActivity checkin = checkin(classId, 30);
		click(checkin, R.id.tv_sendcheckin_start);
		waitFor(() -> checkin.findViewById(R.id.ll_sendcheckin_shengyu).getVisibility() == View.VISIBLE);
		// Leaving while the check-in runs asks for confirmation first.
		click(checkin, R.id.iv_sendcheckin_back);
		assertEquals("请确认中止签到", text(dialog().findViewById(R.id.tv_title), R.id.tv_title));
		tap(dialog(), R.id.tv_pop_sure);
		waitFor(checkin::isFinishing);
		assertEquals(100, shadowOf(checkin).getResultCode());
		// After the abort, signing is refused with -300, so the abort reached the server.
		assertEquals("-300", refusal("sign/studentToSign", "classId", classId, "uid", a.id));
	}

	@Test
	public void failedCheckinStartOrAbortLeavesScreenUsable() throws Exception {
		logInTeacher("示例大学");
		String classId = newClass();
		student("甲", classId);
		final SendCheckinActivity running = checkin(classId, 8);
		click(running, R.id.tv_sendcheckin_start);
		waitFor(() -> running.findViewById(R.id.ll_sendcheckin_shengyu).getVisibility() == View.VISIBLE);
		// A second check-in screen is set up but not started yet.
		SendCheckinActivity failing = checkin(classId, 30);
		// Deleting the class makes the server fail both the running screen's abort and the other
		// screen's start.
		post("classes/del", "classId", classId);

		click(running, R.id.iv_sendcheckin_back);
		tap(dialog(), R.id.tv_pop_sure);
		waitForToast("退出失败，请稍后再试");
		assertFalse(running.isFinishing());
		// After the failed abort the window alpha is back at 1.
		assertEquals(1f, running.getWindow().getAttributes().alpha, 0f);
		final String left = text(running, R.id.tv_havetime);
		// The countdown keeps ticking after the failed abort.
		waitFor(() -> !left.equals(text(running, R.id.tv_havetime)));

		// The start fails with a toast; back then simply finishes with 100 because nothing was
		// running.
		click(failing, R.id.tv_sendcheckin_start);
		waitForToast("服务器忙，请稍后再试");
		click(failing, R.id.iv_sendcheckin_back);
		assertTrue(failing.isFinishing());
		assertEquals(100, shadowOf(failing).getResultCode());
	}

	@Test
	public void failedCountSaysSoAndTimerEndsWithItsScreen() throws Exception {
		logInTeacher("示例大学");
		String classId = newClass();
		student("甲", classId);
		// Two seconds is short enough for the timer to run out while the test is offline, so the
		// final count request fails.
		final SendCheckinActivity ending = checkin(classId, 2);
		click(ending, R.id.tv_sendcheckin_start);
		waitFor(() -> ending.findViewById(R.id.ll_sendcheckin_shengyu).getVisibility() == View.VISIBLE);
		offline();
		waitForToast("服务器忙，请稍后再试");
		// After the failed count the signed field keeps its placeholder text.
		assertEquals("正在统计中...", text(ending, R.id.tv_sendcheckin_seenum));
		online();

		ActivityController<SendCheckinActivity> screen = checkinScreen(classId, 30);
		final SendCheckinActivity running = screen.get();
		click(running, R.id.tv_sendcheckin_start);
		waitFor(() -> running.findViewById(R.id.ll_sendcheckin_shengyu).getVisibility() == View.VISIBLE);
		// The screen is destroyed while its countdown runs.
		screen.pause().stop().destroy();
		Thread.sleep(300); // a tick already under way still shows
		shadowOf(Looper.getMainLooper()).idle();
		// The remaining time is read after the in-flight tick has shown; 1.5 seconds later it must
		// be unchanged, so the timer ended with its screen.
		String left = text(running, R.id.tv_havetime);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(left, text(running, R.id.tv_havetime));
	}

	@Test
	public void assignPreviewOfChosenLessons() throws Exception {
		logInTeacher("示例大学");
		String classId = newClass();
		User s = student("甲", classId);
		ClassDetialActivity detail = openClass(classId);
		Intent toChapters = send(detail, R.id.tv_style_preview);
		// The chapter picker gets the class's book id, 1 for classes made by newClass.
		assertEquals("1", toChapters.getStringExtra("bookid"));
		ChoicePreviewActivity chapters = start(ChoicePreviewActivity.class, toChapters);
		assertEquals("职业生涯规划章节目录", text(chapters, R.id.tv_choicechapter_title));
		// Book 1 has three chapters, the first being the one opened below.
		ViewGroup list = rows(chapters, R.id.ll_choicechapter_chapter, 3);
		assertEquals("认识自我", text(list.getChildAt(0), R.id.tv_itembi_name));
		final ChoicePreviewInnerActivity lessons = start(ChoicePreviewInnerActivity.class, tapRow(list, 0));
		assertEquals("认识自我", text(lessons, R.id.tv_choicechapter_title));
		waitFor(() -> ((ViewGroup) lessons.findViewById(R.id.ll_choicechapter_chapter)).getChildCount() >= 3);
		list = (ViewGroup) lessons.findViewById(R.id.ll_choicechapter_chapter);
		assertEquals("第一节 兴趣探索", text(list.getChildAt(0), R.id.tv_chapter_titel));
		click(lessons, R.id.tv_choicechapter_send);
		// Sending with no lessons checked is refused.
		assertTrue(ShadowToast.showedToast("你还没有添加要预习的内容"));
		list.getChildAt(1).findViewById(R.id.cb_choice).performClick();
		list.getChildAt(2).findViewById(R.id.cb_choice).performClick();
		// The counter shows two lessons checked.
		assertEquals("(2/6)", text(lessons, R.id.tv_choicechapter_num));

		click(lessons, R.id.tv_choicechapter_send);
		Dialog form = dialog();
		// The form counts the checked lessons.
		assertEquals("本次预习总共包含了2个微课程", text(form.findViewById(R.id.tv_preview_num), R.id.tv_preview_num));
		tap(form, R.id.bt_preview_send);
		// A title is required first, then the second field.
		assertTrue(ShadowToast.showedToast("请输入题目"));
		((TextView) form.findViewById(R.id.et_preview_title)).setText("预习一");
		tap(form, R.id.bt_preview_send);
		assertTrue(ShadowToast.showedToast("请输入备选事项:)"));
		((TextView) form.findViewById(R.id.et_preview_content)).setText("读两篇");
		offline();
		tap(form, R.id.bt_preview_send);
		waitForToast("服务器忙，请稍后再试");
		// An offline send keeps the form open with its entries.
		assertTrue(form.isShowing());
		online();
		tap(form, R.id.bt_preview_send);
		// A successful send starts the preview detail and closes both picker screens.
		waitFor(() -> shadowOf(lessons).peekNextStartedActivity() != null);
		Intent toPreview = nextStarted(lessons);
		assertTrue(lessons.isFinishing() && chapters.isFinishing());

		final PreviewDetialActivity preview = start(PreviewDetialActivity.class, toPreview);
		waitFor(() -> "预习一".equals(text(preview, R.id.tv_detial_title)));
		assertEquals("读两篇", text(preview, R.id.tv_detial_content));
		// The detail lists the checked lessons, with row 1 matching the title of lesson row 1.
		ViewGroup shown = rows(preview, R.id.ll_choicechapter_chapter, 3);
		assertEquals(text(list.getChildAt(1), R.id.tv_title), text(shown.getChildAt(1), R.id.tv_findItem_title));
		// The preview appears in the student's own preview list.
		assertTrue(post("preview/mypreview", "userId", s.id, "userType", "1").contains(toPreview.getStringExtra("previewId")));
	}

	@Test
	public void previewSendBeforeLessonsLoadedAsksForContent() throws Exception {
		logInTeacher("示例大学");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoicePreviewInnerActivity.class);
		ChoicePreviewInnerActivity lessons = start(ChoicePreviewInnerActivity.class,
				intent.putExtra("conceptId", "99").putExtra("conceptTitle", "").putExtra("classId", newClass()));
		click(lessons, R.id.tv_choicechapter_send);
		assertTrue(ShadowToast.showedToast("你还没有添加要预习的内容"));
	}

	@Test
	public void ownQuestionsAndAnswersSwipeToDelete() throws Exception {
		logInTeacher("示例大学");
		String classId = newClass();
		User s = student("甲", classId);
		String first = post("question/release_questions", "classId", classId, "userId", teacher.id, "content", "问题一");
		String second = post("question/release_questions", "classId", classId, "userId", teacher.id, "content", "问题二");
		post("question/answer_question", "userId", teacher.id, "questionId", first, "content", "老师的回答");
		post("question/answer_question", "userId", s.id, "questionId", first, "content", "学生的回答");

		MyQuestionActivity qa = start(MyQuestionActivity.class);
		// Each fragment is placed by its "position" argument rather than by the order the manager
		// returns.
		View[] tabs = new View[2];
		for (Fragment f : qa.getSupportFragmentManager().getFragments())
			tabs[f.getArguments().getInt("position")] = f.getView();
		// Asked questions are listed newest first.
		ViewGroup asked = rows(tabs[0], R.id.smListview, 2);
		assertEquals("问题二", text(asked.getChildAt(0), R.id.tv_myquestion_content));
		assertEquals("问题一", text(asked.getChildAt(1), R.id.tv_myquestion_content));
		// The answered tab holds only the teacher's own answer, not the student's.
		ViewGroup answered = rows(tabs[1], R.id.smListview, 1);
		assertEquals("问题一", text(answered.getChildAt(0), R.id.tv_answer_question));
		assertEquals("老师的回答", text(answered.getChildAt(0), R.id.tv_answer_answer));
		assertEquals(card(classId).getClassnum(), text(answered.getChildAt(0), R.id.tv_answer_classname));
		assertEquals(second, tapRow(asked, 0).getStringExtra("questionId"));

		((ViewGroup) ((ViewGroup) asked.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		waitForToast("删除提问成功");
		assertEquals("问题一", text(rows(tabs[0], R.id.smListview, 1).getChildAt(0), R.id.tv_myquestion_content));
		((ViewGroup) ((ViewGroup) answered.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		waitForToast("删除回答成功");
		rows(tabs[1], R.id.smListview, 0);
		// Deleting the answer empties the teacher's answer list on the server.
		assertEquals("[]", post("question/myanswer", "userId", teacher.id));
		// The question that was answered still exists after its answer was deleted.
		assertTrue(post("question/user_question", "userId", teacher.id).contains(first));
	}

	@Test
	public void failedLoadsAndSubmitsSaySo() throws Exception {
		logInTeacher("示例大学");
		String classId = newClass();
		User s = student("甲", classId);
		// While offline, each screen's first load fails with a toast; MyQuestionActivity uses its
		// own wording.
		offline();
		start(SendNoticeActivity.class);
		waitForToast("服务器忙，请稍后再试");
		ShadowToast.reset();
		Intent figures = new Intent(RuntimeEnvironment.getApplication(), StudyTimeForTActivity.class);
		start(StudyTimeForTActivity.class, figures.putExtra("classId", classId).putExtra("studentId", s.id));
		waitForToast("服务器忙，请稍后再试");
		start(MyQuestionActivity.class);
		waitForToast("操作异常，请稍后再试");
		online();

		ShadowToast.reset();
		// The feed answers a JSON primitive instead of an object, which the class screen reports
		// as a busy server.
		server.route("classes/newdetail", c -> new JsonPrimitive("busy"));
		classScreen(classId);
		waitForToast("服务器忙，请稍后再试");

		// no book picked: the server refuses; then an answer that is no JSON object
		AddClassTActivity add = start(AddClassTActivity.class);
		// Place and time are typed directly, but no book is picked, so the server refuses the
		// create.
		type(add, R.id.tvlocation, "实验楼B202");
		type(add, R.id.tvtime, "周二 10:00");
		ShadowToast.reset();
		click(add, R.id.rl_addclass_subsim);
		waitForToast("服务器忙，请稍后再试");
		assertFalse(add.isFinishing());
		pickBook(add, 1);
		// The create then answers a JSON primitive, which must also leave the screen open with the
		// same toast.
		server.route("classes/inserts", c -> new JsonPrimitive("busy"));
		ShadowToast.reset();
		click(add, R.id.rl_addclass_subsim);
		waitForToast("服务器忙，请稍后再试");
		assertFalse(add.isFinishing());
	}

	@Test
	public void meTabClassesArrivingAfterLeavingAreDropped() throws Exception {
		logInTeacher("示例大学");
		// The latch holds the class list request open until the screen is gone.
		final CountDownLatch late = new CountDownLatch(1);
		// Once released, the request fails with an exception instead of a list.
		server.route("classes/course", c -> {
			late.await();
			throw new IllegalStateException("late answer");
		});
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = screen.get();
		click(main, R.id.rb_main_me);
		waitFor(() -> main.findViewById(R.id.ll_fragment2_content) != null);
		// The screen is destroyed while the class list request is still pending.
		screen.pause().stop().destroy();
		late.countDown();
		// The late failure is still reported as a network failure toast, handled after the screen
		// has been destroyed.
		waitForToast("联网失败，请检查网络");
	}
}
