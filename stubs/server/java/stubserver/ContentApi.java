// Stand-in for the app's API server, written for tests and local runs (not the real back end).
// ContentApi: home page, news, books with their concepts and sections, article details, collections,
// comments and reading/video records. Static content comes from data.json ("books", "articles",
// "categories", "banners", "careers"); what users add lives in this object (collections, comments, views)
// and in Store.watches (reading/video records).
//
// Content blocks of article/detail (ArticleDetail.Content), sorted by displayOrder, by displayType:
//   1 text        content = the paragraph; imgUrl, realUrl and imgTitle are "".
//   2 image       imgUrl = the image shown in the article, realUrl = the image opened on tap, imgTitle = caption.
//   3 long image  imgUrl = a preview shown in the article, realUrl = the long image for the long-image viewer,
//                 imgTitle = caption.
//   4 video       imgUrl = the poster image, realUrl = the video file, imgTitle = caption.
// Every block carries all six keys; unused strings are "".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ContentApi {
	private final Store store;
	private final JsonObject data;
	/** data.json "articles" by articleId. */
	private final Map<String, JsonObject> articles = new LinkedHashMap<>();
	/** data.json "books" by bookId. */
	private final Map<String, JsonObject> books = new LinkedHashMap<>();
	/** Concepts of all books by conceptId. */
	private final Map<String, JsonObject> concepts = new HashMap<>();
	/** Views of article/detail per articleId, added to the article's scanNum. */
	private final Map<String, Integer> views = new HashMap<>();
	/** {collectionId, userId, articleId, articleUrl, time}, oldest first. */
	private final List<JsonObject> collections = new ArrayList<>();
	/** {articleId, userId, commentContent, commentTime}, oldest first. */
	private final List<JsonObject> comments = new ArrayList<>();
	/** watchIds of Store.watches removed from the user's recent list (the records stay for study statistics). */
	private final Set<String> hiddenWatches = new HashSet<>();

	private ContentApi(Store store) {
		this.store = store;
		this.data = store.data;
		for (JsonElement e : arr(data, "articles"))
			articles.put(str(e.getAsJsonObject(), "articleId"), e.getAsJsonObject());
		for (JsonElement e : arr(data, "books")) {
			JsonObject b = e.getAsJsonObject();
			books.put(str(b, "bookId"), b);
			for (JsonElement c : arr(b, "concepts"))
				concepts.put(str(c.getAsJsonObject(), "conceptId"), c.getAsJsonObject());
		}
	}

	static void register(ApiServer s) {
		ContentApi a = new ContentApi(s.store);
		s.route("home/get_info", a::home);
		s.route("article/zx_banner", a::newsBanner);
		s.route("article/category", a::category);
		s.route("article/article_list", a::newsList);
		s.route("article/sear", a::search);
		s.route("article/more", a::more);
		s.route("book/get_chapter", a::bookChapters);
		s.route("classes/getjie", a::sections);
		s.route("article/detail", a::detail);
		s.route("article/is_collect", a::isCollect);
		s.route("article/collect", a::collect);
		s.route("article/collect_list", a::collectList);
		s.route("article/collect_del", a::collectDel);
		s.route("article/commentlist", a::commentList);
		s.route("article/comment", a::comment);
		s.route("article/insert_watch_record", c -> a.watch(c, "article"));
		s.route("book/bookwatch", c -> a.watch(c, "article"));
		s.route("article/insert_watch_video", c -> a.watch(c, "video"));
		s.route("book/bookwatchvideo", c -> a.watch(c, "video"));
		s.route("article/watch_record", a::watchRecord);
		s.route("article/newdelwatch", c -> a.deleteWatch(c, true));
		s.route("article/delwatch", c -> a.deleteWatch(c, false));
	}

	/**
	 * home/get_info: userId -> {banner, book (isLock "0" when the user's university has the book, "2" for a book marked
	 * "comingSoon", else "1"), career}.
	 */
	private synchronized JsonElement home(Call c) {
		User u = c.user("userId");
		JsonArray banner = new JsonArray();
		for (JsonElement e : arr(obj(data, "banners"), "home"))
			banner.add(pick(e.getAsJsonObject(), "articleId", "articleImgUrl"));
		JsonArray book = new JsonArray();
		for (JsonObject b : books.values()) {
			JsonObject o = pick(b, "bookId", "bookImg", "bookTitle");
			o.addProperty("isLock", b.has("comingSoon") ? "2" : opened(b, u) ? "0" : "1");
			book.add(o);
		}
		JsonArray career = new JsonArray();
		for (JsonElement e : arr(data, "careers")) {
			JsonObject ce = e.getAsJsonObject();
			JsonArray list = new JsonArray();
			for (JsonObject a : articleList(arr(ce, "articles"))) {
				JsonObject o = pick(a, "articleId", "title", "miniImgUrl", "bookId");
				o.addProperty("bookTitle", bookTitle(a));
				list.add(o);
			}
			JsonObject o = pick(ce, "bookId", "title");
			o.add("data", list);
			career.add(o);
		}
		JsonObject d = new JsonObject();
		d.add("banner", banner);
		d.add("book", book);
		d.add("career", career);
		return Api.ok(d);
	}

	/** article/zx_banner: [{articleId, articleImgUrl}] of the news page. */
	private synchronized JsonElement newsBanner(Call c) {
		JsonArray list = new JsonArray();
		for (JsonElement e : arr(obj(data, "banners"), "news"))
			list.add(pick(e.getAsJsonObject(), "articleId", "articleImgUrl"));
		return Api.ok(list);
	}

	/** article/category: [{articleType, catname, english}]; english names the list in article/article_list. */
	private synchronized JsonElement category(Call c) {
		JsonArray list = new JsonArray();
		for (JsonElement e : arr(data, "categories"))
			list.add(pick(e.getAsJsonObject(), "articleType", "catname", "english"));
		return Api.ok(list);
	}

	/** article/article_list: {<english of each category>: [BaseInfo]} of the news articles, newest first. */
	private synchronized JsonElement newsList(Call c) {
		JsonObject d = new JsonObject();
		for (JsonElement e : arr(data, "categories")) {
			JsonObject cat = e.getAsJsonObject();
			JsonArray list = new JsonArray();
			for (JsonObject a : newest(articles.values()))
				if (str(a, "bookId").isEmpty() && str(a, "articleType").equals(str(cat, "articleType")))
					list.add(baseInfo(a, ""));
			d.add(str(cat, "english"), list);
		}
		return Api.ok(d);
	}

	/** article/sear: keyword -> [BaseInfo] of the articles whose title or subtitle contains it, newest first. */
	private synchronized JsonElement search(Call c) {
		String keyword = param(c, "keyword").trim().toLowerCase();
		if (keyword.isEmpty())
			return Api.fail("201", "请输入要搜索的内容");
		JsonArray list = new JsonArray();
		for (JsonObject a : newest(articles.values()))
			if (str(a, "title").toLowerCase().contains(keyword) || str(a, "subtitle").toLowerCase().contains(keyword))
				list.add(baseInfo(a, ""));
		return Api.ok(list);
	}

	/** article/more: bookId, hot ("hot" = most viewed first, else newest first) -> [ArticalListInfo] of the book. */
	private synchronized JsonElement more(Call c) {
		JsonObject b = books.get(param(c, "bookId"));
		if (b == null)
			return Api.fail("201", "书籍不存在");
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement ce : arr(b, "concepts"))
			for (JsonElement se : arr(ce.getAsJsonObject(), "sections"))
				list.addAll(articleList(arr(se.getAsJsonObject(), "articles")));
		list = newest(list);
		if ("hot".equals(param(c, "hot")))
			Collections.sort(list, Comparator.comparingInt((JsonObject a) -> scanNum(a)).reversed());
		JsonArray out = new JsonArray();
		for (JsonObject a : list) {
			JsonObject o = pick(a, "articleId", "title", "subtitle", "miniImgUrl", "bookId");
			o.addProperty("commentNum", Integer.toString(commentNum(a)));
			out.add(o);
		}
		return Api.ok(out);
	}

	/** book/get_chapter: bookId, userId -> {book_info{bookTitle, bookImg, des}, book_list[{conceptId, conceptTitle, isLock}]}. */
	private synchronized JsonElement bookChapters(Call c) {
		JsonObject b = books.get(param(c, "bookId"));
		if (b == null)
			return Api.fail("201", "书籍不存在");
		boolean open = opened(b, c.user("userId"));
		JsonArray list = new JsonArray();
		for (JsonElement e : arr(b, "concepts")) {
			JsonObject o = pick(e.getAsJsonObject(), "conceptId", "conceptTitle");
			o.addProperty("isLock", open && !"1".equals(str(e.getAsJsonObject(), "isLock")) ? "0" : "1");
			list.add(o);
		}
		JsonObject d = new JsonObject();
		d.add("book_info", pick(b, "bookTitle", "bookImg", "des"));
		d.add("book_list", list);
		return Api.ok(d);
	}

	/** classes/getjie: conceptId -> [{title, inner[{articleId, title, subtitle, miniImgUrl, commentNum}]}]. */
	private synchronized JsonElement sections(Call c) {
		JsonObject concept = concepts.get(param(c, "conceptId"));
		if (concept == null)
			return Api.fail("201", "章节不存在");
		JsonArray out = new JsonArray();
		for (JsonElement e : arr(concept, "sections")) {
			JsonArray inner = new JsonArray();
			for (JsonObject a : articleList(arr(e.getAsJsonObject(), "articles"))) {
				JsonObject o = pick(a, "articleId", "title", "subtitle", "miniImgUrl");
				o.addProperty("commentNum", Integer.toString(commentNum(a)));
				inner.add(o);
			}
			JsonObject o = pick(e.getAsJsonObject(), "title");
			o.add("inner", inner);
			out.add(o);
		}
		return Api.ok(out);
	}

	/** article/detail: articleId (userId, bookId not needed) -> ArticleDetail; counts one view. */
	private synchronized JsonElement detail(Call c) {
		JsonObject a = articles.get(param(c, "articleId"));
		if (a == null)
			return Api.fail("201", "文章不存在");
		views.merge(str(a, "articleId"), 1, Integer::sum);
		JsonObject d = pick(a, "articleId", "articleType", "title", "subtitle", "articleImgUrl", "miniImgUrl", "label",
				"publishTime", "location", "urlOrigin", "articleOrigin", "outline", "articleUrl", "bookId");
		d.addProperty("bookTitle", bookTitle(a));
		d.addProperty("commentNum", Integer.toString(commentNum(a)));
		d.addProperty("loveNum", Integer.toString(num(a, "loveNum") + collectCount(str(a, "articleId"))));
		d.addProperty("scanNum", Integer.toString(scanNum(a)));
		List<JsonObject> blocks = new ArrayList<>();
		for (JsonElement e : arr(a, "content")) {
			JsonObject src = e.getAsJsonObject();
			JsonObject o = pick(src, "imgUrl", "realUrl", "imgTitle", "content");
			o.addProperty("displayType", num(src, "displayType"));
			o.addProperty("displayOrder", num(src, "displayOrder"));
			blocks.add(o);
		}
		Collections.sort(blocks, Comparator.comparingInt((JsonObject o) -> o.get("displayOrder").getAsInt()));
		JsonArray content = new JsonArray();
		for (JsonObject o : blocks)
			content.add(o);
		d.add("content", content);
		return Api.ok(d);
	}

	/** article/is_collect: userId, articleId -> code "200" with {collectionId} when collected, else code "201". */
	private synchronized JsonElement isCollect(Call c) {
		JsonObject col = findCollection(param(c, "userId"), param(c, "articleId"));
		if (col == null)
			return Api.fail("201", "未收藏");
		return Api.ok(pick(col, "collectionId"));
	}

	/** article/collect: articleId, userId, articleUrl -> toggles; "200" both ways with {isCollect "1"|"0"}. */
	private synchronized JsonElement collect(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("201", "请先登录");
		JsonObject a = articles.get(param(c, "articleId"));
		if (a == null)
			return Api.fail("201", "文章不存在");
		JsonObject col = findCollection(u.id, str(a, "articleId"));
		JsonObject d = new JsonObject();
		if (col != null) {
			collections.remove(col);
			d.addProperty("isCollect", "0");
			return Api.ok("取消收藏成功", d);
		}
		col = new JsonObject();
		col.addProperty("collectionId", store.newId());
		col.addProperty("userId", u.id);
		col.addProperty("articleId", str(a, "articleId"));
		col.addProperty("articleUrl", param(c, "articleUrl"));
		col.addProperty("time", Store.now());
		collections.add(col);
		d.addProperty("isCollect", "1");
		d.addProperty("collectionId", str(col, "collectionId"));
		return Api.ok("收藏成功", d);
	}

	/** article/collect_list: userId -> [BaseInfo with collectionId], newest first. */
	private synchronized JsonElement collectList(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("201", "用户不存在");
		JsonArray list = new JsonArray();
		for (int i = collections.size() - 1; i >= 0; i--) {
			JsonObject col = collections.get(i);
			JsonObject a = articles.get(str(col, "articleId"));
			if (a != null && u.id.equals(str(col, "userId")))
				list.add(baseInfo(a, str(col, "collectionId")));
		}
		return Api.ok(list);
	}

	/** article/collect_del: collectionId. */
	private synchronized JsonElement collectDel(Call c) {
		String id = param(c, "collectionId");
		for (JsonObject col : collections)
			if (str(col, "collectionId").equals(id)) {
				collections.remove(col);
				return Api.ok("删除成功", "");
			}
		return Api.fail("201", "收藏不存在");
	}

	/** article/commentlist: articleId -> [CommentInfo], newest first. */
	private synchronized JsonElement commentList(Call c) {
		JsonObject a = articles.get(param(c, "articleId"));
		if (a == null)
			return Api.fail("201", "文章不存在");
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : arr(a, "comments"))
			list.add(pick(e.getAsJsonObject(), "headImgUrl", "name", "commentContent", "commentTime", "degree",
					"university", "institute"));
		for (JsonObject cm : comments) {
			User u = store.users.get(str(cm, "userId"));
			if (u == null || !str(cm, "articleId").equals(str(a, "articleId")))
				continue;
			JsonObject o = new JsonObject();
			o.addProperty("headImgUrl", s(u.headImgUrl));
			o.addProperty("name", s(u.name));
			o.addProperty("commentContent", str(cm, "commentContent"));
			o.addProperty("commentTime", str(cm, "commentTime"));
			o.addProperty("degree", s(u.degree));
			o.addProperty("university", s(u.university));
			o.addProperty("institute", s(u.institute));
			list.add(o);
		}
		Collections.reverse(list);
		Collections.sort(list, Comparator.comparing((JsonObject o) -> str(o, "commentTime")).reversed());
		JsonArray out = new JsonArray();
		for (JsonObject o : list)
			out.add(o);
		return Api.ok(out);
	}

	/** article/comment: articleId, userId, commentContent. */
	private synchronized JsonElement comment(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("201", "用户不存在");
		JsonObject a = articles.get(param(c, "articleId"));
		if (a == null)
			return Api.fail("201", "文章不存在");
		String text = param(c, "commentContent").trim();
		if (text.isEmpty())
			return Api.fail("201", "评论内容不能为空");
		JsonObject cm = new JsonObject();
		cm.addProperty("articleId", str(a, "articleId"));
		cm.addProperty("userId", u.id);
		cm.addProperty("commentContent", text);
		cm.addProperty("commentTime", Store.now());
		comments.add(cm);
		return Api.ok("评论成功", "");
	}

	/**
	 * article/insert_watch_record, book/bookwatch (kind "article"), article/insert_watch_video, book/bookwatchvideo
	 * (kind "video"): watchtime (milliseconds), userId, articleId (bookId is taken from the article, "" for news).
	 * Adds {watchId, userId, articleId, bookId, kind, watchtime (seconds), time} to Store.watches.
	 */
	private synchronized JsonElement watch(Call c, String kind) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("201", "用户不存在");
		JsonObject a = articles.get(param(c, "articleId"));
		if (a == null)
			return Api.fail("201", "文章不存在");
		long millis;
		try {
			millis = Long.parseLong(param(c, "watchtime").trim());
		} catch (NumberFormatException e) {
			return Api.fail("201", "观看时长错误");
		}
		if (millis < 0)
			return Api.fail("201", "观看时长错误");
		JsonObject w = new JsonObject();
		w.addProperty("watchId", store.newId());
		w.addProperty("userId", u.id);
		w.addProperty("articleId", str(a, "articleId"));
		w.addProperty("bookId", str(a, "bookId"));
		w.addProperty("kind", kind);
		w.addProperty("watchtime", (millis + 500) / 1000);
		w.addProperty("time", Store.now());
		store.watches.add(w);
		return Api.ok("记录成功", "");
	}

	/**
	 * article/watch_record: userId -> [RecentInfo], one per article (its latest record), oldest first: the
	 * student home (FragmentS) shows the last element as the latest one.
	 */
	private synchronized JsonElement watchRecord(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("201", "用户不存在");
		Map<String, JsonObject> latest = new LinkedHashMap<>();
		for (JsonObject w : store.watches)
			if (u.id.equals(str(w, "userId")) && !hiddenWatches.contains(str(w, "watchId"))
					&& articles.containsKey(str(w, "articleId"))) {
				latest.remove(str(w, "articleId"));
				latest.put(str(w, "articleId"), w);
			}
		JsonArray out = new JsonArray();
		for (JsonObject w : latest.values()) {
			JsonObject a = articles.get(str(w, "articleId"));
			JsonObject o = pick(w, "watchId", "articleId");
			o.addProperty("type", str(w, "kind"));
			o.addProperty("bookId", str(a, "bookId"));
			o.addProperty("bookTitle", bookTitle(a));
			JsonObject info = pick(a, "title", "subtitle", "miniImgUrl");
			info.addProperty("commentNum", Integer.toString(commentNum(a)));
			o.add("article_info", info);
			out.add(o);
		}
		return Api.ok(out);
	}

	/**
	 * article/newdelwatch: watchId, type (as sent by article/watch_record); article/delwatch: watchId.
	 * Removes the article from that user's recent list (all its records so far).
	 */
	private synchronized JsonElement deleteWatch(Call c, boolean checkType) {
		String id = param(c, "watchId");
		JsonObject found = null;
		for (JsonObject w : store.watches)
			if (str(w, "watchId").equals(id) && !hiddenWatches.contains(id))
				found = w;
		if (found == null)
			return Api.fail("201", "记录不存在");
		if (checkType && !param(c, "type").isEmpty() && !param(c, "type").equals(str(found, "kind")))
			return Api.fail("201", "记录类型错误");
		for (JsonObject w : store.watches)
			if (str(w, "userId").equals(str(found, "userId")) && str(w, "articleId").equals(str(found, "articleId")))
				hiddenWatches.add(str(w, "watchId"));
		return Api.ok("删除成功", "");
	}

	// ---- helpers ----

	/** ZixunListInfo.BaseInfo of an article. */
	private JsonObject baseInfo(JsonObject a, String collectionId) {
		JsonObject o = pick(a, "articleId", "articleUrl", "title", "subtitle", "articleImgUrl", "bookId");
		o.addProperty("commentNum", Integer.toString(commentNum(a)));
		o.addProperty("bookTitle", bookTitle(a));
		o.addProperty("collectionId", collectionId);
		return o;
	}

	/** True when the user's university is one of the book's "universities". */
	private static boolean opened(JsonObject book, User u) {
		if (u == null || s(u.university).isEmpty())
			return false;
		for (JsonElement e : arr(book, "universities"))
			if (u.university.equals(e.getAsString()))
				return true;
		return false;
	}

	private String bookTitle(JsonObject a) {
		JsonObject b = books.get(str(a, "bookId"));
		return b == null ? "" : str(b, "bookTitle");
	}

	private int commentNum(JsonObject a) {
		int n = arr(a, "comments").size();
		for (JsonObject cm : comments)
			if (str(cm, "articleId").equals(str(a, "articleId")) && store.users.containsKey(str(cm, "userId")))
				n++;
		return n;
	}

	private int scanNum(JsonObject a) {
		Integer v = views.get(str(a, "articleId"));
		return num(a, "scanNum") + (v == null ? 0 : v);
	}

	private int collectCount(String articleId) {
		int n = 0;
		for (JsonObject col : collections)
			if (str(col, "articleId").equals(articleId))
				n++;
		return n;
	}

	private JsonObject findCollection(String userId, String articleId) {
		for (JsonObject col : collections)
			if (str(col, "userId").equals(userId) && str(col, "articleId").equals(articleId))
				return col;
		return null;
	}

	/** The articles named by a JSON array of ids, in its order, skipping unknown ids. */
	private List<JsonObject> articleList(JsonArray ids) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement e : ids) {
			JsonObject a = articles.get(e.getAsString());
			if (a != null)
				list.add(a);
		}
		return list;
	}

	/** A copy sorted by publishTime, newest first. */
	private static List<JsonObject> newest(Iterable<JsonObject> src) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject a : src)
			list.add(a);
		Collections.sort(list, Comparator.comparing((JsonObject a) -> str(a, "publishTime")).reversed());
		return list;
	}

	/** A new object with the given keys of src as strings ("" when absent). */
	private static JsonObject pick(JsonObject src, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys)
			o.addProperty(k, str(src, k));
		return o;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		if (e == null || e.isJsonNull())
			return "";
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int num(JsonObject o, String key) {
		try {
			return Integer.parseInt(str(o, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JsonArray arr(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static JsonObject obj(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	private static String param(Call c, String name) {
		String v = c.param(name);
		return v == null ? "" : v;
	}

	private static String s(String v) {
		return v == null ? "" : v;
	}
}
