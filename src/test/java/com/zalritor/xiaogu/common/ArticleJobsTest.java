/*
 * Drives the article screens through Robolectric against the API server that AppTest starts, with
 * a newly registered reader logged in before each test. The tests cover the detail screen's header
 * and content blocks, collecting, comments, video play and the watch time it posts, full-screen
 * and long images, offline download with its queue and media files, and the download, collection
 * and recent lists with swipe delete. Helpers open screens with the extras their callers send,
 * wait until content blocks appear, read rows through the list adapters, and read the watch
 * records the server keeps in its store. The download cache is shared by the whole run, so setup
 * clears it. The static flags MyApplication.isNoWifiDownload and isNoWifiPlay are set by the tests
 * that need them.
 */
package com.zalritor.xiaogu.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.activities.AddOneCommentActivity;
import com.zalritor.xiaogu.common.activities.ArticleDetailActivity;
import com.zalritor.xiaogu.common.activities.DiscussListAcivity;
import com.zalritor.xiaogu.common.activities.DisplayLongPictureActivity;
import com.zalritor.xiaogu.common.activities.LongImageActivity;
import com.zalritor.xiaogu.common.activities.MyDownLoadActivity;
import com.zalritor.xiaogu.common.activities.RecentActivity;
import com.zalritor.xiaogu.common.activities.VideoPlayerActivity;
import com.zalritor.xiaogu.common.activities.WebViewShowImageActivity;
import com.zalritor.xiaogu.common.bean.CatchInfo;
import com.zalritor.xiaogu.common.download.ArticleCacheHelper;
import com.zalritor.xiaogu.common.download.ArticleFile;
import com.zalritor.xiaogu.common.manager.DownloadManager;
import com.zalritor.xiaogu.common.utils.UrlUtils;
import com.zalritor.xiaogu.student.activities.MyCollectActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading an article: detail, collect, comments, video, images, downloads, collections, recent list. */
public class ArticleJobsTest extends AppTest {

	@Before
	public void logInReader() {
		// A new account for each test. Its name "读者" later shows on a comment written by this
		// user.
		User user = account("13900000001", "", "pw");
		user.name = "读者";
		logIn(user);
		// The download cache is one database for the whole test run: each test starts without downloads.
		ArticleCacheHelper.clear();
	}

	/**
	 * Robolectric's setup runs create, start, postCreate, resume and visible in one call.
	 */
	private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The detail screen opened with the extras its callers send, once its content is shown. */
	private static ArticleDetailActivity article(String id, String bookId, String booktitle) throws Exception {
		// The bookId and booktitle extras are sent together, only when bookId is not null, as a
		// book's article list sends them. Passing null leaves both out, as for news.
		return articleScreen(id, bookId, booktitle).get();
	}

