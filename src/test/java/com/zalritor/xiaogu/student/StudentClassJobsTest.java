package com.zalritor.xiaogu.student;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.AppTest;
import com.zalritor.xiaogu.common.activities.ChapterActivity;
import com.zalritor.xiaogu.common.activities.MainActivity;
import com.zalritor.xiaogu.common.activities.MyQuestionActivity;
import com.zalritor.xiaogu.common.activities.QuestionDetialActivity;
import com.zalritor.xiaogu.student.activities.AddClassSActivity;
import com.zalritor.xiaogu.student.activities.AddClassSTimeActivity;
import com.zalritor.xiaogu.student.activities.MyCourseActivity;
import com.zalritor.xiaogu.student.activities.StudyTimeActivity;
import com.zalritor.xiaogu.teacher.activities.StudyTimeForTActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student's classes: cards, joining, check-in, study figures, courses, questions and answers. */
public class StudentClassJobsTest extends AppTest {
	private User student;

	@Before
	public void logInStudent() {
		student = account("13900000001", "", "pw");
		student.name = "小明";
		student.university = "示例大学";
		logIn(student);
	}

	/** A teacher's new class of the book: {classId, checkcode, teacherId}. */
	private String[] teacherClass(String phone, String name, String bookId) throws Exception {
		User t = account(phone, "", "pw");
		t.genre = "2";
		t.name = name;
		String classId = post("classes/inserts", "teacherId", t.id, "address", "教学楼101",
				"time", "周一 08:00,周三 14:30", "school", "示例大学", "bookId", bookId);
		String code = new JSONArray(post("classes/course", "studentId", t.id, "type", "1"))
				.getJSONObject(0).getString("checkcode");
		return new String[] {classId, code, t.id};
	}

	private void join(String[] k) throws Exception {
		post("classes/studentaddclass", "classId", k[0], "userId", student.id, "checkcode", k[1]);
	}

