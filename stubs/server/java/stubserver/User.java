// Stand-in for the app's API server, written for tests and local runs (not the real back end).
// User: one account of the stand-in server; field names are the keys of the login answer.
package stubserver;

import com.google.gson.JsonObject;

public final class User {
	public String id, genre /* "2" teacher, "1" student */, pwd, auth, headImgUrl = "", name = "", telnum = "",
			email = "", university = "", institute = "", professional = "", degree = "", userNo = "", sex = "";

	/** The 12 profile keys the app saves after login (SaveUtils), all strings, "" when unset. */
	public JsonObject profile() {
		JsonObject o = new JsonObject();
		o.addProperty("id", s(id));
		o.addProperty("auth", s(auth));
		o.addProperty("headImgUrl", s(headImgUrl));
		o.addProperty("degree", s(degree));
		o.addProperty("name", s(name));
		o.addProperty("telnum", s(telnum));
		o.addProperty("email", s(email));
		o.addProperty("university", s(university));
		o.addProperty("institute", s(institute));
		o.addProperty("professional", s(professional));
		o.addProperty("userNo", s(userNo));
		o.addProperty("sex", s(sex));
		return o;
	}

	public boolean isTeacher() {
		return "2".equals(genre);
	}

	private static String s(String v) {
		return v == null ? "" : v;
	}
}