	private static ActivityController<ArticleDetailActivity> articleScreen(String id, String bookId, String booktitle)
			throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class);
		intent.putExtra("article_id", id);
		if (bookId != null) {
			intent.putExtra("bookId", bookId);
			intent.putExtra("booktitle", booktitle);
		}
		return shown(open(ArticleDetailActivity.class, intent));
	}

	private static ActivityController<ArticleDetailActivity> shown(final ActivityController<ArticleDetailActivity> c)
			throws Exception {
		// The content layout is empty until the article's answer arrives and is laid out, so one
		// child means the screen is shown.
		waitFor(() -> blocks(c.get()).getChildCount() > 0);
		return c;
	}

	private static LinearLayout blocks(Activity a) {
		return (LinearLayout) a.findViewById(R.id.ll_articledetail_content);
	}

	private static String blockText(Activity a, int i) {
		return ((TextView) blocks(a).getChildAt(i)).getText().toString();
	}

	private static void waitForRows(final ListView list, final int count) throws Exception {
		// The adapter can be null until the first answer arrives, hence the null check before
		// counting.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	private static String rowText(ListView list, int position, int id) {
		// Asks the adapter for a fresh row view instead of reading the list's children, so rows
		// can be read before the list is laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the delete button of a swipe-menu row. */
	private static void swipeDelete(ListView list, int position) {
		// In a swipe-menu row the second child holds the menu, and that menu's first child is the
		// delete button.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
	}

	private static void clickItem(ListView list, int position) {
		// Passes the position as both position and id, with no view, to the list's item click
		// listener.
		list.performItemClick(null, position, position);
	}

	private static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static int iconOf(ImageView view) {
		// Gives the resource id the drawable was made from, which tells the collect and collected
		// icons apart.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private JsonObject lastWatch() {
		// The server appends watch records in arrival order, so the last entry is the newest.
		return server.store.watches.get(server.store.watches.size() - 1);
	}

	private static ArticleFile cached(String id) {
		// The download manager's entry for the article, or null once it has been deleted.
		return MyApplication.getInstance().downloadManager.get(id);
	}

	/** Downloads the article from its screen and waits until all its media files are stored. */
	private static void download(String id) throws Exception {
		ArticleDetailActivity a = article(id, null, null);
		// Allows download off Wi-Fi. Without this flag the click only shows a toast.
		MyApplication.isNoWifiDownload = true;
		click(a, R.id.tv_articledetail_download);
		// offline_state "1" marks a download whose files are all stored.
		waitFor(() -> "1".equals(cached(id).offline_state));
	}

	@Test
	public void articleShowsBlocksInOrderAndItsReadingIsRecorded() throws Exception {
		ActivityController<ArticleDetailActivity> c = articleScreen("7", "1", "职业生涯规划");
		ArticleDetailActivity a = c.get();
		assertEquals("职业生涯规划", text(a, R.id.tv_articledetail_booktitle));
		assertEquals("发现你的职业兴趣", text(a, R.id.tv_articledetail_title));
		assertEquals("2024-01-07 10:00:00", text(a, R.id.tv_articledetail_time));
		assertEquals("浏览 58", text(a, R.id.tv_articledetail_scan));
		assertEquals("小谷课堂", text(a, R.id.tv_articledetail_origin));
		// Article 7 shows three blocks: text, an image with its caption, then text.
		assertEquals(3, blocks(a).getChildCount());
		assertEquals("兴趣是职业选择的起点。本节介绍发现你的职业兴趣的基本内容。", blockText(a, 0));
		assertEquals("发现你的职业兴趣", ((TextView) blocks(a).getChildAt(1).findViewById(R.id.tv_articledetail_imgtitle)).getText());
		assertEquals("学完本节后，试着把要点写下来。", blockText(a, 2));

		// Stays on screen 700 ms before leaving. Leaving posts the reading time.
		Thread.sleep(700);
		c.pause().stop();
		waitFor(() -> server.store.watches.size() == 1);
		assertEquals("article", lastWatch().get("kind").getAsString());
		assertEquals("1", lastWatch().get("bookId").getAsString());
		// sent in milliseconds, kept in seconds (a time sent in seconds would be kept as 0)
		assertTrue(lastWatch().get("watchtime").getAsInt() >= 1);

		// The reading just recorded appears as the one row of the recent list.
		ListView recent = (ListView) start(RecentActivity.class).findViewById(R.id.lv_recent);
		waitForRows(recent, 1);
		assertEquals("发现你的职业兴趣", rowText(recent, 0, R.id.tv_findItem_title));
	}

	@Test
	public void collectAndUncollect() throws Exception {
		ArticleDetailActivity a = article("1", null, null);
		final ImageView heart = (ImageView) a.findViewById(R.id.iv_articledetail_collect);
		assertEquals(R.mipmap.icon_collect, iconOf(heart));
		click(a, R.id.iv_articledetail_collect);
		// The icon turns to collected only after the server confirms.
		waitFor(() -> iconOf(heart) == R.mipmap.icon_collected);

		ArticleDetailActivity again = article("1", null, null);
		final ImageView heart2 = (ImageView) again.findViewById(R.id.iv_articledetail_collect);
		// A newly opened screen gets the collected state from the server.
		waitFor(() -> iconOf(heart2) == R.mipmap.icon_collected);
		click(again, R.id.iv_articledetail_collect);
		waitFor(() -> iconOf(heart2) == R.mipmap.icon_collect);
		// After uncollecting, the server's collection list for this user is empty.
		assertEquals("[]", post("article/collect_list", "userId", pref("id")));
	}

	@Test
	public void readAndWriteComments() throws Exception {
		final ArticleDetailActivity a = article("1", null, null);
		// Article 1 starts with one comment.
		assertEquals("全部评论(1)", text(a, R.id.tv_articledetail_commentnum));
		click(a, R.id.rl_articledetail_comment);
		Intent toList = nextStarted(a);
		ListView list = (ListView) start(DiscussListAcivity.class, toList).findViewById(R.id.lv_commentlist_show);
		waitForRows(list, 1);
		assertEquals("补贴申请流程写得很清楚。", rowText(list, 0, R.id.tv_commentlist_content));

		click(a, R.id.tv_articledetail_write);
		Intent toWrite = nextStarted(a);
		final AddOneCommentActivity write = start(AddOneCommentActivity.class, toWrite);
		click(write, R.id.tv_disscuss_send);
		// An empty comment is refused before any request is made.
		assertEquals("你还没有写任何评论", latestToast());
		type(write, R.id.ed_disscuss_centent, "讲得很清楚");
		click(write, R.id.tv_disscuss_send);
		waitFor(write::isFinishing);
		assertEquals("评论成功", latestToast());
		// Passes the writer's result code back to the detail screen, which then reloads the
		// comment count.
		shadowOf(a).receiveResult(toWrite, shadowOf(write).getResultCode(), null);
		waitFor(() -> "全部评论(2)".equals(text(a, R.id.tv_articledetail_commentnum)));

		ListView list2 = (ListView) start(DiscussListAcivity.class, toList).findViewById(R.id.lv_commentlist_show);
		waitForRows(list2, 2);
		// The new comment is listed first, under the reader's name.
		assertEquals("讲得很清楚", rowText(list2, 0, R.id.tv_commentlist_content));
		assertEquals("读者", rowText(list2, 0, R.id.tv_commentlist_name));
	}

	@Test
	public void videoWatchTimeIsPostedForBookAndNewsArticles() throws Exception {
		ArticleDetailActivity book = article("8", "1", "职业生涯规划");
		View video = book.findViewById(R.id.fl_articledetail_video);
		video.performClick();
		// Without the play-off-Wi-Fi flag the tap only shows a toast and starts no player.
		assertEquals("当前为非Wi-Fi网络，可在设置中开启非Wi-Fi网络下播放视频", latestToast());
		assertNull(nextStarted(book));
		MyApplication.isNoWifiPlay = true;
		video.performClick();
		Intent toPlayer = nextStarted(book);
		// The video address is built on the server's base, so the player would fetch from the test
		// server.
		assertEquals(server.base() + "/media/video.mp4", toPlayer.getStringExtra("videoUrl"));
		assertEquals("1", toPlayer.getStringExtra("bookId"));
		// The watch record keeps kind "video" and the article id. After 700 ms on screen its time
		// is at least 1.
		watch(toPlayer, 700);
		assertEquals("video", lastWatch().get("kind").getAsString());
		assertEquals("8", lastWatch().get("articleId").getAsString());
		assertTrue(lastWatch().get("watchtime").getAsInt() >= 1);

		ArticleDetailActivity news = article("3", null, null);
		news.findViewById(R.id.fl_articledetail_video).performClick();
		toPlayer = nextStarted(news);
		// A news article sends no bookId to the player, yet its play time is still recorded as
		// video.
		assertFalse(toPlayer.hasExtra("bookId"));
		watch(toPlayer, 0);
		assertEquals("3", lastWatch().get("articleId").getAsString());
		assertEquals("video", lastWatch().get("kind").getAsString());
	}

	/** Plays for the given time, leaves the player and waits for the time to be recorded. */
	private void watch(Intent toPlayer, long millis) throws Exception {
		ActivityController<VideoPlayerActivity> player = open(VideoPlayerActivity.class, toPlayer);
		Thread.sleep(millis);
		// The count is read before leaving, so the wait checks for exactly one new record from
		// this visit.
		final int before = server.store.watches.size();
		player.pause().stop();
		waitFor(() -> server.store.watches.size() == before + 1);
	}

	@Test
	public void videoTimeCountsOnlyTheTimeOnScreen() throws Exception {
		ArticleDetailActivity a = article("3", null, null);
		MyApplication.isNoWifiPlay = true;
		a.findViewById(R.id.fl_articledetail_video).performClick();
		final ActivityController<VideoPlayerActivity> player = open(VideoPlayerActivity.class, nextStarted(a));
		Thread.sleep(700);
		player.pause().stop();
		waitFor(() -> server.store.watches.size() == 1);
		// The second visit has no sleep between resume and pause, and its record must be 0. So
		// neither the first visit's time nor the time spent stopped is added.
		player.restart().resume().pause().stop();
		waitFor(() -> server.store.watches.size() == 2);
		assertEquals(0, lastWatch().get("watchtime").getAsInt());
	}

	@Test
	public void imageOpensFullScreenAndLongImageInLongViewer() throws Exception {
		ArticleDetailActivity a = article("7", "1", "职业生涯规划");
		blocks(a).getChildAt(1).findViewById(R.id.iv_articledetail_image).performClick();
		WebViewShowImageActivity image = start(WebViewShowImageActivity.class, nextStarted(a));
		WebView web = (WebView) image.findViewById(R.id.webview);
		// The book article's image opens in a web view that loads the image address.
		assertEquals(server.base() + "/media/image.png", shadowOf(web).getLastLoadedUrl());

		ArticleDetailActivity news = article("5", null, null);
		blocks(news).getChildAt(1).findViewById(R.id.iv_articledetail_image).performClick();
		Intent toLong = nextStarted(news);
		assertEquals(DisplayLongPictureActivity.class.getName(), toLong.getComponent().getClassName());
		// Article 5's image opens the long-picture viewer, with its address in imageUrl.
		assertEquals(server.base() + "/media/long.png", toLong.getStringExtra("imageUrl"));
		DisplayLongPictureActivity picture = start(DisplayLongPictureActivity.class, toLong);
		View view = picture.findViewById(R.id.ivPicture);
		waitFor(() -> drawn(view));
	}

	@Test
	public void downloadStoresArticleAndItsMediaOnce() throws Exception {
		ArticleDetailActivity a = article("5", null, null);
		click(a, R.id.tv_articledetail_download);
		// Off Wi-Fi without the flag nothing is queued, and the manager stays empty.
		assertEquals("当前为非Wi-Fi网络，可在设置中开启非Wi-Fi网络下下载文章", latestToast());
		assertTrue(MyApplication.getInstance().downloadManager.getAllFiles().isEmpty());

		MyApplication.isNoWifiDownload = true;
		click(a, R.id.tv_articledetail_download);
		assertEquals("已加入下载队列", latestToast());
		click(a, R.id.tv_articledetail_download);
		// A second click while the article is queued only reports that it is already in the queue.
		assertEquals("该文章已在下载队列中", latestToast());
		waitFor(() -> "1".equals(cached("5").offline_state));
		ArticleFile file = cached("5");
		assertEquals("留学申请时间规划", file.title);
		// getLocationName gives the local names of the media files named in the stored content.
		// Article 5 has two, and each must be a non-empty file in DOWNLOAD_DIR.
		List<String> names = UrlUtils.getLocationName(file.content);
		assertEquals(2, names.size());
		for (String name : names) {
			assertTrue(new File(DownloadManager.DOWNLOAD_DIR, name).length() > 0);
		}
		click(a, R.id.tv_articledetail_download);
		// Once the download is finished, another click reports that the article is already
		// downloaded.
		assertEquals("该文章已下载", latestToast());
	}

	@Test
	public void myDownloadsOpenOfflineAndDelete() throws Exception {
		download("5");
		ArticleDetailActivity a = article("7", null, null);
		click(a, R.id.tv_articledetail_download);
		// The list is made before the second download has come in (the main looper has not run).
		ActivityController<MyDownLoadActivity> c = Robolectric.buildActivity(MyDownLoadActivity.class).create()
				.start().postCreate(null).resume();
		MyDownLoadActivity downloads = c.get();
		final ListView list = (ListView) downloads.findViewById(R.id.smlv_download_collect);
		// Both articles are listed. Row 0 is article 7, the one added last.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("发现你的职业兴趣", rowText(list, 0, R.id.tv_title));
		// Row 0 still shows the not-yet-downloaded marker.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.view_unloaded).getVisibility());
		clickItem(list, 0);
		// Tapping an unfinished download shows a toast and opens nothing.
		assertEquals("还未完成下载，请稍后再试", latestToast());
		assertNull(nextStarted(downloads));
		// it comes in before the list is on screen
		waitFor(() -> "1".equals(cached("7").offline_state));
		// visible() lays the list out, and its first on-screen row now has the marker hidden.
		c.visible();
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.view_unloaded).getVisibility());

		// Row 1 is article 5, which is finished, so the tap opens the detail screen with offline
		// set.
		clickItem(list, 1);
		Intent offline = nextStarted(downloads);
		assertTrue(offline.getBooleanExtra("offline", false));
		assertEquals("5", offline.getStringExtra("article_id"));
		// Points the app at a closed port, so the copy must come from the cache.
		offline();
		ArticleDetailActivity copy = shown(open(ArticleDetailActivity.class, offline)).get();
		assertEquals("留学申请时间规划", text(copy, R.id.tv_articledetail_title));
		assertEquals(3, blocks(copy).getChildCount());
		assertEquals("语言成绩、推荐信和个人陈述是申请材料中最重要的部分。", blockText(copy, 2));
		blocks(copy).getChildAt(1).findViewById(R.id.iv_articledetail_image).performClick();
		Intent toLong = nextStarted(copy);
		// Offline, the image opens the local long-image viewer with a file path instead of an
		// address.
		assertEquals(LongImageActivity.class.getName(), toLong.getComponent().getClassName());
		assertTrue(new File(toLong.getStringExtra("imageUrl")).isFile());
		View view = start(LongImageActivity.class, toLong).findViewById(R.id.imageView);
		waitFor(() -> drawn(view));

		// Deleting row 0 (article 7) leaves article 5 as the only row.
		swipeDelete(list, 0);
		waitForRows(list, 1);
		clickItem(list, 0);
		assertEquals("5", nextStarted(downloads).getStringExtra("article_id"));
		swipeDelete(list, 0);
		// Deleting the last row shows the empty label and empties the manager.
		assertEquals(View.VISIBLE, downloads.findViewById(R.id.tv_empty).getVisibility());
		assertTrue(MyApplication.getInstance().downloadManager.getAllFiles().isEmpty());
	}

	@Test
	public void downloadCountsAndFetchesEachFileOnce() throws Exception {
		download("5");
		// Builds the same CatchInfo the app would for article 5, from the addresses and local
		// names in its stored content.
		CatchInfo info = new CatchInfo();
		info.setArticalid("5");
		info.setUrlList(UrlUtils.getUrlList(cached("5").content));
		info.setDownloadnameList(UrlUtils.getLocationName(cached("5").content));
		long size = 0;
		for (String name : info.getDownloadnameList()) {
			size += new File(DownloadManager.DOWNLOAD_DIR, name).length();
		}
		DownloadManager manager = DownloadManager.getInstance();
		// The manager reports the summed size of the files already on disk as the current length.
		// For example, files of 300 and 500 bytes give 800.
		assertEquals(size, manager.getDownloadInfo(info).getCurrentLength());

		// asked twice while it downloads (again, after it was done): every file is fetched once
		manager.download(info);
		manager.download(info);
		waitFor(() -> manager.getDownloadInfo(info).getState() == DownloadManager.STATE_FINISH);
		// Waits a further 300 ms and runs the looper, so a late callback would show up as a larger
		// length.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// The length is unchanged, so no file was fetched or counted twice.
		assertEquals(size, manager.getDownloadInfo(info).getCurrentLength());
	}

	@Test
	public void pausedDownloadIsKeptAndGoesOn() throws Exception {
		ArticleDetailActivity a = article("7", null, null);
		MyApplication.isNoWifiDownload = true;
		click(a, R.id.tv_articledetail_download);
		ArticleFile file = cached("7");
		// Calls start with false and, a second later, with true. In between, the entry stays with
		// its title and no failure toast appears.
		MyApplication.getInstance().downloadManager.start(file, false);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("发现你的职业兴趣", cached("7").title);
		assertFalse("下载失败".equals(latestToast()));
		MyApplication.getInstance().downloadManager.start(file, true);
		waitFor(() -> "1".equals(cached("7").offline_state));
	}

	@Test
	public void downloadsEndDoneOrDroppedNeverStuck() throws Exception {
		// deleted, then downloaded again
		download("7");
		ListView list = (ListView) start(MyDownLoadActivity.class).findViewById(R.id.smlv_download_collect);
		swipeDelete(list, 0);
		// A swipe delete removes the entry from the manager, so the same article can be downloaded
		// again.
		assertNull(cached("7"));
		download("7");

		// an article without media files, as search opens it
		ArticleDetailActivity text = article("2", "", null);
		// An empty bookId, as search sends it, must not stop the download from finishing.
		click(text, R.id.tv_articledetail_download);
		waitFor(() -> "1".equals(cached("2").offline_state));

		// media that cannot be fetched
		ArticleDetailActivity a = article("9", null, null);
		// With the server stopped the media fetch fails, and the entry is removed rather than left
		// unfinished.
		server.stop();
		click(a, R.id.tv_articledetail_download);
		waitFor(() -> cached("9") == null);
		waitForToast("下载失败");
	}

	@Test
	public void myCollectionsOpenAndDelete() throws Exception {
		MyCollectActivity empty = start(MyCollectActivity.class);
		// With no collections the empty label appears.
		waitFor(() -> empty.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);

		// Collects article 7 with an empty address and article 2 with a news page address,
		// straight through the server.
		post("article/collect", "userId", pref("id"), "articleId", "7", "articleUrl", "");
		post("article/collect", "userId", pref("id"), "articleId", "2", "articleUrl", server.base() + "/media/news.html");
		MyCollectActivity collect = start(MyCollectActivity.class);
		final ListView rows = (ListView) collect.findViewById(R.id.smlv_collect);
		waitForRows(rows, 2);
		// Row 1 is article 7. Its intent carries the book id and title that the collection list
		// got from the server.
		clickItem(rows, 1);
		Intent toArticle = nextStarted(collect);
		assertEquals(ArticleDetailActivity.class.getName(), toArticle.getComponent().getClassName());
		assertEquals("7", toArticle.getStringExtra("article_id"));
		assertEquals("1", toArticle.getStringExtra("bookId"));
		assertEquals("职业生涯规划", toArticle.getStringExtra("booktitle"));

		swipeDelete(rows, 0);
		waitForRows(rows, 1);
		// Each delete shows the success toast, and the row count follows the server.
		assertEquals("收藏删除成功", latestToast());
		swipeDelete(rows, 0);
		waitForRows(rows, 0);
		assertEquals(View.VISIBLE, collect.findViewById(R.id.tv_empty).getVisibility());
		assertEquals("[]", post("article/collect_list", "userId", pref("id")));
	}

	@Test
	public void recentListOpensAndDeletes() throws Exception {
		// Two watch records made straight through the server: article 1 alone, and article 7 in
		// book 1.
		post("article/insert_watch_record", "userId", pref("id"), "articleId", "1", "watchtime", "5000");
		post("book/bookwatch", "userId", pref("id"), "articleId", "7", "bookId", "1", "watchtime", "5000");
		RecentActivity recent = start(RecentActivity.class);
		final ListView list = (ListView) recent.findViewById(R.id.lv_recent);
		waitForRows(list, 2);
		// Row 1 is article 7, and it opens with its book extras.
		clickItem(list, 1);
		Intent toArticle = nextStarted(recent);
		assertEquals("7", toArticle.getStringExtra("article_id"));
		assertEquals("1", toArticle.getStringExtra("bookId"));
		assertEquals("职业生涯规划", toArticle.getStringExtra("booktitle"));

		swipeDelete(list, 0);
		// After row 0 is deleted, the remaining row is article 7's title.
		waitFor(() -> list.getAdapter().getCount() == 1 && "发现你的职业兴趣".equals(rowText(list, 0, R.id.tv_findItem_title)));
		swipeDelete(list, 0);
		waitFor(() -> recent.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
		// The list also drops its last on-screen child.
		waitFor(() -> list.getChildCount() == 0);
	}

	/** True when the picture view draws a decoded picture. */
	private static boolean drawn(View view) {
		// Lays the view out at a fixed 240 by 400 so it can draw without a window.
		view.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 240, 400);
		Canvas canvas = new Canvas(Bitmap.createBitmap(240, 400, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		// Searches the shadow canvas's text record of draw calls for the phrase "taken from".
		return shadowOf(canvas).getDescription().contains("taken from");
	}

	@Test
	public void myCollectionsDeletedOneAfterTheOtherLeaveTheThirdOne() throws Exception {
		// Collects three articles: 7, 8 and 19.
		for (String id : new String[] {"7", "8", "19"}) {
			post("article/collect", "userId", pref("id"), "articleId", id, "articleUrl", "");
		}
		MyCollectActivity collect = start(MyCollectActivity.class);
		final ListView rows = (ListView) collect.findViewById(R.id.smlv_collect);
		waitForRows(rows, 3);
		// Keeps row 2's title. After rows 0 and then 1 are deleted, only this row should be left.
		String third = rowText(rows, 2, R.id.tv_findItem_title);
		// the second delete is tapped before the answer to the first one is shown
		swipeDelete(rows, 0);
		// Polls the server directly, up to 500 times 20 ms (10 s), until the first delete is
		// stored. The main looper does not run meanwhile, so the screen has not yet handled the
		// answer.
		for (int i = 0; i < 500 && new org.json.JSONArray(post("article/collect_list", "userId", pref("id"))).length() != 2; i++) {
			Thread.sleep(20);
		}
		// Row 1 of the list, not yet refreshed, is still the second of the original three.
		swipeDelete(rows, 1);
		waitForRows(rows, 1);
		// The row left on screen is the third collection.
		assertEquals(third, rowText(rows, 0, R.id.tv_findItem_title));
	}
}
