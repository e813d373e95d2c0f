/*
 * Drives the app's main screen and the screens it opens through Robolectric against a stub server,
 * checking the text, icons and started intents that each screen produces. Each test seeds the
 * server through `post`, the `server.store` data or `server.route` overrides, then starts
 * activities and clicks or drags their views. Expected values branch on `isTeacher()`, so the same
 * tests cover either role. Network answers arrive asynchronously, so checks poll with `waitFor`,
 * while `tab` and `pull` idle the main looper so posted work runs first. The private helpers turn
 * adapters, drawables and fragments into plain strings and resource ids for the assertions.
 */
package com.zalritor.xiaogu.common;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.activities.ArticleDetailActivity;
import com.zalritor.xiaogu.common.activities.ArticleListActivity;
import com.zalritor.xiaogu.common.activities.BookInfoActivity;
import com.zalritor.xiaogu.common.activities.ChapterActivity;
import com.zalritor.xiaogu.common.activities.ChoiceActivity;
import com.zalritor.xiaogu.common.activities.MainActivity;
import com.zalritor.xiaogu.common.activities.SearchActivity;
import com.zalritor.xiaogu.common.activities.WebViewActivity;
import com.zalritor.xiaogu.common.fragment.Fragment1;
import com.zalritor.xiaogu.common.fragment.Fragment3;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import stubserver.Api;
import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its tabs: course home, books and concepts, career article lists, news, search, web news. */
public class MainScreenJobsTest extends AppTest {