	/** The main screen on its "me" tab, once the student's class cards are drawn. */
	private ActivityController<MainActivity> meTab(int cards) throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		click(main.get(), R.id.rb_main_me);
		cards(main.get(), cards);
		return main;
	}

	/** Waits for that many cards (the header comes first, the footer and a spacer last). */
	private static LinearLayout cards(final Activity main, final int n) throws Exception {
		waitFor(() -> {
			LinearLayout content = main.findViewById(R.id.ll_fragment2_content);
			return content != null && content.getChildCount() == n + 3;
		});
		return main.findViewById(R.id.ll_fragment2_content);
	}

	/** Taps until the dialog opens (the screen's list arrives from the server first). */
	private static Dialog tapUntilDialog(final Activity a, final int id) throws Exception {
		final Dialog before = ShadowDialog.getLatestDialog();
		waitFor(() -> {
			click(a, id);
			return ShadowDialog.getLatestDialog() != before;
		});
		return ShadowDialog.getLatestDialog();
	}

	private static void pickCourse(Activity add, String title) throws Exception {
		ViewGroup books = tapUntilDialog(add, R.id.rlclassname).findViewById(R.id.ll_dialog_content);
		for (int i = 0; i < books.getChildCount(); i++) {
			TextView tv = books.getChildAt(i).findViewById(R.id.tv);
			if (title.equals(tv.getText().toString())) {
				tv.performClick();
			}
		}
		assertEquals(title, text(add, R.id.tvclassname));
	}

	private static void pickTeacher(Activity add, int position) throws Exception {
		ListView teachers = tapUntilDialog(add, R.id.rlteacher).findViewById(R.id.lv_class_content);
		teachers.performItemClick(null, position, 0);
	}

	/** Picks the time row on AddClassSTimeActivity and hands its result back. */
	private static void pickTime(AddClassSActivity add, int row) throws Exception {
		click(add, R.id.rltime);
		Intent toTimes = nextStarted(add);
		AddClassSTimeActivity times = start(AddClassSTimeActivity.class, toTimes);
		final LinearLayout rows = times.findViewById(R.id.ll_addtime_choice);
		waitFor(() -> rows.getChildCount() > 0);
		ViewGroup chips = (ViewGroup) ((ViewGroup) rows.getChildAt(row).findViewById(R.id.ll_time)).getChildAt(0);
		assertEquals("周三 14:30", ((TextView) chips.getChildAt(1)).getText().toString());
		rows.getChildAt(row).findViewById(R.id.ll_all).performClick();
		assertEquals(20, shadowOf(times).getResultCode());
		shadowOf(add).receiveResult(toTimes, 20, shadowOf(times).getResultIntent());
	}

	private AddClassSActivity chooseClass(String course, int teacher) throws Exception {
		AddClassSActivity add = start(AddClassSActivity.class);
		pickCourse(add, course);
		pickTeacher(add, teacher);
		pickTime(add, 0);
		return add;
	}

	/** Taps the view and waits for the toast that answers it. */
	private static void tapForToast(Activity a, int id, String text) throws Exception {
		final int before = ShadowToast.shownToastCount();
		click(a, id);
		waitFor(() -> ShadowToast.shownToastCount() > before);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void meTabShowsJoinFooterThenClassCards() throws Exception {
		ActivityController<MainActivity> main = meTab(0);
		LinearLayout content = cards(main.get(), 0);
		View foot = content.getChildAt(1);
		assertEquals("加入班级", ((TextView) foot.findViewById(R.id.tv_function)).getText().toString());
		foot.findViewById(R.id.ll_foot_addclass).performClick();
		assertStarted(main.get(), AddClassSActivity.class);

		join(teacherClass("13700000001", "王老师", "1"));
		click(main.get(), R.id.rb_main_class);
		click(main.get(), R.id.rb_main_me);
		View card = cards(main.get(), 1).getChildAt(1);
		assertEquals("职业生涯规划", ((TextView) card.findViewById(R.id.tv_fragment2_classname)).getText().toString());
		assertEquals("王老师", ((TextView) card.findViewById(R.id.tv_fragment2_teachername)).getText().toString());
		assertEquals("教学楼101", ((TextView) card.findViewById(R.id.tv_fragment2_address)).getText().toString());
		assertEquals("周一 08:00  周三 14:30  ", ((TextView) card.findViewById(R.id.tv_fragment2_studytime)).getText().toString());
		assertEquals(View.VISIBLE, card.findViewById(R.id.tv_fragment2_checkin).getVisibility());

		savePref("university", "");
		cards(main.get(), 1).getChildAt(2).findViewById(R.id.ll_foot_addclass).performClick();
		waitForToast("你所在的学校暂未购买课程");
	}

	@Test
	public void joinClassByCourseTeacherTimeAndCode() throws Exception {
		String[] k = teacherClass("13700000001", "王老师", "1");
		ActivityController<MainActivity> main = meTab(0);
		cards(main.get(), 0).getChildAt(1).findViewById(R.id.ll_foot_addclass).performClick();
		AddClassSActivity add = start(AddClassSActivity.class, nextStarted(main.get()));
		assertEquals("示例大学", text(add, R.id.tv_addclass_school));
		pickCourse(add, "职业生涯规划");
		pickTeacher(add, 0);
		assertEquals("王老师", text(add, R.id.tv_teacher));
		pickTime(add, 0);
		assertEquals("周一 08:00,周三 14:30", text(add, R.id.tvtime));

		type(add, R.id.tvcode, k[1].equals("0000") ? "1111" : "0000");
		click(add, R.id.rl_addclass_subsim);
		waitForToast("班级验证码错误");
		type(add, R.id.tvcode, k[1]);
		click(add, R.id.rl_addclass_subsim);
		waitForToast("加入成功");
		assertTrue(add.isFinishing());

		main.pause().stop().restart().start().resume();
		View card = cards(main.get(), 1).getChildAt(1);
		assertEquals("王老师", ((TextView) card.findViewById(R.id.tv_fragment2_teachername)).getText().toString());
	}

	@Test
	public void joinScreenAsksForEachChoiceAndJoinsOnlyTheShownClass() throws Exception {
		String[] k = teacherClass("13700000001", "王老师", "1");
		teacherClass("13700000002", "李老师", "1");
		teacherClass("13700000003", "赵老师", "2");
		AddClassSActivity add = start(AddClassSActivity.class);
		tapForToast(add, R.id.rlteacher, "请先选择课程");
		tapForToast(add, R.id.rltime, "请先选择授课教师");
		tapForToast(add, R.id.rl_addclass_subsim, "请先选择你要添加的班级");
		pickCourse(add, "职业生涯规划");
		pickTeacher(add, 1);
		assertEquals("王老师", text(add, R.id.tv_teacher));
		pickTime(add, 0);
		tapForToast(add, R.id.rl_addclass_subsim, "请输入校验码");

		// another teacher, then another course: the class chosen before is neither shown nor joined
		type(add, R.id.tvcode, k[1]);
		pickTeacher(add, 0);
		assertEquals("", text(add, R.id.tvtime));
		tapForToast(add, R.id.rl_addclass_subsim, "请先选择你要添加的班级");
		pickCourse(add, "就业指导");
		tapForToast(add, R.id.rltime, "请先选择授课教师");
		tapForToast(add, R.id.rl_addclass_subsim, "请先选择你要添加的班级");
		assertEquals("[]", post("classes/course", "studentId", student.id));

		join(k);
		add = chooseClass("职业生涯规划", 1);
		type(add, R.id.tvcode, k[1]);
		click(add, R.id.rl_addclass_subsim);
		waitForToast("已添加，请选择其他班级");
	}

	@Test
	public void checkInFromCardWhileTeachersCheckInRuns() throws Exception {
		String[] k = teacherClass("13700000001", "王老师", "1");
		join(k);
		ActivityController<MainActivity> main = meTab(1);
		checkIn(main.get(), "老师尚未发布签到");
		String sign = post("sign/teacherSendSign", "classId", k[0], "long", "600");
		checkIn(main.get(), "签到成功");
		checkIn(main.get(), "已经签到请勿重复签到");
		post("sign/updateSignShow", "signId", sign);
		checkIn(main.get(), "签到已经结束");
		assertTrue(post("sign/selectStudentBySignId", "signId", sign).contains("\"studentId\":\"" + student.id + "\""));
	}

	/** Comes back to the "me" tab (a tapped button stays off for 30 s) and taps the card's check-in. */
	private static void checkIn(final MainActivity main, String answer) throws Exception {
		click(main, R.id.rb_main_class);
		waitFor(() -> main.findViewById(R.id.ll_fragment2_content) == null);
		click(main, R.id.rb_main_me);
		View button = cards(main, 1).getChildAt(1).findViewById(R.id.tv_fragment2_checkin);
		final int before = ShadowToast.shownToastCount();
		button.performClick();
		assertFalse(button.isEnabled());
		waitFor(() -> ShadowToast.shownToastCount() > before);
		assertEquals(answer, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void studyFiguresPerCourseAndForOneClass() throws Exception {
		final ActivityController<MainActivity> main = meTab(0);
		waitFor(() -> "学习时长:0.0小时".equals(text(main.get(), R.id.tv_headself_learntime)));
		click(main.get(), R.id.tv_headself_learntime);
		Intent toFigures = nextStarted(main.get());
		final StudyTimeActivity none = start(StudyTimeActivity.class, toFigures);
		waitFor(() -> none.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.ll_show).getVisibility());

		String[] k = teacherClass("13700000001", "王老师", "1");
		join(k);
		String sign = post("sign/teacherSendSign", "classId", k[0], "long", "600");
		post("sign/studentToSign", "classId", k[0], "uid", student.id);
		post("sign/updateSignShow", "signId", sign);
		post("sign/teacherSendSign", "classId", k[0], "long", "600");
		post("book/bookwatch", "userId", student.id, "articleId", "7", "watchtime", "1800000");
		post("book/bookwatchvideo", "userId", student.id, "articleId", "8", "watchtime", "1800000");
		final StudyTimeActivity figures = start(StudyTimeActivity.class, toFigures);
		waitFor(() -> figures.findViewById(R.id.ll_show).getVisibility() == View.VISIBLE);
		assertEquals("1", text(figures, R.id.tv_learnlong_vodios));
		assertEquals("1", text(figures, R.id.tv_learnlong_artial));
		assertEquals("1.0", text(figures, R.id.tv_learnlong_timelong));
		waitFor(() -> figures.findViewById(R.id.tv_percentage) != null);
		assertEquals("职业生涯规划", text(figures, R.id.tv_classname));
		assertEquals("50%", text(figures, R.id.tv_percentage));
		assertEquals(View.GONE, figures.findViewById(R.id.iv_nextright).getVisibility());

		click(main.get(), R.id.rb_main_class);
		click(main.get(), R.id.rb_main_me);
		cards(main.get(), 1).getChildAt(1).findViewById(R.id.ll_itemfragment2_all).performClick();
		final StudyTimeForTActivity one = start(StudyTimeForTActivity.class, nextStarted(main.get()));
		waitFor(() -> "50%".equals(text(one, R.id.tv_studytimefort_percentage)));
		assertEquals("职业生涯规划", text(one, R.id.tv_studytimefort_classname));
		assertEquals("1", text(one, R.id.tv_learnlong_vodios));
		assertEquals("1.0", text(one, R.id.tv_learnlong_timelong));
	}

	@Test
	public void myCoursesWithConceptChipsOpenChapters() throws Exception {
		ActivityController<MainActivity> main = meTab(0);
		click(main.get(), R.id.rl_head_myclass);
		Intent toCourses = nextStarted(main.get());
		final MyCourseActivity none = start(MyCourseActivity.class, toCourses);
		waitFor(() -> none.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);

		join(teacherClass("13700000001", "王老师", "1"));
		join(teacherClass("13700000002", "李老师", "2"));
		MyCourseActivity courses = start(MyCourseActivity.class, toCourses);
		final ListView list = courses.findViewById(R.id.lv_mycourse_show);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("就业指导", ((TextView) row.findViewById(R.id.tv_mycourseitem_title)).getText().toString());
		// a recycled row shows the chips of its new course only
		row = list.getAdapter().getView(1, row, list);
		assertEquals("职业生涯规划", ((TextView) row.findViewById(R.id.tv_mycourseitem_title)).getText().toString());
		ViewGroup holder = row.findViewById(R.id.ll_mycourseitem_content);
		assertEquals(1, holder.getChildCount());
		ViewGroup chips = (ViewGroup) holder.getChildAt(0);
		assertEquals(3, chips.getChildCount());
		assertEquals("探索职业", ((TextView) chips.getChildAt(1)).getText().toString());
		chips.getChildAt(1).performClick();
		Intent toChapter = nextStarted(courses);
		assertEquals(ChapterActivity.class.getName(), toChapter.getComponent().getClassName());
		assertEquals("2", toChapter.getStringExtra("conceptId"));
		assertEquals("探索职业", toChapter.getStringExtra("conceptTitle"));
	}
}
