// Stand-in for the app's API server, written for tests and local runs (not the real back end).
// ClassApi: classes, memberships, check-ins (sign), questions and answers, notices, previews and study figures.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ClassApi {
	private final Store store;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Klass> classes = new LinkedHashMap<>();
	private final Map<String, Sign> signs = new LinkedHashMap<>();
	private final Map<String, Question> questions = new LinkedHashMap<>();
	private final Map<String, Answer> answers = new LinkedHashMap<>();
	private final Map<String, Notice> notices = new LinkedHashMap<>();
	private final Map<String, Preview> previews = new LinkedHashMap<>();

	private ClassApi(Store store) {
		this.store = store;
	}

	static void register(ApiServer s) {
		ClassApi a = new ClassApi(s.store);
		a.on(s, "classes/course", a::course);
		a.on(s, "classes/inserts", a::inserts);
		a.on(s, "classes/del", a::del);
		a.on(s, "classes/newdetail", a::newDetail);
		a.on(s, "classes/studentCount", a::studentCount);
		a.on(s, "classes/giveup", a::giveUp);
		a.on(s, "classes/get_class", a::teachersOfBook);
		a.on(s, "classes/get_times", a::getTimes);
		a.on(s, "classes/studentaddclass", a::studentAddClass);
		a.on(s, "classes/mycourse", a::myCourse);
		a.on(s, "classes/allclass", a::allClass);
		a.on(s, "classes/release_notice", a::releaseNotice);
		a.on(s, "book/all_book", a::allBook);
		a.on(s, "book/signlist", a::signList);
		a.on(s, "book/studys", a::studys);
		a.on(s, "sign/teacherSendSign", a::teacherSendSign);
		a.on(s, "sign/updateSignShow", a::updateSignShow);
		a.on(s, "sign/selectStudentBySignId", a::selectStudentBySignId);
		a.on(s, "sign/teacherDelSign", a::teacherDelSign);
		a.on(s, "sign/studentToSign", a::studentToSign);
		a.on(s, "question/release_questions", a::releaseQuestion);
		a.on(s, "question/user_question", a::userQuestion);
		a.on(s, "question/myanswer", a::myAnswer);
		a.on(s, "question/delAnswer", a::delAnswer);
		a.on(s, "question/delquestion", a::delQuestion);
		a.on(s, "question/detail", a::questionDetail);
		a.on(s, "question/answer_question", a::answerQuestion);
		a.on(s, "question/newnotice", a::newNotice);
		a.on(s, "preview/addpreview", a::addPreview);
		a.on(s, "preview/mypreview", a::myPreview);
		a.on(s, "preview/previewdetail", a::previewDetail);
	}

	/** Requests run on a thread pool; every route of this class works on the state under one lock. */
	private void on(ApiServer s, String path, Route r) {
		s.route(path, c -> {
			synchronized (this) {
				return r.handle(c);
			}
		});
	}

	// ---- classes ----

	/**
	 * classes/course: studentId (own id), type "1" for a teacher -> [ClassInfo.DataEntity]: the teacher's classes,
	 * or the classes the student joined; newest first, [] when none.
	 */
	private JsonElement course(Call c) {
		User u = c.user("studentId");
		if (u == null)
			return Api.fail("0", "用户不存在");
		boolean teacher = "1".equals(param(c, "type"));
		JsonArray out = new JsonArray();
		for (Klass k : newest(classes.values()))
			if (teacher ? k.teacherId.equals(u.id) : k.members.containsKey(u.id))
				out.add(classJson(k, teacher));
		return Api.ok(out);
	}

	/**
	 * classes/inserts: teacherId, address, time ("周一 08:00,周三 14:30"), school, bookId; with classId the class is
	 * edited (code 220 "修改成功"), otherwise created (200, data = classId, with a new 4-digit check code).
	 */
	private JsonElement inserts(Call c) {
		User t = c.user("teacherId");
		if (t == null || !t.isTeacher())
			return Api.fail("0", "只有老师可以创建班级");
		String address = param(c, "address");
		String time = joinTimes(param(c, "time"));
		if (address.isEmpty() || time.isEmpty())
			return Api.fail("0", "请把信息添加完整");
		String school = param(c, "school");
		JsonObject book = book(param(c, "bookId"));
		if (book == null)
			return Api.fail("0", "请选择课程");
		if (!school.isEmpty() && !offers(book, school))
			return Api.fail("0", "该学校未购买此课程");
		String classId = param(c, "classId");
		if (!classId.isEmpty()) {
			Klass k = classes.get(classId);
			if (k == null || !k.teacherId.equals(t.id))
				return Api.fail("0", "班级不存在");
			k.bookId = str(book, "bookId");
			k.address = address;
			k.schedule = time;
			if (!school.isEmpty())
				k.school = school;
			JsonObject r = Api.ok("修改成功", k.id);
			r.addProperty("code", "220");
			return r;
		}
		Klass k = new Klass(store.newId());
		k.teacherId = t.id;
		k.bookId = str(book, "bookId");
		k.school = school.isEmpty() ? t.university : school;
		k.address = address;
		k.schedule = time;
		k.checkcode = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
		classes.put(k.id, k);
		return Api.ok("添加成功", k.id);
	}

	/** classes/del: classId; removes the class with its members, check-ins, questions, answers, notices, previews. */
	private JsonElement del(Call c) {
		Klass k = classes.remove(param(c, "classId"));
		if (k == null)
			return Api.fail("0", "班级不存在");
		signs.values().removeIf(s -> s.classId.equals(k.id));
		notices.values().removeIf(n -> n.classId.equals(k.id));
		previews.values().removeIf(p -> p.classId.equals(k.id));
		Set<String> gone = new HashSet<>();
		for (Question q : questions.values())
			if (q.classId.equals(k.id))
				gone.add(q.id);
		questions.keySet().removeAll(gone);
		answers.values().removeIf(an -> gone.contains(an.questionId));
		return Api.ok("删除成功", "");
	}

	/**
	 * classes/newdetail: classId -> [MyNotice], newest first: type 1 question (questionId, question), 2 notice
	 * (notice), 3 finished check-in (signId), 4 preview (previewId, previewtitle); each with classnum, time and
	 * releaseheadImgUrl (the teacher's avatar).
	 */
	private JsonElement newDetail(Call c) {
		Klass k = classes.get(param(c, "classId"));
		if (k == null)
			return Api.fail("0", "班级不存在");
		long now = System.currentTimeMillis();
		List<Item> items = new ArrayList<>();
		for (Question q : questions.values())
			if (q.classId.equals(k.id))
				items.add(q);
		for (Notice n : notices.values())
			if (n.classId.equals(k.id))
				items.add(n);
		for (Sign s : signs.values())
			if (s.classId.equals(k.id) && !s.running(now))
				items.add(s);
		for (Preview p : previews.values())
			if (p.classId.equals(k.id))
				items.add(p);
		JsonArray out = new JsonArray();
		for (Item it : newest(items)) {
			JsonObject o = feedItem(k, it.time);
			if (it instanceof Question) {
				o.addProperty("type", 1);
				o.addProperty("questionId", it.id);
				o.addProperty("question", ((Question) it).content);
			} else if (it instanceof Notice) {
				o.addProperty("type", 2);
				o.addProperty("noticeId", it.id);
				o.addProperty("notice", ((Notice) it).content);
			} else if (it instanceof Sign) {
				o.addProperty("type", 3);
				o.addProperty("signId", it.id);
			} else {
				o.addProperty("type", 4);
				o.addProperty("previewId", it.id);
				o.addProperty("previewtitle", ((Preview) it).title);
			}
			out.add(o);
		}
		return Api.ok(out);
	}

	/** classes/studentCount: classId -> [{studentId, name, headImgUrl}], last joined first. */
	private JsonElement studentCount(Call c) {
		Klass k = classes.get(param(c, "classId"));
		if (k == null)
			return Api.fail("0", "班级不存在");
		JsonArray out = new JsonArray();
		List<String> ids = new ArrayList<>(k.members.keySet());
		for (int i = ids.size() - 1; i >= 0; i--)
			out.add(person(ids.get(i)));
		return Api.ok(out);
	}

	/**
	 * classes/giveup: studentId, classId; the student leaves the class (or the teacher removes him). data = the
	 * student's remaining classes, as in classes/course.
	 */
	private JsonElement giveUp(Call c) {
		Klass k = classes.get(param(c, "classId"));
		String studentId = param(c, "studentId");
		if (k == null)
			return Api.fail("0", "班级不存在");
		if (k.members.remove(studentId) == null)
			return Api.fail("0", "该学生不在班级中");
		JsonArray out = new JsonArray();
		for (Klass o : newest(classes.values()))
			if (o.members.containsKey(studentId))
				out.add(classJson(o, false));
		return Api.ok("退出成功", out);
	}

	/** classes/get_class: bookId -> [{teacherId, name}], the teachers with a class of that book. */
	private JsonElement teachersOfBook(Call c) {
		String bookId = param(c, "bookId");
		Set<String> seen = new LinkedHashSet<>();
		for (Klass k : newest(classes.values()))
			if (k.bookId.equals(bookId) && store.users.containsKey(k.teacherId))
				seen.add(k.teacherId);
		JsonArray out = new JsonArray();
		for (String id : seen) {
			JsonObject o = new JsonObject();
			o.addProperty("teacherId", id);
			o.addProperty("name", store.users.get(id).name == null ? "" : store.users.get(id).name);
			out.add(o);
		}
		return Api.ok(out);
	}

	/** classes/get_times: teacherId, bookId -> [{classId, time ("周一 08:00,周三 14:30"), address, classnum}]. */
	private JsonElement getTimes(Call c) {
		String teacherId = param(c, "teacherId");
		String bookId = param(c, "bookId");
		JsonArray out = new JsonArray();
		for (Klass k : newest(classes.values()))
			if (k.teacherId.equals(teacherId) && k.bookId.equals(bookId)) {
				JsonObject o = new JsonObject();
				o.addProperty("classId", k.id);
				o.addProperty("time", k.schedule);
				o.addProperty("address", k.address);
				o.addProperty("classnum", label(k));
				out.add(o);
			}
		return Api.ok(out);
	}

	/** classes/studentaddclass: classId, userId, checkcode -> 200 "加入成功", -120 already joined, -300 wrong code. */
	private JsonElement studentAddClass(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("0", "用户不存在");
		if (u.isTeacher())
			return Api.fail("0", "老师不能加入班级");
		Klass k = classes.get(param(c, "classId"));
		if (k == null)
			return Api.fail("0", "班级不存在");
		if (k.members.containsKey(u.id))
			return Api.fail("-120", "已加入该班级");
		if (!k.checkcode.equals(param(c, "checkcode")))
			return Api.fail("-300", "班级验证码错误");
		k.members.put(u.id, Long.parseLong(store.newId()));
		return Api.ok("加入成功", "");
	}

	/**
	 * classes/mycourse: userId -> [{bookId, title, data: [{conceptId, conceptTitle, isLock}]}], one per book of the
	 * student's classes (of the teacher's classes for a teacher), newest class first.
	 */
	private JsonElement myCourse(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("0", "用户不存在");
		Set<String> bookIds = new LinkedHashSet<>();
		for (Klass k : newest(classes.values()))
			if (k.members.containsKey(u.id) || k.teacherId.equals(u.id))
				bookIds.add(k.bookId);
		JsonArray out = new JsonArray();
		for (String id : bookIds) {
			JsonObject b = book(id);
			if (b == null)
				continue;
			JsonObject o = new JsonObject();
			o.addProperty("bookId", id);
			o.addProperty("title", str(b, "bookTitle"));
			JsonArray list = new JsonArray();
			for (JsonObject cp : objects(b, "concepts")) {
				JsonObject e = new JsonObject();
				e.addProperty("conceptId", str(cp, "conceptId"));
				e.addProperty("conceptTitle", str(cp, "conceptTitle"));
				e.addProperty("isLock", str(cp, "isLock").isEmpty() ? "0" : str(cp, "isLock"));
				list.add(e);
			}
			o.add("data", list);
			out.add(o);
		}
		return Api.ok(out);
	}

	/** classes/allclass: userId (teacher) -> [{id, classId, classnum}]; the app labels them "班级"+id. */
	private JsonElement allClass(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("0", "用户不存在");
		JsonArray out = new JsonArray();
		for (Klass k : newest(classes.values()))
			if (k.teacherId.equals(u.id)) {
				JsonObject o = new JsonObject();
				o.addProperty("id", k.id);
				o.addProperty("classId", k.id);
				o.addProperty("classnum", label(k));
				out.add(o);
			}
		return Api.ok(out);
	}

	/** classes/release_notice: classId, userId (the class's teacher), noticeContent -> data = noticeId. */
	private JsonElement releaseNotice(Call c) {
		Klass k = classes.get(param(c, "classId"));
		if (k == null)
			return Api.fail("0", "班级不存在");
		if (!k.teacherId.equals(param(c, "userId")))
			return Api.fail("0", "只有本班老师可以发布通知");
		String content = param(c, "noticeContent");
		if (content.isEmpty())
			return Api.fail("0", "通知内容不能为空");
		Notice n = new Notice(store.newId());
		n.classId = k.id;
		n.teacherId = k.teacherId;
		n.content = content;
		notices.put(n.id, n);
		return Api.ok("发布成功", n.id);
	}

	// ---- books and study figures ----

	/** book/all_book: university (name) -> [{bookId, bookTitle}], the books that university bought. */
	private JsonElement allBook(Call c) {
		String university = param(c, "university");
		JsonArray out = new JsonArray();
		for (JsonObject b : objects(store.data, "books"))
			if (!university.isEmpty() && offers(b, university)) {
				JsonObject o = new JsonObject();
				o.addProperty("bookId", str(b, "bookId"));
				o.addProperty("bookTitle", str(b, "bookTitle"));
				out.add(o);
			}
		return Api.ok(out);
	}

	/**
	 * book/signlist: userId, classId (optional) -> [StudyInfo]: one for that class (the user must be in it), or one
	 * per class the user joined. attendanceRate = check-ins attended / check-ins held since joining ("80%");
	 * watchvideoCount / watchArticleCount = distinct videos / articles of the class's book watched; totaltime =
	 * hours spent on that book, one decimal ("1.5").
	 */
	private JsonElement signList(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("0", "用户不存在");
		String classId = param(c, "classId");
		List<Klass> list = new ArrayList<>();
		if (!classId.isEmpty()) {
			Klass k = classes.get(classId);
			if (k == null)
				return Api.fail("0", "班级不存在");
			if (!k.members.containsKey(u.id))
				return Api.fail("0", "该学生不在班级中");
			list.add(k);
		} else {
			for (Klass k : newest(classes.values()))
				if (k.members.containsKey(u.id))
					list.add(k);
		}
		JsonArray out = new JsonArray();
		for (Klass k : list)
			out.add(studyInfo(k, u.id));
		return Api.ok(out);
	}

	private JsonObject studyInfo(Klass k, String userId) {
		long joined = k.members.get(userId);
		int held = 0, attended = 0;
		for (Sign s : signs.values())
			if (s.classId.equals(k.id)) {
				boolean signed = s.signed.containsKey(userId);
				if (signed || s.seq() > joined)
					held++;
				if (signed)
					attended++;
			}
		Set<String> videos = new HashSet<>(), articles = new HashSet<>();
		long seconds = 0, videoSeconds = 0;
		for (JsonObject w : store.watches)
			if (userId.equals(str(w, "userId")) && k.bookId.equals(str(w, "bookId"))) {
				long t = seconds(w);
				seconds += t;
				if ("video".equals(str(w, "kind"))) {
					videos.add(str(w, "articleId"));
					videoSeconds += t;
				} else {
					articles.add(str(w, "articleId"));
				}
			}
		JsonObject book = book(k.bookId);
		JsonObject o = new JsonObject();
		o.addProperty("classId", k.id);
		o.addProperty("classnum", label(k));
		o.addProperty("bookId", k.bookId);
		o.addProperty("bookTitle", book == null ? "" : str(book, "bookTitle"));
		o.addProperty("userId", userId);
		o.addProperty("attendanceRate", (held == 0 ? 0 : Math.round(attended * 100.0 / held)) + "%");
		o.addProperty("watchvideoCount", videos.size());
		o.addProperty("watchArticleCount", articles.size());
		o.addProperty("watchtime", seconds);
		o.addProperty("videoTime", videoSeconds);
		o.addProperty("totaltime", hours(seconds));
		o.addProperty("nowtime", Store.now());
		return o;
	}

	/** book/studys: userId -> data = the hours the user spent on course content (all books), one decimal ("1.5"). */
	private JsonElement studys(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("0", "用户不存在");
		long seconds = 0;
		for (JsonObject w : store.watches)
			if (u.id.equals(str(w, "userId")) && !str(w, "bookId").isEmpty())
				seconds += seconds(w);
		return Api.ok(hours(seconds));
	}

	// ---- check-ins ----

	/**
	 * sign/teacherSendSign: classId, long (duration in seconds) -> data = signId. The check-in runs from now until
	 * the duration has passed, or until sign/updateSignShow / sign/teacherDelSign; a check-in of the same class that
	 * is still running ends now.
	 */
	private JsonElement teacherSendSign(Call c) {
		Klass k = classes.get(param(c, "classId"));
		if (k == null)
			return Api.fail("0", "班级不存在");
		long seconds;
		try {
			seconds = Long.parseLong(param(c, "long"));
		} catch (NumberFormatException e) {
			return Api.fail("0", "请先设置签到时长");
		}
		if (seconds <= 0)
			return Api.fail("0", "请先设置签到时长");
		long now = System.currentTimeMillis();
		for (Sign s : signs.values())
			if (s.classId.equals(k.id) && s.running(now))
				s.endedAt = now;
		Sign s = new Sign(store.newId());
		s.classId = k.id;
		s.durationMillis = seconds * 1000;
		signs.put(s.id, s);
		return Api.ok("发布成功", s.id);
	}

	/** sign/updateSignShow: signId -> SignInfo {isSign, noSign}; ends the check-in if it still runs. */
	private JsonElement updateSignShow(Call c) {
		Sign s = signs.get(param(c, "signId"));
		if (s == null)
			return Api.fail("0", "签到不存在");
		long now = System.currentTimeMillis();
		if (s.running(now))
			s.endedAt = now;
		return Api.ok(signInfo(s));
	}

	/** sign/selectStudentBySignId: signId -> SignInfo {isSign: [...], noSign: [...]}. */
	private JsonElement selectStudentBySignId(Call c) {
		Sign s = signs.get(param(c, "signId"));
		if (s == null)
			return Api.fail("0", "签到不存在");
		return Api.ok(signInfo(s));
	}

	/**
	 * SignInfo: isSign = the students who checked in (last first; studentId, name, headImgUrl, time), noSign = the
	 * class's students who did not (studentId, name, headImgUrl).
	 */
	private JsonObject signInfo(Sign s) {
		JsonArray isSign = new JsonArray();
		List<String> ids = new ArrayList<>(s.signed.keySet());
		for (int i = ids.size() - 1; i >= 0; i--) {
			JsonObject p = person(ids.get(i));
			p.addProperty("time", s.signed.get(ids.get(i)));
			isSign.add(p);
		}
		JsonArray noSign = new JsonArray();
		Klass k = classes.get(s.classId);
		if (k != null) {
			List<String> members = new ArrayList<>(k.members.keySet());
			for (int i = members.size() - 1; i >= 0; i--)
				if (!s.signed.containsKey(members.get(i)))
					noSign.add(person(members.get(i)));
		}
		JsonObject o = new JsonObject();
		o.addProperty("signId", s.id);
		o.add("isSign", isSign);
		o.add("noSign", noSign);
		return o;
	}

	/** sign/teacherDelSign: signId; the check-in and its records are dropped (an aborted check-in is not kept). */
	private JsonElement teacherDelSign(Call c) {
		if (signs.remove(param(c, "signId")) == null)
			return Api.fail("0", "签到不存在");
		return Api.ok("删除成功", "");
	}

	/**
	 * sign/studentToSign: classId, uid -> 200 "签到成功" while the class's latest check-in runs, -450 already checked
	 * in, -400 the latest check-in has ended, -300 the teacher has opened none.
	 */
	private JsonElement studentToSign(Call c) {
		Klass k = classes.get(param(c, "classId"));
		if (k == null)
			return Api.fail("0", "班级不存在");
		String uid = param(c, "uid");
		if (!k.members.containsKey(uid))
			return Api.fail("0", "你不在该班级中");
		Sign latest = null;
		for (Sign s : signs.values())
			if (s.classId.equals(k.id) && (latest == null || s.seq() > latest.seq()))
				latest = s;
		if (latest == null)
			return Api.fail("-300", "老师尚未发布签到");
		if (!latest.running(System.currentTimeMillis()))
			return Api.fail("-400", "签到已经结束");
		if (latest.signed.containsKey(uid))
			return Api.fail("-450", "已经签到请勿重复签到");
		latest.signed.put(uid, Store.now());
		return Api.ok("签到成功", "");
	}

	// ---- questions, answers, notices ----

	/** question/release_questions: classId, userId (the class's teacher), content -> data = questionId. */
	private JsonElement releaseQuestion(Call c) {
		Klass k = classes.get(param(c, "classId"));
		if (k == null)
			return Api.fail("0", "班级不存在");
		if (!k.teacherId.equals(param(c, "userId")))
			return Api.fail("0", "只有本班老师可以提问");
		String content = param(c, "content");
		if (content.isEmpty())
			return Api.fail("0", "发布内容不能为空");
		Question q = new Question(store.newId());
		q.classId = k.id;
		q.teacherId = k.teacherId;
		q.content = content;
		questions.put(q.id, q);
		return Api.ok("发布成功", q.id);
	}

	/**
	 * question/user_question: userId -> [{questionId, content, classId, classnum, time}]: the teacher's questions, or
	 * the questions of the student's classes; newest first.
	 */
	private JsonElement userQuestion(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("0", "用户不存在");
		JsonArray out = new JsonArray();
		for (Question q : newest(questions.values())) {
			Klass k = classes.get(q.classId);
			if (k == null || !(q.teacherId.equals(u.id) || k.members.containsKey(u.id)))
				continue;
			JsonObject o = new JsonObject();
			o.addProperty("questionId", q.id);
			o.addProperty("content", q.content);
			o.addProperty("classId", k.id);
			o.addProperty("classnum", label(k));
			o.addProperty("time", q.time);
			out.add(o);
		}
		return Api.ok(out);
	}

	/** question/myanswer: userId -> [{qAnswerId, questionId, classname, question, content, publishTime, ...}]. */
	private JsonElement myAnswer(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("0", "用户不存在");
		JsonArray out = new JsonArray();
		for (Answer an : newest(answers.values()))
			if (an.userId.equals(u.id) && questions.containsKey(an.questionId))
				out.add(answerJson(an));
		return Api.ok(out);
	}

	/** question/delAnswer: qAnswerId. */
	private JsonElement delAnswer(Call c) {
		if (answers.remove(param(c, "qAnswerId")) == null)
			return Api.fail("0", "回答不存在");
		return Api.ok("删除成功", "");
	}

	/** question/delquestion: questionId; the question and its answers. */
	private JsonElement delQuestion(Call c) {
		Question q = questions.remove(param(c, "questionId"));
		if (q == null)
			return Api.fail("0", "问题不存在");
		answers.values().removeIf(an -> an.questionId.equals(q.id));
		return Api.ok("删除成功", "");
	}

	/**
	 * question/detail: questionId -> {questionId, title, teacherName, time, theadImgUrl, classnum, inner: [answers,
	 * newest first: qAnswerId, questionId, name, headImgUrl, content, publishTime, classname, question]}.
	 */
	private JsonElement questionDetail(Call c) {
		Question q = questions.get(param(c, "questionId"));
		if (q == null)
			return Api.fail("0", "问题不存在");
		User t = store.users.get(q.teacherId);
		Klass k = classes.get(q.classId);
		JsonObject o = new JsonObject();
		o.addProperty("questionId", q.id);
		o.addProperty("title", q.content);
		o.addProperty("teacherName", t == null ? "" : nz(t.name));
		o.addProperty("time", q.time);
		o.addProperty("theadImgUrl", t == null ? "" : nz(t.headImgUrl));
		o.addProperty("classnum", k == null ? "" : label(k));
		JsonArray inner = new JsonArray();
		for (Answer an : newest(answers.values()))
			if (an.questionId.equals(q.id))
				inner.add(answerJson(an));
		o.add("inner", inner);
		return Api.ok(o);
	}

	/** question/answer_question: userId (a student of the class or its teacher), questionId, content -> qAnswerId. */
	private JsonElement answerQuestion(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("0", "用户不存在");
		Question q = questions.get(param(c, "questionId"));
		Klass k = q == null ? null : classes.get(q.classId);
		if (k == null)
			return Api.fail("0", "问题不存在");
		if (!k.teacherId.equals(u.id) && !k.members.containsKey(u.id))
			return Api.fail("0", "你不在该班级中");
		String content = param(c, "content");
		if (content.isEmpty())
			return Api.fail("0", "你还没有写任何评论");
		Answer an = new Answer(store.newId());
		an.questionId = q.id;
		an.userId = u.id;
		an.content = content;
		answers.put(an.id, an);
		return Api.ok("回答成功", an.id);
	}

	/**
	 * question/newnotice: userId -> [MyNotice] of the notices only, every one with type 1 (the message centre keeps
	 * type 1 as notices; classes/newdetail numbers a notice 2 inside a class feed): the notices of the student's
	 * classes, or those the teacher published; newest first. Keys: type, noticeId, notice, time, classId, classnum,
	 * releaseheadImgUrl, releaseName.
	 */
	private JsonElement newNotice(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("0", "用户不存在");
		JsonArray out = new JsonArray();
		for (Notice n : newest(notices.values())) {
			Klass k = classes.get(n.classId);
			if (k == null || !(n.teacherId.equals(u.id) || k.members.containsKey(u.id)))
				continue;
			JsonObject o = feedItem(k, n.time);
			o.addProperty("type", 1);
			o.addProperty("noticeId", n.id);
			o.addProperty("notice", n.content);
			out.add(o);
		}
		return Api.ok(out);
	}

	// ---- previews ----

	/**
	 * preview/addpreview: userId (the class's teacher), classId, previewTitle, previewContent, articleInfo (JSON array
	 * of 1..6 articleIds of one chapter of the class's book) -> data = previewId.
	 */
	private JsonElement addPreview(Call c) {
		Klass k = classes.get(param(c, "classId"));
		if (k == null)
			return Api.fail("0", "班级不存在");
		if (!k.teacherId.equals(param(c, "userId")))
			return Api.fail("0", "只有本班老师可以发布预习");
		String title = param(c, "previewTitle");
		String content = param(c, "previewContent");
		if (title.isEmpty())
			return Api.fail("0", "请输入题目");
		if (content.isEmpty())
			return Api.fail("0", "请输入备选事项");
		List<String> ids = new ArrayList<>();
		try {
			for (JsonElement x : JsonParser.parseString(param(c, "articleInfo")).getAsJsonArray())
				if (!x.getAsJsonPrimitive().getAsString().trim().isEmpty() && !ids.contains(x.getAsString().trim()))
					ids.add(x.getAsString().trim());
		} catch (RuntimeException e) {
			return Api.fail("0", "预习内容格式错误");
		}
		if (ids.isEmpty())
			return Api.fail("0", "你还没有添加要预习的内容");
		if (ids.size() > 6)
			return Api.fail("0", "最多选择6个微课程");
		if (!oneChapter(book(k.bookId), ids))
			return Api.fail("0", "预习内容须来自本课程的同一章节");
		Preview p = new Preview(store.newId());
		p.classId = k.id;
		p.teacherId = k.teacherId;
		p.title = title;
		p.content = content;
		p.articleIds = ids;
		previews.put(p.id, p);
		return Api.ok("发布成功", p.id);
	}

	/**
	 * preview/mypreview: userId, userType ("2" teacher: the previews he published; "1" student: those of his
	 * classes) -> [PreviewSimpleBean {previewId, headUrl, classNum, teacherName, previewTitle, publishTime}].
	 */
	private JsonElement myPreview(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("0", "用户不存在");
		String type = param(c, "userType");
		boolean teacher = type.isEmpty() ? u.isTeacher() : "2".equals(type);
		JsonArray out = new JsonArray();
		for (Preview p : newest(previews.values())) {
			Klass k = classes.get(p.classId);
			if (k == null || !(teacher ? p.teacherId.equals(u.id) : k.members.containsKey(u.id)))
				continue;
			JsonObject o = previewHeader(p, k);
			o.remove("previewContent");
			o.addProperty("previewId", p.id);
			out.add(o);
		}
		return Api.ok(out);
	}

	/**
	 * preview/previewdetail: previewId -> {header: {classNum, headUrl, teacherName, previewTitle, previewContent,
	 * publishTime}, body: [{articleId, bookId, title, subtitle, miniImgUrl}] in the teacher's order}.
	 */
	private JsonElement previewDetail(Call c) {
		Preview p = previews.get(param(c, "previewId"));
		Klass k = p == null ? null : classes.get(p.classId);
		if (k == null)
			return Api.fail("0", "预习不存在");
		JsonArray body = new JsonArray();
		for (String id : p.articleIds) {
			JsonObject a = article(id);
			if (a == null)
				continue;
			JsonObject o = new JsonObject();
			o.addProperty("articleId", id);
			o.addProperty("bookId", str(a, "bookId").isEmpty() ? k.bookId : str(a, "bookId"));
			o.addProperty("title", str(a, "title"));
			o.addProperty("subtitle", str(a, "subtitle"));
			o.addProperty("miniImgUrl", str(a, "miniImgUrl"));
			body.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("header", previewHeader(p, k));
		o.add("body", body);
		return Api.ok(o);
	}

	private JsonObject previewHeader(Preview p, Klass k) {
		User t = store.users.get(p.teacherId);
		JsonObject o = new JsonObject();
		o.addProperty("classNum", label(k));
		o.addProperty("headUrl", t == null ? "" : nz(t.headImgUrl));
		o.addProperty("teacherName", t == null ? "" : nz(t.name));
		o.addProperty("previewTitle", p.title);
		o.addProperty("previewContent", p.content);
		o.addProperty("publishTime", p.time);
		return o;
	}

	/** True when every id is an article of the same concept (chapter) of the book. */
	private static boolean oneChapter(JsonObject book, List<String> ids) {
		if (book == null)
			return false;
		for (JsonObject cp : objects(book, "concepts")) {
			Set<String> inChapter = new HashSet<>();
			for (JsonObject sec : objects(cp, "sections"))
				if (sec.get("articles") != null && sec.get("articles").isJsonArray())
					for (JsonElement a : sec.getAsJsonArray("articles"))
						inChapter.add(a.getAsString());
			if (inChapter.containsAll(ids))
				return true;
		}
		return false;
	}

	// ---- JSON pieces ----

	/** ClassInfo.DataEntity; checkcode only for the class's teacher ("" for students). */
	private JsonObject classJson(Klass k, boolean forTeacher) {
		JsonObject book = book(k.bookId);
		User t = store.users.get(k.teacherId);
		JsonObject o = new JsonObject();
		o.addProperty("classId", k.id);
		o.addProperty("bookId", k.bookId);
		o.addProperty("bookTitle", book == null ? "" : str(book, "bookTitle"));
		o.addProperty("name", t == null ? "" : nz(t.name));
		o.addProperty("teacherId", k.teacherId);
		o.addProperty("school", k.school);
		o.addProperty("address", k.address);
		JsonArray times = new JsonArray();
		for (String s : k.schedule.split(","))
			times.add(s);
		o.add("time", times);
		o.addProperty("classnum", label(k));
		o.addProperty("studentnum", Integer.toString(k.members.size()));
		o.addProperty("checkcode", forTeacher ? k.checkcode : "");
		return o;
	}

	/** The keys of MyNotice common to every feed item; the type-specific ones are "" until set. */
	private JsonObject feedItem(Klass k, String time) {
		User t = store.users.get(k.teacherId);
		JsonObject o = new JsonObject();
		o.addProperty("type", 0);
		o.addProperty("questionId", "");
		o.addProperty("question", "");
		o.addProperty("notice", "");
		o.addProperty("signId", "");
		o.addProperty("previewId", "");
		o.addProperty("previewtitle", "");
		o.addProperty("classId", k.id);
		o.addProperty("classnum", label(k));
		o.addProperty("time", time);
		o.addProperty("releaseName", t == null ? "" : nz(t.name));
		o.addProperty("releaseheadImgUrl", t == null ? "" : nz(t.headImgUrl));
		return o;
	}

	/** QusetionDetialInfo.InnerEntity. */
	private JsonObject answerJson(Answer an) {
		Question q = questions.get(an.questionId);
		Klass k = classes.get(q.classId);
		JsonObject o = person(an.userId);
		o.remove("studentId");
		o.addProperty("qAnswerId", an.id);
		o.addProperty("questionId", q.id);
		o.addProperty("userId", an.userId);
		o.addProperty("classname", k == null ? "" : label(k));
		o.addProperty("question", q.content);
		o.addProperty("content", an.content);
		o.addProperty("publishTime", an.time);
		return o;
	}

	/** {studentId, name, headImgUrl} of a user ("" when the account is gone). */
	private JsonObject person(String id) {
		User u = store.users.get(id);
		JsonObject o = new JsonObject();
		o.addProperty("studentId", id);
		o.addProperty("name", u == null ? "" : nz(u.name));
		o.addProperty("headImgUrl", u == null ? "" : nz(u.headImgUrl));
		return o;
	}

	/** The class's name as shown on cards and titles; SendNoticeActivity builds the same "班级"+id. */
	private static String label(Klass k) {
		return "班级" + k.id;
	}

	// ---- data.json and small helpers ----

	private JsonObject book(String bookId) {
		for (JsonObject b : objects(store.data, "books"))
			if (str(b, "bookId").equals(bookId))
				return b;
		return null;
	}

	private JsonObject article(String articleId) {
		for (JsonObject a : objects(store.data, "articles"))
			if (str(a, "articleId").equals(articleId))
				return a;
		return null;
	}

	private static boolean offers(JsonObject book, String university) {
		JsonElement u = book.get("universities");
		if (u == null || !u.isJsonArray())
			return false;
		for (JsonElement e : u.getAsJsonArray())
			if (e.isJsonPrimitive() && university.equals(e.getAsString()))
				return true;
		return false;
	}

	private static List<JsonObject> objects(JsonObject o, String key) {
		List<JsonObject> out = new ArrayList<>();
		JsonElement e = o == null ? null : o.get(key);
		if (e != null && e.isJsonArray())
			for (JsonElement x : e.getAsJsonArray())
				if (x.isJsonObject())
					out.add(x.getAsJsonObject());
		return out;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	private static long seconds(JsonObject watch) {
		try {
			return Math.max(0, Math.round(watch.get("watchtime").getAsDouble()));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String hours(long seconds) {
		return String.format(Locale.ROOT, "%.1f", seconds / 3600.0);
	}

	/** "周一 08:00, 周三 14:30," -> "周一 08:00,周三 14:30". */
	private static String joinTimes(String time) {
		StringBuilder b = new StringBuilder();
		for (String s : time.split(","))
			if (!s.trim().isEmpty())
				b.append(b.length() == 0 ? "" : ",").append(s.trim());
		return b.toString();
	}

	private static String param(Call c, String name) {
		String v = c.param(name);
		return v == null ? "" : v.trim();
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/** Newest first: ids come from Store.newId(), so a larger id is a later record. */
	private static <T extends Item> List<T> newest(Collection<T> items) {
		List<T> list = new ArrayList<>(items);
		list.sort(Comparator.comparingLong(Item::seq).reversed());
		return list;
	}

	// ---- records ----

	abstract static class Item {
		final String id;
		final long millis = System.currentTimeMillis();
		final String time = Store.now();

		Item(String id) {
			this.id = id;
		}

		long seq() {
			return Long.parseLong(id);
		}
	}

	static final class Klass extends Item {
		String teacherId = "", bookId = "", school = "", address = "", checkcode = "";
		/** The class times as the teacher sent them: "周一 08:00,周三 14:30". */
		String schedule = "";
		/** studentId -> when he joined (a Store.newId() number, so it orders with the check-ins), in joining order. */
		final Map<String, Long> members = new LinkedHashMap<>();

		Klass(String id) {
			super(id);
		}
	}

	static final class Sign extends Item {
		String classId = "";
		long durationMillis;
		/** When it was ended early (updateSignShow, a newer check-in), 0 while it runs its duration. */
		long endedAt;
		/** uid -> check-in time, in order. */
		final Map<String, String> signed = new LinkedHashMap<>();

		Sign(String id) {
			super(id);
		}

		boolean running(long now) {
			return endedAt == 0 && now < millis + durationMillis;
		}
	}

	static final class Question extends Item {
		String classId = "", teacherId = "", content = "";

		Question(String id) {
			super(id);
		}
	}

	static final class Answer extends Item {
		String questionId = "", userId = "", content = "";

		Answer(String id) {
			super(id);
		}
	}

	static final class Notice extends Item {
		String classId = "", teacherId = "", content = "";

		Notice(String id) {
			super(id);
		}
	}

	static final class Preview extends Item {
		String classId = "", teacherId = "", title = "", content = "";
		List<String> articleIds = new ArrayList<>();

		Preview(String id) {
			super(id);
		}
	}
}