	/** A person touches the screen: no list row is selected as with keys. */
	@Before
	public void touchMode() {
		// Runs before every test, so each activity started afterwards is created in touch mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/**
	 * Each choice image shows a role-specific icon, finishes the choice screen when clicked, and
	 * the intent it starts opens MainActivity on the matching tab: `iv_choicezixun` leads to
	 * Fragment3 with `rb_main_zixun` checked, and `iv_choiceclass` leads to Fragment1.
	 */
	@Test
	public void choiceOpensMatchingTabWithRoleIcons() {
		ChoiceActivity choice = start(ChoiceActivity.class);
		assertEquals(isTeacher() ? R.mipmap.icon_choisexuxun_teacher : R.mipmap.icon_choisezixun_student,
				res(choice.findViewById(R.id.iv_choicezixun)));
		click(choice, R.id.iv_choicezixun);
		assertTrue(choice.isFinishing());
		// The intent the choice screen started is replayed into a new MainActivity, so only that
		// intent's extras decide which tab comes up.
		MainActivity main = start(MainActivity.class, nextStarted(choice));
		assertTrue(tab(main) instanceof Fragment3);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_main_zixun)).isChecked());

		// A fresh ChoiceActivity is needed because the first one is already finishing.
		choice = start(ChoiceActivity.class);
		assertEquals(isTeacher() ? R.mipmap.icon_choiseclass_teacher : R.mipmap.icon_choiseclass_student,
				res(choice.findViewById(R.id.iv_choiceclass)));
		click(choice, R.id.iv_choiceclass);
		assertTrue(tab(start(MainActivity.class, nextStarted(choice))) instanceof Fragment1);
	}

	@Test
	public void mainTabsShowHomeMeWithClassCardsAndNews() throws Exception {
		User user = user("示例大学");
		// As a student, a separate teacher account is created to own the class; as a teacher, the
		// logged-in user owns it.
		User teacher = isTeacher() ? user : account("13900000000", "", "secret");
		teacher.genre = "2";
		teacher.name = "王老师";
		post("classes/inserts", "teacherId", teacher.id, "address", "教学楼A101", "time", "周一 08:00,周三 14:30",
				"school", "示例大学", "bookId", "2");
		if (!isTeacher()) {
			// A student joins the first class in the returned list, using that class's `classId`
			// and `checkcode`.
			JSONArray mine = new JSONArray(post("classes/course/", "studentId", teacher.id, "type", "1"));
			post("classes/studentaddclass", "classId", mine.getJSONObject(0).getString("classId"), "userId", user.id,
					"checkcode", mine.getJSONObject(0).getString("checkcode"));
		}
		final MainActivity main = start(MainActivity.class);
		assertTrue(tab(main) instanceof Fragment1);

		click(main, R.id.rb_main_me);
		// Compared by simple name because the Me fragment class differs by role.
		assertEquals(isTeacher() ? "FragmentT" : "FragmentS", tab(main).getClass().getSimpleName());
		// The class card fills in after the tab switch, so the test waits for its view to exist.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.tv_fragment2_classname) != null;
			}
		});
		assertEquals("就业指导", text(main, R.id.tv_fragment2_classname));
		assertEquals("教学楼A101", text(main, R.id.tv_fragment2_address));
		assertEquals("周一 08:00  周三 14:30  ", text(main, R.id.tv_fragment2_studytime));
		// The `tv_function` label differs per role.
		assertEquals(isTeacher() ? "创建班级" : "加入班级", text(main, R.id.tv_function));

		click(main, R.id.rb_main_zixun);
		assertTrue(tab(main) instanceof Fragment3);
	}

	@Test
	public void courseHomeShowsBooksAndCareersRefreshesAndCaches() throws Exception {
		// At this university the expected state is book 0 unlocked and book 1 locked.
		User user = user("第三示例大学");
		final MainActivity main = home();
		final View home = tab(main).getView();
		ViewGroup dots = home.findViewById(R.id.ll_focus_indicator_container);
		// Three banner dots: the first is the role-coloured current one and the others are white.
		assertEquals(3, dots.getChildCount());
		assertEquals(isTeacher() ? R.mipmap.dot_blue : R.mipmap.dot_green, res(dots.getChildAt(0)));
		assertEquals(R.mipmap.dot_white, res(dots.getChildAt(1)));
		final AdapterView<?> books = books(home);
		assertEquals(4, books.getAdapter().getCount());
		assertEquals("职业生涯规划", bookTitle(books, 0));
		assertEquals(R.mipmap.inner_unlock, bookLock(books, 0));
		assertEquals(R.mipmap.inner_lock, bookLock(books, 1));

		// `performItemClick` is passed a null view and id 0, so the listener must act on the
		// position alone.
		books.performItemClick(null, 0, 0);
		Intent book = nextStarted(main);
		assertEquals(BookInfoActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("1", book.getStringExtra("bookId"));
		assertEquals("职业生涯规划", book.getStringExtra("booktitle"));
		books.performItemClick(null, 1, 0);
		assertEquals("您所在学校未开通此课程", ShadowToast.getTextOfLatestToast());
		// Position 3 is the last of the four items and gives the "more books" toast rather than
		// opening a book.
		books.performItemClick(null, 3, 0);
		assertEquals("更多书籍即将上线", ShadowToast.getTextOfLatestToast());

		ViewGroup content = home.findViewById(R.id.ll_fragment1_content);
		assertEquals(5, content.getChildCount());
		// Child 2 of the five home sections is the career section; its article at position 1 has
		// `article_id` "20".
		View career = content.getChildAt(2);
		assertEquals("求职就业精选", ((TextView) career.findViewById(R.id.tv_item_title)).getText().toString());
		AdapterView<?> articles = career.findViewById(R.id.item_gallery);
		assertEquals(4, articles.getAdapter().getCount());
		articles.performItemClick(null, 1, 0);
		Intent article = nextStarted(main);
		assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("20", article.getStringExtra("article_id"));
		assertEquals("就业指导", article.getStringExtra("booktitle"));

		// Changing the stub user's university and pulling to refresh should unlock book 1. The row
		// is rebuilt on each poll because the gallery may be replaced.
		user.university = "示例大学";
		pull(home.findViewById(R.id.mScrollView));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bookLock(books(home), 1) == R.mipmap.inner_unlock;
			}
		});
		// Still five sections after the refresh, so refreshed sections replace the old ones rather
		// than being added to them.
		assertEquals(5, content.getChildCount());

		user.university = "第三示例大学";
		// With `home/get_info` failing and the university reverted, a new home can only show book
		// 1 unlocked from the result stored by the earlier refresh.
		server.route("home/get_info", c -> Api.fail("-1", "down"));
		MainActivity again = start(MainActivity.class);
		assertEquals(R.mipmap.inner_unlock, bookLock(books(tab(again).getView()), 1));
	}

	@Test
	public void bookShowsConceptsAndConceptShowsSectionsWithArticles() throws Exception {
		user("示例大学");
		MainActivity main = home();
		books(tab(main).getView()).performItemClick(null, 0, 0);
		final BookInfoActivity info = start(BookInfoActivity.class, nextStarted(main));
		final ListView concepts = info.findViewById(R.id.lv_bookinfo_content);
		// Concepts load after the activity starts; four rows are expected.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return concepts.getAdapter() != null && concepts.getAdapter().getCount() == 4;
			}
		});
		assertEquals("职业生涯规划", text(info, R.id.tv_bookinfo_name));
		assertEquals("帮助你认识自我、探索职业世界，做出适合自己的生涯决策。", text(info, R.id.tv_bookinfo_content));
		concepts.performItemClick(null, 3, 0);
		assertEquals("您所在的学校未开通此课程", ShadowToast.getTextOfLatestToast());
		// The locked concept shows a toast and starts nothing.
		assertNull(nextStarted(info));

		// The concept at position 2 carries `conceptId` "2".
		concepts.performItemClick(null, 2, 0);
		Intent toChapter = nextStarted(info);
		assertEquals("2", toChapter.getStringExtra("conceptId"));
		final ChapterActivity chapter = start(ChapterActivity.class, toChapter);
		assertEquals("探索职业", text(chapter, R.id.tv_chapter_title));
		final ExpandableListView sections = chapter.findViewById(R.id.elv_chapter_content);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return sections.getExpandableListAdapter() != null;
			}
		});
		assertEquals(2, sections.getExpandableListAdapter().getGroupCount());
		assertEquals("第二节 生涯人物访谈", sections.getExpandableListAdapter().getGroup(1));
		assertEquals(2, sections.getExpandableListAdapter().getChildrenCount(1));
		// With group 0 collapsed, flat positions run group 0 at 0, group 1 at 1 and its two
		// children at 2 and 3, so position 3 is group 1's second article, id "14".
		sections.expandGroup(1);
		sections.performItemClick(null, 3, 0);
		Intent article = nextStarted(chapter);
		assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("14", article.getStringExtra("article_id"));
		assertEquals("1", article.getStringExtra("bookId"));
		assertEquals("职业生涯规划", article.getStringExtra("booktitle"));
	}

	@Test
	public void careerSeeMoreListsHotAndLatestArticles() throws Exception {
		user("示例大学");
		MainActivity main = home();
		ViewGroup content = tab(main).getView().findViewById(R.id.ll_fragment1_content);
		// The see-more link of section 1 opens ArticleListActivity with that section's title.
		content.getChildAt(1).findViewById(R.id.tv_item_seemore).performClick();
		final ArticleListActivity list = start(ArticleListActivity.class, nextStarted(main));
		assertEquals("生涯规划精选", text(list, R.id.tv_artuclelist_title));
		ViewPager pager = list.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("最热", pager.getAdapter().getPageTitle(0));
		// Both pager pages are read now; their lists get adapters only once the answers arrive.
		final ListView hot = page(list, pager, 0);
		final ListView latest = page(list, pager, 1);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return hot.getAdapter() != null && latest.getAdapter() != null;
			}
		});
		assertEquals(12, hot.getAdapter().getCount());
		assertEquals("了解行业与职业", row(hot, 0, R.id.tv_findItem_title));
		assertEquals("制定行动计划", row(latest, 0, R.id.tv_findItem_title));
		// The click goes to `rl_item_all` inside a row built by the adapter, not through the
		// list's item click, and opens article "11".
		hot.getAdapter().getView(0, null, hot).findViewById(R.id.rl_item_all).performClick();
		Intent article = nextStarted(list);
		assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("11", article.getStringExtra("article_id"));
		assertEquals("1", article.getStringExtra("bookId"));
	}

	@Test
	public void newsShowsCategoriesBannersListsAndRefreshes() throws Exception {
		user("示例大学");
		final MainActivity main = news();
		View news = tab(main).getView();
		// Tab labels come from the server's categories; index 1 labels `rb_find_shits`.
		assertEquals("就业", text(main, R.id.rb_find_shits));
		assertEquals("案例", text(main, R.id.rb_find_case));
		assertEquals(3, ((ViewGroup) news.findViewById(R.id.ll_focus_indicator_container)).getChildCount());
		final ListView list = news.findViewById(R.id.lv_fragment3_content);
		assertEquals("大学生创业扶持政策解读", row(list, 2, R.id.tv_findItem_title));
		// the first tap on the first tab opens its article
		tap(list, 2);
		assertEquals(ArticleDetailActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		// On the `rb_find_shits` tab, row 2 opens article "3" and row 3 opens WebViewActivity.
		click(main, R.id.rb_find_shits);
		assertEquals("今年秋季招聘会时间公布", row(list, 2, R.id.tv_findItem_title));
		tap(list, 2);
		Intent article = nextStarted(main);
		assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("3", article.getStringExtra("article_id"));
		tap(list, 3);
		assertEquals(WebViewActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// Rows 1, `count - 2` and `count - 1` start nothing, whether `tap` skips them as disabled
		// or the listener ignores them.
		tap(list, 1);
		tap(list, list.getCount() - 2);
		tap(list, list.getCount() - 1);
		assertNull(nextStarted(main));

		// Renaming category 1 in the stub data and pulling the list should relabel
		// `rb_find_shits`, showing that categories are fetched again on refresh.
		server.store.data.getAsJsonArray("categories").get(1).getAsJsonObject().addProperty("catname", "求职");
		pull(list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "求职".equals(text(main, R.id.rb_find_shits));
			}
		});
	}

	@Test
	public void searchShowsCountAndResults() throws Exception {
		MainActivity main = news();
		click(main, R.id.iv_fragment3_search);
		final SearchActivity search = start(SearchActivity.class, nextStarted(main));
		TextView keyword = search.findViewById(R.id.et_search);
		// An empty keyword only shows a toast.
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());

		keyword.setText("创业");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return search.findViewById(R.id.ll_result).getVisibility() == View.VISIBLE;
			}
		});
		// Six matches for "创业"; row 2 opens article "30" of book "3".
		assertEquals("共搜索到6条相关资讯", text(search, R.id.tv_search_num));
		ListView list = search.findViewById(R.id.lv_search_result);
		assertEquals("评估创业机会", row(list, 2, R.id.tv_findItem_title));
		list.performItemClick(null, 2, 0);
		Intent article = nextStarted(search);
		assertEquals("30", article.getStringExtra("article_id"));
		assertEquals("3", article.getStringExtra("bookId"));

		// A keyword with no matches shows a count of 0 and hides the result list.
		keyword.setText("没有这个词");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "共搜索到0条相关资讯".equals(text(search, R.id.tv_search_num));
			}
		});
		assertEquals(View.GONE, list.getVisibility());

		// answers without a list of results empty the list shown before
		final JsonElement found = JsonParser.parseString(post("article/sear", "keyword", "创业"));
		// "创业" replays the saved list, "空" answers ok with an empty string, and any other keyword
		// gets the bare primitive "busy" instead of an `Api` answer.
		server.route("article/sear", c -> "创业".equals(c.param("keyword")) ? Api.ok(found)
				: "空".equals(c.param("keyword")) ? Api.ok("") : new JsonPrimitive("busy"));
		for (String bad : new String[] {"空", "坏"}) {
			// Each round first restores six results, so the GONE check proves the bad answer hid a
			// list that was showing.
			keyword.setText("创业");
			keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			waitFor(() -> "共搜索到6条相关资讯".equals(text(search, R.id.tv_search_num)));
			keyword.setText(bad);
			keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			waitFor(() -> "共搜索到0条相关资讯".equals(text(search, R.id.tv_search_num)));
			assertEquals(View.GONE, list.getVisibility());
		}
	}

	@Test
	public void webNewsLoadsPageCollectsUncollectsAndShares() throws Exception {
		final User user = user("示例大学");
		// Article 2 is collected beforehand, so the heart must start in the collected state.
		post("article/collect", "articleId", "2", "userId", user.id, "articleUrl", server.base() + "/media/news.html");
		MainActivity main = news();
		ListView list = tab(main).getView().findViewById(R.id.lv_fragment3_content);
		tap(list, 3);
		final WebViewActivity web = start(WebViewActivity.class, nextStarted(main));
		assertEquals("校园创业大赛报名开启", text(web, R.id.tv_title));
		WebView page = web.findViewById(R.id.findwebview);
		assertEquals(server.base() + "/media/news.html", shadowOf(page).getLastLoadedUrl());
		// `false` lets the WebView load the same-server page itself; the `tel:` link returns
		// `true`, so the app handles it.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.base() + "/media/hotel.html"));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:10086"));
		final ImageView heart = web.findViewById(R.id.iv_like);
		heartIs(heart, R.mipmap.icon_collected);

		// Each heart click toggles the server state: the first click empties `collect_list` to
		// "[]", and the second adds article "2" back.
		click(web, R.id.iv_like);
		heartIs(heart, R.mipmap.icon_collect);
		assertEquals("[]", post("article/collect_list", "userId", user.id));
		click(web, R.id.iv_like);
		heartIs(heart, R.mipmap.icon_collected);
		assertTrue(post("article/collect_list", "userId", user.id).contains("\"articleId\":\"2\""));

		click(web, R.id.iv_share);
		// The started intent wraps the ACTION_SEND intent as `EXTRA_INTENT`; its text ends with
		// the page URL.
		Intent share = nextStarted(web).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.base() + "/media/news.html"));

		// a consultant link without the consultant app installed opens the download page
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.host.example/download/"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "browser.Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(download, browser);
		// A link under `/zixunshi/` is intercepted, and the intent it starts carries the download
		// URI.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.base() + "/zixunshi/42"));
		assertEquals(download.getData(), nextStarted(web).getData());
	}

	@Test
	public void meTabHeaderShowsProfileLatestWatchAndStudyHours() throws Exception {
		User user = user("第二示例大学");
		// The two watch records total 3600000 + 1800000 = 5400000 ms, which the student header
		// should show as "学习时长:1.5小时".
		post("article/insert_watch_record", "userId", user.id, "articleId", "7", "watchtime", "3600000");
		post("book/bookwatch", "userId", user.id, "articleId", "9", "watchtime", "1800000");
		final MainActivity main = start(MainActivity.class);
		click(main, R.id.rb_main_me);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.tv_function) != null;
			}
		});
		assertEquals("张同学", text(main, R.id.tv_headself_name));
		assertEquals("第二示例大学", text(main, R.id.tv_headself_school));
		// The study time and latest-watch lines are only checked for students.
		if (!isTeacher()) {
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return text(main, R.id.tv_headself_learntime).equals("学习时长:1.5小时")
							&& text(main, R.id.tv_head_currentlearn).equals("最近观看:性格如何影响职业选择");
				}
			});
		}
	}

	@Test
	public void errorAnswersCloseTheLoadingDialog() throws Exception {
		user("示例大学");
		// Both home and news loads answer with code "201"; each start must still dismiss its
		// loading dialog.
		server.route("home/get_info", c -> Api.fail("201", "busy"));
		server.route("article/article_list", c -> Api.fail("201", "busy"));
		start(MainActivity.class);
		dialogClosed();
		// The "target" extra "zixun" opens the news tab, as in `news()`.
		start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("target", "zixun"));
		dialogClosed();
	}

	@Test
	public void answersAfterLeavingTheMainScreenAreDropped() throws Exception {
		user("示例大学");
		// The latch holds all three answers on the server side until both main screens are
		// destroyed.
		final CountDownLatch left = new CountDownLatch(1);
		for (String path : new String[] {"home/get_info", "article/zx_banner", "article/article_list"}) {
			server.route(path, c -> {
				left.await();
				return Api.ok("");
			});
		}
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<MainActivity> news = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("target", "zixun")).setup();
		home.pause().stop().destroy();
		news.pause().stop().destroy();
		// Releasing the latch, then sleeping and idling the main looper, lets the late answers
		// reach callbacks of destroyed screens; the test passes if none of that throws.
		left.countDown();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerStopsTurningWhenTheHomeCloses() throws Exception {
		user("示例大学");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ((ViewGroup) c.get().findViewById(R.id.ll_fragment1_content)).getChildCount() > 0);
		ViewPager pager = tab(c.get()).getView().findViewById(R.id.vp);
		long t = SystemClock.uptimeMillis();
		// A down and an up are fed through the pager's own touch listener, the path a finger lift
		// takes.
		shadowOf(pager).getOnTouchListener().onTouch(pager, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(pager).getOnTouchListener().onTouch(pager, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		c.pause().stop().destroy();
		int item = pager.getCurrentItem();
		// Advancing the looper clock 11 seconds after destroy must leave the page unchanged, so no
		// scheduled turn still runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(item, pager.getCurrentItem());
	}

	@Test
	public void newsWithFewerCategoriesShowsThoseTabs() throws Exception {
		// Dropping category 3 leaves three categories; the fourth tab, `rb_find_case`, gets an
		// empty label.
		server.store.data.getAsJsonArray("categories").remove(3);
		MainActivity main = news();
		assertEquals("留学", text(main, R.id.rb_find_show));
		assertEquals("", text(main, R.id.rb_find_case));
		ListView list = tab(main).getView().findViewById(R.id.lv_fragment3_content);
		click(main, R.id.rb_find_show);
		assertEquals("留学申请时间规划", row(list, 2, R.id.tv_findItem_title));
		click(main, R.id.rb_find_case);
		// The label-less tab still shows a list of 4 rows.
		assertEquals(4, list.getCount());
	}

	@Test
	public void bannersShrinkOnRefresh() throws Exception {
		user("示例大学");
		final View home = tab(home()).getView();
		final View news = tab(news()).getView();
		for (final View page : new View[] {home, news}) {
			// The home banner pager is `vp` and the news one is `ivp`.
			ViewPager pager = page.findViewById(page == home ? R.id.vp : R.id.ivp);
			// Moving two pages ahead puts the current item past what the shrunken banner list will
			// hold.
			pager.setCurrentItem(pager.getCurrentItem() + 2, false);
			JsonArray banners = server.store.data.getAsJsonObject("banners").getAsJsonArray(page == home ? "home" : "news");
			// Removing index 2 before index 1 keeps the second removal aimed at the original
			// second banner, taking three banners down to one.
			banners.remove(2);
			banners.remove(1);
			pull(page.findViewById(page == home ? R.id.mScrollView : R.id.lv_fragment3_content));
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ((ViewGroup) page.findViewById(R.id.ll_focus_indicator_container)).getChildCount() == 1;
				}
			});
		}
	}

	// ---- helpers ----

	/** A logged-in user of this app's role at that university. */
	private User user(String university) {
		// Appending `newId()` gives every test user a distinct phone number.
		User user = account("1380000" + server.store.newId(), "", "secret");
		user.name = "张同学";
		user.university = university;
		logIn(user);
		return user;
	}

	/** The main screen on the course home, once home/get_info has answered. */
	private static MainActivity home() throws Exception {
		final MainActivity main = start(MainActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ViewGroup) main.findViewById(R.id.ll_fragment1_content)).getChildCount() > 0;
			}
		});
		return main;
	}

	/** The main screen on the news tab, once the names and the list have arrived. */
	private static MainActivity news() throws Exception {
		final MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("target", "zixun"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Ready means the first category label is set, the list has more than 4 rows and
				// the banner dots exist.
				return text(main, R.id.rb_find_exp).length() > 0 && ((ListView) main.findViewById(R.id.lv_fragment3_content)).getCount() > 4
						&& ((ViewGroup) main.findViewById(R.id.ll_focus_indicator_container)).getChildCount() > 0;
			}
		});
		return main;
	}

	private static ListView page(ArticleListActivity activity, ViewPager pager, int i) {
		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its page
		// fragments, so this finds the page for position `i`.
		Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
		return page.getView().findViewById(R.id.lv_learnsub_show);
	}

	private static Fragment tab(MainActivity main) {
		// Idling first lets pending fragment transactions commit before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content);
	}

	private static AdapterView<?> books(View home) {
		// The books gallery sits in the first child of the home content.
		return ((ViewGroup) home.findViewById(R.id.ll_fragment1_content)).getChildAt(0).findViewById(R.id.item_gallery);
	}

	private static String bookTitle(AdapterView<?> books, int i) {
		// Building a fresh row with a null convertView reads the adapter's data for that position
		// even when the list shows no child for it.
		return ((TextView) books.getAdapter().getView(i, null, books).findViewById(R.id.tv_inner_bookname)).getText().toString();
	}

	private static int bookLock(AdapterView<?> books, int i) {
		return res(books.getAdapter().getView(i, null, books).findViewById(R.id.iv_inner_islock));
	}

	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static int res(View image) {
		// `getCreatedFromResId` gives the resource id the ImageView's drawable was loaded from;
		// the view must be an ImageView.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** A tap on a list row: the list clicks only rows its adapter enables. */
	private static void tap(ListView list, int position) {
		// Skipping disabled rows matches what a real list does with a touch.
		if (list.getAdapter().isEnabled(position)) {
			list.performItemClick(null, position, 0);
		}
	}

	/** Drags down from the top and lets go, then waits out the refresh delay. */
	private static void pull(View view) {
		// All events share down time `t`. The moves run y = 40, 70, … 400, that is 13 steps, then
		// lift at 400.
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		// 2600 ms of looper time covers the refresh delay before callers check results.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
	}

	private static void heartIs(final ImageView heart, final int icon) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The null check comes first because `res` reads the drawable's shadow.
				return heart.getDrawable() != null && res(heart) == icon;
			}
		});
	}

	private static void dialogClosed() throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Requires that some dialog has already been shown; otherwise `getLatestDialog()`
				// has nothing to return.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}
}
