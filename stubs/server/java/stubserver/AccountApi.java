// Stand-in for the app's API server, written for tests and local runs (not the real back end).
// AccountApi: verification codes, register, login, passwords, phone/e-mail binding, profile, feedback, messages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class AccountApi {
	/** Profile fields user/wsui may change. */
	private static final String[] EDITABLE = { "sex", "degree", "university", "name", "institute", "professional",
			"userNo" };

	private final Store store;
	private final SecureRandom random = new SecureRandom();
	/** Feedback received: {userId, content, time}. */
	final List<JsonObject> feedbacks = new CopyOnWriteArrayList<>();

	private AccountApi(Store store) {
		this.store = store;
	}

	static void register(ApiServer s) {
		AccountApi a = new AccountApi(s.store);
		s.route("login/send", a::send);
		s.route("login/user_reg", a::userReg);
		s.route("login/user_login", a::userLogin);
		s.route("login/forget_pwd", a::forgetPwd);
		s.route("user/update_pwd", a::updatePwd);
		s.route("user/bind_tel_email", a::bindTelEmail);
		s.route("user/update_tel_email", a::updateTelEmail);
		s.route("user/cimage", a::cimage);
		s.route("user/alluniversity", c -> Api.ok(a.list("universities")));
		s.route("user/wsui", a::wsui);
		s.route("user/feedback", a::feedback);
		s.route("message/windowMessage", c -> Api.ok(a.messages()));
	}

	/** login/send: type "1" + phoneNo or "2" + email; makes a 4-digit code and hands it to the gateway (stdout). */
	private JsonElement send(Call c) {
		String type = c.param("type");
		String account = account(c, type);
		if (account == null || account.isEmpty())
			return Api.fail("0", "请输入手机号或邮箱");
		String bad = checkFormat(type, account);
		if (bad != null)
			return Api.fail("0", bad);
		String code = String.format("%04d", random.nextInt(10000));
		store.putCode(account, code);
		// No text message or e-mail is sent from here. The only copy of the code is this printed
		// line, so a tester must read it from the server's standard output to pass the later vcode
		// or code checks.
		System.out.println("[stand-in SMS/mail gateway] code for " + account + ": " + code);
		return Api.ok("信息发送成功", "");
	}

	/** login/user_reg: type, phoneNo|email, vcode, genre, pwd -> data {"id"}. */
	private JsonElement userReg(Call c) {
		String type = c.param("type");
		String account = account(c, type);
		String pwd = c.param("pwd");
		String genre = c.param("genre");
		if (account == null || account.isEmpty())
			return Api.fail("0", "请输入手机号或邮箱");
		String bad = checkFormat(type, account);
		if (bad != null)
			return Api.fail("0", bad);
		if (pwd == null || pwd.isEmpty())
			return Api.fail("0", "请输入密码");
		if (!"1".equals(genre) && !"2".equals(genre))
			return Api.fail("0", "用户类型错误");
		if (!store.codeValid(account, c.param("vcode")))
			return Api.fail("0", "验证码错误或已过期");
		User u;
		synchronized (this) {
			if (taken(account, null))
				return Api.fail("0", "该账号已注册");
			u = new User();
			u.id = store.newId();
			u.genre = genre;
			u.pwd = pwd;
			u.auth = ApiServer.md5(u.id + Store.now() + random.nextLong());
			if ("1".equals(type))
				u.telnum = account;
			else
				u.email = account;
			store.users.put(u.id, u);
		}
		JsonObject data = new JsonObject();
		data.addProperty("id", u.id);
		return Api.ok("注册成功", data);
	}

	/** login/user_login: type, phoneNo|email, genre, pwd -> data = the 12 profile keys. */
	private JsonElement userLogin(Call c) {
		String type = c.param("type");
		String account = account(c, type);
		if (account == null || account.isEmpty())
			return Api.fail("0", "请输入手机号或邮箱");
		User u = store.userByAccount(type, account);
		if (u == null)
			return Api.fail("0", "账号不存在");
		if (!u.pwd.equals(c.param("pwd")))
			return Api.fail("0", "密码错误");
		String genre = c.param("genre");
		if (genre != null && !genre.equals(u.genre))
			return Api.fail("0", u.isTeacher() ? "该账号为教师账号，请使用教师端登录" : "该账号为学生账号，请使用学生端登录");
		return Api.ok("登录成功", u.profile());
	}

	/** login/forget_pwd: type, phoneNo|email, vcode, pwd, repwd. */
	private JsonElement forgetPwd(Call c) {
		String type = c.param("type");
		String account = account(c, type);
		String pwd = c.param("pwd");
		String repwd = c.param("repwd");
		if (account == null || account.isEmpty())
			return Api.fail("0", "请输入手机号或邮箱");
		User u = store.userByAccount(type, account);
		if (u == null)
			return Api.fail("0", "账号不存在");
		if (pwd == null || pwd.isEmpty())
			return Api.fail("0", "请输入新密码");
		if (repwd != null && !repwd.equals(pwd))
			return Api.fail("0", "两次密码不一致");
		if (!store.codeValid(account, c.param("vcode")))
			return Api.fail("0", "验证码错误或已过期");
		u.pwd = pwd;
		return Api.ok("密码修改成功，请登录", "");
	}

	/** user/update_pwd: userId, old_pwd, new_pwd. */
	private JsonElement updatePwd(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("0", "用户不存在");
		String newPwd = c.param("new_pwd");
		if (!u.pwd.equals(c.param("old_pwd")))
			return Api.fail("0", "原密码错误");
		if (newPwd == null || newPwd.isEmpty())
			return Api.fail("0", "请输入新密码");
		u.pwd = newPwd;
		return Api.ok("修改密码成功", "");
	}

	/** user/bind_tel_email: uid, code, type "1" + phoneNo or "2" + email. */
	private JsonElement bindTelEmail(Call c) {
		User u = c.user("uid");
		if (u == null)
			return Api.fail("0", "用户不存在");
		String type = c.param("type");
		String account = account(c, type);
		if (account == null || account.isEmpty())
			return Api.fail("0", "请输入手机号或邮箱");
		String bad = checkFormat(type, account);
		if (bad != null)
			return Api.fail("0", bad);
		if (!store.codeValid(account, c.param("code")))
			return Api.fail("0", "验证码错误或已过期");
		synchronized (this) {
			if (taken(account, u))
				return Api.fail("0", "1".equals(type) ? "该手机号已被其他账号使用" : "该邮箱已被其他账号使用");
			set(u, type, account);
		}
		return Api.ok("绑定成功", "");
	}

	/** user/update_tel_email: userId, type, old_code, new_code, old_phoneNo/new_phoneNo (type 2: old_email/new_email). */
	private JsonElement updateTelEmail(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("0", "用户不存在");
		String type = c.param("type");
		String key = "1".equals(type) ? "phoneNo" : "2".equals(type) ? "email" : null;
		if (key == null)
			return Api.fail("0", "类型错误");
		String oldAccount = c.param("old_" + key);
		String newAccount = c.param("new_" + key);
		String current = "1".equals(type) ? u.telnum : u.email;
		if (oldAccount == null || oldAccount.isEmpty() || !oldAccount.equals(current))
			return Api.fail("0", "1".equals(type) ? "原手机号不正确" : "原邮箱不正确");
		if (!store.codeValid(oldAccount, c.param("old_code")))
			return Api.fail("0", "原验证码错误或已过期");
		if (newAccount == null || newAccount.isEmpty())
			return Api.fail("0", "1".equals(type) ? "请输入新手机号" : "请输入新邮箱");
		String bad = checkFormat(type, newAccount);
		if (bad != null)
			return Api.fail("0", bad);
		if (!store.codeValid(newAccount, c.param("new_code")))
			return Api.fail("0", "新验证码错误或已过期");
		synchronized (this) {
			if (taken(newAccount, u))
				return Api.fail("0", "1".equals(type) ? "该手机号已被其他账号使用" : "该邮箱已被其他账号使用");
			set(u, type, newAccount);
		}
		return Api.ok("修改成功", "");
	}

	/** user/cimage (multipart): userId, image (file) -> data = absolute URL of the new avatar. */
	private JsonElement cimage(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("0", "用户不存在");
		byte[] image = c.file("image");
		if (image == null || image.length == 0)
			return Api.fail("0", "请选择图片");
		String url = store.upload(c.fileName("image"), image);
		u.headImgUrl = url;
		return Api.ok("修改成功", url);
	}

	/** user/wsui: userId + any of sex, degree, university, name, institute, professional, userNo. */
	private JsonElement wsui(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("0", "用户不存在");
		String sex = c.param("sex");
		if (sex != null && !sex.equals("男") && !sex.equals("女"))
			return Api.fail("0", "性别只能是男或女");
		boolean any = false;
		for (String f : EDITABLE) {
			String v = c.param(f);
			if (v == null)
				continue;
			any = true;
			switch (f) {
			case "sex":
				u.sex = v;
				break;
			case "degree":
				u.degree = v;
				break;
			case "university":
				u.university = v;
				break;
			case "name":
				u.name = v;
				break;
			case "institute":
				u.institute = v;
				break;
			case "professional":
				u.professional = v;
				break;
			case "userNo":
				u.userNo = v;
				break;
			}
		}
		if (!any)
			return Api.fail("0", "没有要修改的信息");
		return Api.ok("修改成功", "");
	}

	/** user/feedback: userId, content. */
	private JsonElement feedback(Call c) {
		User u = c.user("userId");
		if (u == null)
			return Api.fail("0", "用户不存在");
		String content = c.param("content");
		if (content == null || content.trim().isEmpty())
			return Api.fail("0", "请输入反馈内容");
		JsonObject f = new JsonObject();
		f.addProperty("userId", u.id);
		f.addProperty("content", content);
		f.addProperty("time", Store.now());
		feedbacks.add(f);
		return Api.ok("提交成功", "");
	}

	/** data.json "messages", newest first. */
	private JsonArray messages() {
		List<JsonElement> l = new ArrayList<>();
		for (JsonElement e : list("messages"))
			l.add(e);
		l.sort((a, b) -> time(b).compareTo(time(a)));
		JsonArray out = new JsonArray();
		for (JsonElement e : l)
			out.add(e);
		return out;
	}

	private static String time(JsonElement e) {
		JsonElement t = e.getAsJsonObject().get("time");
		return t == null ? "" : t.getAsString();
	}

	private JsonArray list(String key) {
		JsonElement e = store.data.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** phoneNo for type "1", email for type "2", else null. */
	private static String account(Call c, String type) {
		if ("1".equals(type))
			return trim(c.param("phoneNo"));
		if ("2".equals(type))
			return trim(c.param("email"));
		return null;
	}

	private static String trim(String s) {
		return s == null ? null : s.trim();
	}

	private static String checkFormat(String type, String account) {
		if ("1".equals(type))
			return account.matches("1\\d{10}") ? null : "手机号格式不正确";
		return account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? null : "邮箱格式不正确";
	}

	/** True when another user than self already has this phone or e-mail. */
	private boolean taken(String account, User self) {
		for (User u : store.users.values())
			if (u != self && (account.equals(u.telnum) || account.equals(u.email)))
				return true;
		return false;
	}

	private static void set(User u, String type, String account) {
		if ("1".equals(type))
			u.telnum = account;
		else
			u.email = account;
	}
}
