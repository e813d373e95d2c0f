/*
 * Robolectric tests of the student app's class features, run as a student who is logged in before
 * each test. Helpers create teachers, classes, check-ins, questions and answers straight through
 * post, then the tests drive the me tab of MainActivity, the join screen, study figures, my
 * courses and the question screens, and compare what these show with what the server records.
 * Server answers arrive after the taps, so the helpers wait for card counts, a new dialog, an
 * adapter or a new toast before checking. Results of screens started for a result are handed back
 * by hand with receiveResult.
 */
package com.zalritor.xiaogu.student;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.AppTest;
import com.zalritor.xiaogu.common.activities.ChapterActivity;
import com.zalritor.xiaogu.common.activities.MainActivity;
import com.zalritor.xiaogu.common.activities.MyQuestionActivity;
import com.zalritor.xiaogu.common.activities.QuestionDetialActivity;
import com.zalritor.xiaogu.common.loadingDialog.SpotsDialog;
import com.zalritor.xiaogu.student.activities.AddClassSActivity;
import com.zalritor.xiaogu.student.activities.AddClassSTimeActivity;
import com.zalritor.xiaogu.student.activities.MyCourseActivity;
import com.zalritor.xiaogu.student.activities.StudyTimeActivity;
import com.zalritor.xiaogu.teacher.activities.StudyTimeForTActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
	/**
	 * The logged-in student that every test acts as, replaced before each test.
	 */
	private User student;

	@Before
	public void logInStudent() {
		// Name and university are set before logIn; the join screen shows this university as the
		// school, and blanking it later stops the footer from opening the join screen.
		student = account("13900000001", "", "pw");
		student.name = "小明";
		student.university = "示例大学";
		logIn(student);
	}

	/** A teacher's new class of the book: {classId, checkcode, teacherId}. */
	private String[] teacherClass(String phone, String name, String bookId) throws Exception {
		// A new teacher account with genre "2", whose class has two times separated by a comma.
		User t = account(phone, "", "pw");
		t.genre = "2";
		t.name = name;
		String classId = post("classes/inserts", "teacherId", t.id, "address", "教学楼101",
				"time", "周一 08:00,周三 14:30", "school", "示例大学", "bookId", bookId);
		// The teacher is new, so the first class in its course listing is this one, and its check
		// code is read from there.
		String code = new JSONArray(post("classes/course", "studentId", t.id, "type", "1"))
				.getJSONObject(0).getString("checkcode");
		return new String[] {classId, code, t.id};
	}

	private void join(String[] k) throws Exception {
		// Joins with the right check code straight through the server, without the join screen.
		post("classes/studentaddclass", "classId", k[0], "userId", student.id, "checkcode", k[1]);
	}

	/** The main screen on its "me" tab, once the student's class cards are drawn. */
	private ActivityController<MainActivity> meTab(int cards) throws Exception {
		// Built through a controller so a test can later cycle it through stop and restart.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		click(main.get(), R.id.rb_main_me);
		cards(main.get(), cards);
		return main;
	}

	/** Waits for that many cards (the header comes first, the footer and a spacer last). */
	private static LinearLayout cards(final Activity main, final int n) throws Exception {
		waitFor(() -> {
			LinearLayout content = main.findViewById(R.id.ll_fragment2_content);
			// The content can be absent while the tab is not shown, hence the null check; with one
			// class it holds 4 children, so the card is child 1 and the footer child 2.
			return content != null && content.getChildCount() == n + 3;
		});
		return main.findViewById(R.id.ll_fragment2_content);
	}

	/** Taps until the dialog opens (the screen's list arrives from the server first). */
	private static Dialog tapUntilDialog(final Activity a, final int id) throws Exception {
		final Dialog before = ShadowDialog.getLatestDialog();
		// Each pass taps again until the latest dialog is a different object from the one held
		// before the first tap.
		waitFor(() -> {
			click(a, id);
			return ShadowDialog.getLatestDialog() != before;
		});
		return ShadowDialog.getLatestDialog();
	}

	private static void pickCourse(Activity add, String title) throws Exception {
		ViewGroup books = tapUntilDialog(add, R.id.rlclassname).findViewById(R.id.ll_dialog_content);
		// Every dialog row whose text equals the title is tapped, and the join screen must then
		// show that title.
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
		// Teachers are picked by list position, not by name.
		teachers.performItemClick(null, position, 0);
	}

	/** Picks the time row on AddClassSTimeActivity and hands its result back. */
	private static void pickTime(AddClassSActivity add, int row) throws Exception {
		click(add, R.id.rltime);
		// The time screen is started by hand from the intent the join screen started, and the
		// row's second chip must show the class's second time.
		Intent toTimes = nextStarted(add);
		AddClassSTimeActivity times = start(AddClassSTimeActivity.class, toTimes);
		final LinearLayout rows = times.findViewById(R.id.ll_addtime_choice);
		waitFor(() -> rows.getChildCount() > 0);
		ViewGroup chips = (ViewGroup) ((ViewGroup) rows.getChildAt(row).findViewById(R.id.ll_time)).getChildAt(0);
		assertEquals("周三 14:30", ((TextView) chips.getChildAt(1)).getText().toString());
		// Tapping the whole row closes the time screen with result code 20; that code and its
		// result intent are handed back to the join screen by hand.
		rows.getChildAt(row).findViewById(R.id.ll_all).performClick();
		assertEquals(20, shadowOf(times).getResultCode());
		shadowOf(add).receiveResult(toTimes, 20, shadowOf(times).getResultIntent());
	}

	private AddClassSActivity chooseClass(String course, int teacher) throws Exception {
		// Leaves only the check code to type: course by title, teacher by position, and the first
		// time row.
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
		// With no classes the footer is child 1, labelled for joining, and tapping it opens the
		// join screen.
		ActivityController<MainActivity> main = meTab(0);
		LinearLayout content = cards(main.get(), 0);
		View foot = content.getChildAt(1);
		assertEquals("加入班级", ((TextView) foot.findViewById(R.id.tv_function)).getText().toString());
		foot.findViewById(R.id.ll_foot_addclass).performClick();
		assertStarted(main.get(), AddClassSActivity.class);

		join(teacherClass("13700000001", "王老师", "1"));
		// Going to the class tab and back rebuilds the me tab, which then loads the joined class.
		click(main.get(), R.id.rb_main_class);
		click(main.get(), R.id.rb_main_me);
		View card = cards(main.get(), 1).getChildAt(1);
		assertEquals("职业生涯规划", ((TextView) card.findViewById(R.id.tv_fragment2_classname)).getText().toString());
		assertEquals("王老师", ((TextView) card.findViewById(R.id.tv_fragment2_teachername)).getText().toString());
		assertEquals("教学楼101", ((TextView) card.findViewById(R.id.tv_fragment2_address)).getText().toString());
		// The comma-separated times are shown each followed by two spaces: "周一 08:00,周三 14:30"
		// becomes "周一 08:00  周三 14:30  ".
		assertEquals("周一 08:00  周三 14:30  ", ((TextView) card.findViewById(R.id.tv_fragment2_studytime)).getText().toString());
		assertEquals(View.VISIBLE, card.findViewById(R.id.tv_fragment2_checkin).getVisibility());

		// With the saved university blanked, the footer, now child 2, toasts instead of opening
		// the join screen.
		savePref("university", "");
		cards(main.get(), 1).getChildAt(2).findViewById(R.id.ll_foot_addclass).performClick();
		waitForToast("你所在的学校暂未购买课程");
	}

	@Test
	public void joinClassByCourseTeacherTimeAndCode() throws Exception {
		String[] k = teacherClass("13700000001", "王老师", "1");
		ActivityController<MainActivity> main = meTab(0);
		// The join screen is started from the footer's intent and shows the student's university
		// as the school.
		cards(main.get(), 0).getChildAt(1).findViewById(R.id.ll_foot_addclass).performClick();
		AddClassSActivity add = start(AddClassSActivity.class, nextStarted(main.get()));
		assertEquals("示例大学", text(add, R.id.tv_addclass_school));
		pickCourse(add, "职业生涯规划");
		pickTeacher(add, 0);
		assertEquals("王老师", text(add, R.id.tv_teacher));
		pickTime(add, 0);
		// The chosen row's times come back as the raw comma-separated string.
		assertEquals("周一 08:00,周三 14:30", text(add, R.id.tvtime));

		// The wrong code is whichever of "0000" or "1111" differs from the real one.
		type(add, R.id.tvcode, k[1].equals("0000") ? "1111" : "0000");
		click(add, R.id.rl_addclass_subsim);
		waitForToast("班级验证码错误");
		type(add, R.id.tvcode, k[1]);
		click(add, R.id.rl_addclass_subsim);
		waitForToast("加入成功");
		assertTrue(add.isFinishing());

		// Cycling the main screen through stop and restart reloads the tab, after which the new
		// card names the teacher.
		main.pause().stop().restart().start().resume();
		// the reload shows the loading dialog again
		assertTrue(ShadowDialog.getLatestDialog() instanceof SpotsDialog);
		View card = cards(main.get(), 1).getChildAt(1);
		assertEquals("王老师", ((TextView) card.findViewById(R.id.tv_fragment2_teachername)).getText().toString());
	}

	@Test
	public void joinScreenAsksForEachChoiceAndJoinsOnlyTheShownClass() throws Exception {
		// Two classes of book 1 and one of book 2; only k's code is used.
		String[] k = teacherClass("13700000001", "王老师", "1");
		teacherClass("13700000002", "李老师", "1");
		teacherClass("13700000003", "赵老师", "2");
		AddClassSActivity add = start(AddClassSActivity.class);
		// Each choice is refused with its own toast until the one before it is made: course, then
		// teacher, then class.
		tapForToast(add, R.id.rlteacher, "请先选择课程");
		tapForToast(add, R.id.rltime, "请先选择授课教师");
		tapForToast(add, R.id.rl_addclass_subsim, "请先选择你要添加的班级");
		pickCourse(add, "职业生涯规划");
		// Position 1 of the teacher list is k's teacher.
		pickTeacher(add, 1);
		assertEquals("王老师", text(add, R.id.tv_teacher));
		pickTime(add, 0);
		// With a class chosen but no code typed, the code is asked for.
		tapForToast(add, R.id.rl_addclass_subsim, "请输入校验码");

		// another teacher, then another course: the teacher and class chosen before are neither listed nor joined
		type(add, R.id.tvcode, k[1]);
		// Picking another teacher empties the chosen time, so k's typed code has no class to join.
		pickTeacher(add, 0);
		assertEquals("", text(add, R.id.tvtime));
		tapForToast(add, R.id.rl_addclass_subsim, "请先选择你要添加的班级");
		// For the other course the teacher tap answers with the busy toast, and the later choices
		// stay blocked.
		pickCourse(add, "就业指导");
		tapForToast(add, R.id.rlteacher, "服务器忙，请稍后再试");
		tapForToast(add, R.id.rltime, "请先选择授课教师");
		tapForToast(add, R.id.rl_addclass_subsim, "请先选择你要添加的班级");
		// The student's course listing is still empty, so nothing was joined along the way.
		assertEquals("[]", post("classes/course", "studentId", student.id));

		// Once k is joined through the server, choosing it again on the screen is refused as
		// already added.
		join(k);
		add = chooseClass("职业生涯规划", 1);
		type(add, R.id.tvcode, k[1]);
		click(add, R.id.rl_addclass_subsim);
		waitForToast("已添加，请选择其他班级");

		// a class its teacher has closed since, or class times that cannot be read, are told
		post("classes/del", "classId", k[0]);
		// After the delete, the same submit is answered with the busy toast.
		tapForToast(add, R.id.rl_addclass_subsim, "服务器忙，请稍后再试");
		server.route("classes/get_times", c -> new JsonPrimitive("忙"));
		click(add, R.id.rltime);
		// The count is taken after the tap on the time row, so only a toast from the time screen
		// started next ends the wait.
		final int before = ShadowToast.shownToastCount();
		start(AddClassSTimeActivity.class, nextStarted(add));
		waitFor(() -> ShadowToast.shownToastCount() > before);
		assertEquals("服务器忙，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkInFromCardWhileTeachersCheckInRuns() throws Exception {
		String[] k = teacherClass("13700000001", "王老师", "1");
		join(k);
		ActivityController<MainActivity> main = meTab(1);
		// Check-in is tried before any is opened, twice while the 600-long one runs, and again
		// after it is closed, each with its own answer.
		checkIn(main.get(), "老师尚未发布签到");
		String sign = post("sign/teacherSendSign", "classId", k[0], "long", "600");
		checkIn(main.get(), "签到成功");
		checkIn(main.get(), "已经签到请勿重复签到");
		post("sign/updateSignShow", "signId", sign);
		checkIn(main.get(), "签到已经结束");
		// The server's list for that check-in must name the student.
		assertTrue(post("sign/selectStudentBySignId", "signId", sign).contains("\"studentId\":\"" + student.id + "\""));
	}

	/** Comes back to the "me" tab (a tapped button stays off for 30 s) and taps the card's check-in. */
	private static void checkIn(final MainActivity main, String answer) throws Exception {
		// Leaving for the class tab until the me content is gone, then returning, gives a new card
		// whose button has not yet been tapped.
		click(main, R.id.rb_main_class);
		waitFor(() -> main.findViewById(R.id.ll_fragment2_content) == null);
		click(main, R.id.rb_main_me);
		View button = cards(main, 1).getChildAt(1).findViewById(R.id.tv_fragment2_checkin);
		final int before = ShadowToast.shownToastCount();
		button.performClick();
		// The button turns off as soon as it is tapped, before any answer.
		assertFalse(button.isEnabled());
		waitFor(() -> ShadowToast.shownToastCount() > before);
		assertEquals(answer, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void studyFiguresPerCourseAndForOneClass() throws Exception {
		final ActivityController<MainActivity> main = meTab(0);
		// With no classes the header shows 0.0 hours, and the figures screen shows its empty view
		// with the figures hidden.
		waitFor(() -> "学习时长:0.0小时".equals(text(main.get(), R.id.tv_headself_learntime)));
		click(main.get(), R.id.tv_headself_learntime);
		Intent toFigures = nextStarted(main.get());
		final StudyTimeActivity none = start(StudyTimeActivity.class, toFigures);
		waitFor(() -> none.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.ll_show).getVisibility());

		String[] k = teacherClass("13700000001", "王老师", "1");
		join(k);
		// The student checks into the first of two check-ins, so attendance is 1 of 2, shown as
		// 50%.
		String sign = post("sign/teacherSendSign", "classId", k[0], "long", "600");
		post("sign/studentToSign", "classId", k[0], "uid", student.id);
		post("sign/updateSignShow", "signId", sign);
		post("sign/teacherSendSign", "classId", k[0], "long", "600");
		// Two watches of 1,800,000 each, one article and one video, add up to 3,600,000 and are
		// shown as 1.0 hours, with a count of one for each kind.
		post("book/bookwatch", "userId", student.id, "articleId", "7", "watchtime", "1800000");
		post("book/bookwatchvideo", "userId", student.id, "articleId", "8", "watchtime", "1800000");
		// The same intent starts a new figures screen that loads what the server now holds.
		final StudyTimeActivity figures = start(StudyTimeActivity.class, toFigures);
		waitFor(() -> figures.findViewById(R.id.ll_show).getVisibility() == View.VISIBLE);
		assertEquals("1", text(figures, R.id.tv_learnlong_vodios));
		assertEquals("1", text(figures, R.id.tv_learnlong_artial));
		assertEquals("1.0", text(figures, R.id.tv_learnlong_timelong));
		waitFor(() -> figures.findViewById(R.id.tv_percentage) != null);
		assertEquals("职业生涯规划", text(figures, R.id.tv_classname));
		assertEquals("50%", text(figures, R.id.tv_percentage));
		// With a single course there is no next page, so the right arrow is hidden.
		assertEquals(View.GONE, figures.findViewById(R.id.iv_nextright).getVisibility());

		click(main.get(), R.id.rb_main_class);
		click(main.get(), R.id.rb_main_me);
		// Tapping the card opens the one-class figures screen, which must show the same numbers.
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
		// With no classes the courses screen shows its empty view.
		waitFor(() -> none.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);

		join(teacherClass("13700000001", "王老师", "1"));
		join(teacherClass("13700000002", "李老师", "2"));
		MyCourseActivity courses = start(MyCourseActivity.class, toCourses);
		final ListView list = courses.findViewById(R.id.lv_mycourse_show);
		waitFor(() -> list.getAdapter() != null);
		// Two classes of two books give two courses, the book 2 course first.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("就业指导", ((TextView) row.findViewById(R.id.tv_mycourseitem_title)).getText().toString());
		// a recycled row shows the chips of its new course only
		row = list.getAdapter().getView(1, row, list);
		assertEquals("职业生涯规划", ((TextView) row.findViewById(R.id.tv_mycourseitem_title)).getText().toString());
		// The holder has exactly one child, this course's chip group, which has 3 chips, the
		// second titled 探索职业.
		ViewGroup holder = row.findViewById(R.id.ll_mycourseitem_content);
		assertEquals(1, holder.getChildCount());
		ViewGroup chips = (ViewGroup) holder.getChildAt(0);
		assertEquals(3, chips.getChildCount());
		assertEquals("探索职业", ((TextView) chips.getChildAt(1)).getText().toString());
		// Tapping a chip opens the chapter screen with that chip's concept id and title as extras.
		chips.getChildAt(1).performClick();
		Intent toChapter = nextStarted(courses);
		assertEquals(ChapterActivity.class.getName(), toChapter.getComponent().getClassName());
		assertEquals("2", toChapter.getStringExtra("conceptId"));
		assertEquals("探索职业", toChapter.getStringExtra("conceptTitle"));
	}

	/** A question of the teacher's class; returns its id. */
	private String question(String[] k, String content) throws Exception {
		// Posted as the teacher, k[2], in class k[0].
		return post("question/release_questions", "classId", k[0], "userId", k[2], "content", content);
	}

	/** My questions and answers from the "me" tab's header. */
	private MyQuestionActivity myQuestions() throws Exception {
		// Waits for exactly one class card, so callers join one class first.
		ActivityController<MainActivity> main = meTab(1);
		click(main.get(), R.id.rl_head_myquestion);
		return start(MyQuestionActivity.class, nextStarted(main.get()));
	}

	/** The list of one tab once the server's answer is shown. */
	private static ListView tabList(final MyQuestionActivity questions, final int tab, final int list) throws Exception {
		waitFor(() -> {
			// FragmentPagerAdapter tags its pages "android:switcher:" + pager id + ":" + position,
			// which finds a tab's fragment; the wait ends once that fragment's list has an
			// adapter.
			Fragment f = questions.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
			return f != null && f.getView() != null && ((ListView) f.getView().findViewById(list)).getAdapter() != null;
		});
		return questions.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab)
				.getView().findViewById(list);
	}

	@Test
	public void myQuestionsAndAnswersWithSwipeDelete() throws Exception {
		String[] k = teacherClass("13700000001", "王老师", "1");
		join(k);
		String q = question(k, "你的职业兴趣是什么?");
		question(teacherClass("13700000002", "李老师", "2"), "别班的问题");
		post("question/answer_question", "userId", student.id, "questionId", q, "content", "喜欢教书");

		MyQuestionActivity questions = myQuestions();
		assertEquals("我的问答", text(questions, R.id.tv_artuclelist_title));
		ListView asked = tabList(questions, 0, R.id.lv_learnsub_show);
		// Two questions exist, but only the one from the joined class is listed.
		assertEquals(1, asked.getAdapter().getCount());
		View row = asked.getAdapter().getView(0, null, asked);
		assertEquals("你的职业兴趣是什么?", ((TextView) row.findViewById(R.id.tv_myquestion_content)).getText().toString());
		asked.performItemClick(row, 0, 0);
		Intent toDetail = nextStarted(questions);
		assertEquals(QuestionDetialActivity.class.getName(), toDetail.getComponent().getClassName());
		assertEquals(q, toDetail.getStringExtra("questionId"));

		// The tab strip's first child holds the tab views; tab 1 is the answers tab, and tapping
		// it moves the pager to page 1.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) questions.findViewById(R.id.pagerSlidingTabStrip)).getChildAt(0);
		assertEquals("回答", ((TextView) tabs.getChildAt(1)).getText().toString());
		tabs.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) questions.findViewById(R.id.viewPager)).getCurrentItem());
		final ListView answered = tabList(questions, 1, R.id.smListview);
		// The answers list is waited on by laid-out children; each child wraps the row at 0 and a
		// menu at 1 whose first view deletes.
		waitFor(() -> answered.getChildCount() == 1);
		row = ((ViewGroup) answered.getChildAt(0)).getChildAt(0);
		assertEquals("班级" + k[0], ((TextView) row.findViewById(R.id.tv_answer_classname)).getText().toString());
		assertEquals("你的职业兴趣是什么?", ((TextView) row.findViewById(R.id.tv_answer_question)).getText().toString());
		assertEquals("喜欢教书", ((TextView) row.findViewById(R.id.tv_answer_answer)).getText().toString());
		((ViewGroup) ((ViewGroup) answered.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		// The delete removes the answer from the list and from the server.
		waitForToast("删除回答成功");
		assertEquals(0, answered.getAdapter().getCount());
		assertEquals("[]", post("question/myanswer", "userId", student.id));
	}

	@Test
	public void answersDeletedOneAfterTheOtherLeaveTheThirdOne() throws Exception {
		String[] k = teacherClass("13700000001", "王老师", "1");
		join(k);
		String q = question(k, "你的职业兴趣是什么?");
		// Three answers to one question, posted in the order 喜欢教书, 喜欢画画, 喜欢唱歌.
		for (String content : new String[] {"喜欢教书", "喜欢画画", "喜欢唱歌"}) {
			post("question/answer_question", "userId", student.id, "questionId", q, "content", content);
		}
		final ListView answered = tabList(myQuestions(), 1, R.id.smListview);
		waitFor(() -> answered.getAdapter().getCount() == 3);
		// the second delete is tapped before the answer to the first one is shown
		deleteAnswer(answered, 0);
		// Polls the server every 20 ms, up to 500 times (10 s), until it holds 2 answers, without
		// waiting for the list to change.
		for (int i = 0; i < 500 && new JSONArray(post("question/myanswer", "userId", student.id)).length() != 2; i++) {
			Thread.sleep(20);
		}
		// The list still holds all three rows, so the answer left is the one at position 2, the
		// first posted.
		deleteAnswer(answered, 1);
		waitFor(() -> answered.getAdapter().getCount() == 1);
		View row = answered.getAdapter().getView(0, null, answered);
		assertEquals("喜欢教书", ((TextView) row.findViewById(R.id.tv_answer_answer)).getText().toString());
	}

	private static void deleteAnswer(ListView answered, int position) {
		// The row is built fresh from the adapter, and the delete view in its menu is clicked
		// without the row being on screen.
		ViewGroup row = (ViewGroup) answered.getAdapter().getView(position, null, answered);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
	}

	@Test
	public void readQuestionWithAnswersAndAnswerIt() throws Exception {
		String[] k = teacherClass("13700000001", "王老师", "1");
		join(k);
		String q = question(k, "你的职业兴趣是什么?");
		// A second student who joins with the right code and answers the question.
		User other = account("13900000002", "", "pw");
		other.name = "小红";
		post("classes/studentaddclass", "classId", k[0], "userId", other.id, "checkcode", k[1]);
		post("question/answer_question", "userId", other.id, "questionId", q, "content", "喜欢画画");

		MyQuestionActivity questions = myQuestions();
		ListView asked = tabList(questions, 0, R.id.lv_learnsub_show);
		asked.performItemClick(null, 0, 0);
		Intent toDetail = nextStarted(questions);
		final QuestionDetialActivity detail = start(QuestionDetialActivity.class, toDetail);
		final LinearLayout show = detail.findViewById(R.id.ll_question_show);
		// Once loaded, the detail holds 2 children, the last of which is the answers list.
		waitFor(() -> show.getChildCount() == 2);
		assertEquals("你的职业兴趣是什么?", text(detail, R.id.tv_questionitem_content));
		// The class name field shows the teacher's name.
		assertEquals("王老师", text(detail, R.id.tv_questionitem_classname));
		assertEquals(1, answers(show).getCount());
		assertEquals("喜欢画画", answerText(show, 0));

		click(detail, R.id.et_detial_comment);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView send = dialog.findViewById(R.id.tv_disscuss_send);
		((TextView) dialog.findViewById(R.id.ed_disscuss_centent)).setText("  ");
		// Blank text is refused with a toast.
		send.performClick();
		waitForToast("你还没有写任何评论");
		((TextView) dialog.findViewById(R.id.ed_disscuss_centent)).setText("喜欢教书");
		assertTrue(send.isEnabled());
		send.performClick();
		waitForToast("回答成功");
		// After the answer the list reloads with 2 answers, the new one first, and the dialog is
		// closed.
		waitFor(() -> answers(show).getCount() == 2);
		assertEquals("喜欢教书", answerText(show, 0));
		assertFalse(dialog.isShowing());

		// Back closes the detail with result code 20; once that is handed back, the answers tab
		// holds the student's one answer.
		click(detail, R.id.iv_question_back);
		assertEquals(20, shadowOf(detail).getResultCode());
		shadowOf(questions).receiveResult(toDetail, 20, shadowOf(detail).getResultIntent());
		final ListView answered = tabList(questions, 1, R.id.smListview);
		waitFor(() -> answered.getAdapter().getCount() == 1);
	}

	@Test
	public void answerWhoseReloadCannotBeReadKeepsOneAnswerList() throws Exception {
		String[] k = teacherClass("13700000001", "王老师", "1");
		join(k);
		String q = question(k, "你的职业兴趣是什么?");
		post("question/answer_question", "userId", student.id, "questionId", q, "content", "喜欢画画");
		Intent toDetail = new Intent(RuntimeEnvironment.getApplication(), QuestionDetialActivity.class);
		// Started directly, with only the question id as extra.
		final QuestionDetialActivity detail = start(QuestionDetialActivity.class, toDetail.putExtra("questionId", q));
		final LinearLayout show = detail.findViewById(R.id.ll_question_show);
		waitFor(() -> show.getChildCount() == 2);
		assertEquals(View.GONE, detail.findViewById(R.id.tv_empty).getVisibility());

		// From here the detail reload gets a bare string.
		server.route("question/detail", c -> new JsonPrimitive("忙"));
		click(detail, R.id.et_detial_comment);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.ed_disscuss_centent)).setText("喜欢教书");
		dialog.findViewById(R.id.tv_disscuss_send).performClick();
		// The failed reload shows the empty view, but the layout keeps a single answers list with
		// its one old answer.
		waitFor(() -> detail.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
		assertEquals(2, show.getChildCount());
		assertEquals(1, answers(show).getCount());
	}

	private static ListAdapter answers(LinearLayout show) {
		// The answers list is taken as the last child of the detail's layout.
		return ((ListView) show.getChildAt(show.getChildCount() - 1)).getAdapter();
	}

	private static String answerText(LinearLayout show, int i) {
		ListView list = (ListView) show.getChildAt(show.getChildCount() - 1);
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.tv_commentlist_content)).getText().toString();
	}

	@Test
	public void attendanceCountsCheckInsSinceJoiningPerClassPage() throws Exception {
		String[] a = teacherClass("13700000001", "王老师", "1");
		// Class a has one check-in before the student joins and one after, which the student
		// signs, so its attendance counts 1 of 1, 100%.
		post("sign/teacherSendSign", "classId", a[0], "long", "600");
		join(a);
		post("sign/teacherSendSign", "classId", a[0], "long", "600");
		post("sign/studentToSign", "classId", a[0], "uid", student.id);
		String[] b = teacherClass("13700000002", "李老师", "2");
		join(b);
		// Class b has one check-in the student misses, 0 of 1, 0%.
		post("sign/teacherSendSign", "classId", b[0], "long", "600");
		// 360,000 of watch time is shown as 0.1 hours on the first page, and the second page shows
		// 0.0.
		post("book/bookwatch", "userId", student.id, "articleId", "19", "watchtime", "360000");

		final StudyTimeActivity figures = start(StudyTimeActivity.class);
		waitFor(() -> figures.findViewById(R.id.ll_show).getVisibility() == View.VISIBLE);
		assertEquals("0.1", text(figures, R.id.tv_learnlong_timelong));
		// On the first page the left arrow is off; one tap right reaches page 1, the last of two,
		// which turns the right arrow off.
		assertFalse(figures.findViewById(R.id.iv_nextleft).isEnabled());
		click(figures, R.id.iv_nextright);
		assertEquals("0.0", text(figures, R.id.tv_learnlong_timelong));
		assertFalse(figures.findViewById(R.id.iv_nextright).isEnabled());
		final ViewPager pages = figures.findViewById(R.id.vp_studenttiem_show);
		assertEquals(1, pages.getCurrentItem());
		// Pages are found by course name, not by the pager's child order.
		waitFor(() -> pages.getChildCount() == 2);
		assertEquals("0%", percentage(pages, "就业指导"));
		assertEquals("100%", percentage(pages, "职业生涯规划"));
	}

	private static String percentage(ViewGroup pages, String course) {
		for (int i = 0; i < pages.getChildCount(); i++) {
			View page = pages.getChildAt(i);
			if (course.equals(((TextView) page.findViewById(R.id.tv_classname)).getText().toString())) {
				return ((TextView) page.findViewById(R.id.tv_percentage)).getText().toString();
			}
		}
		// No page has the course, so null is returned and the caller's assertEquals fails.
		return null;
	}
}
