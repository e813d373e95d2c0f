// Stand-in for the app's API server, written for tests and local runs (not the real back end).
// Api: builds the answer envelope {"code","msg","data"} that every endpoint of the app reads.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public final class Api {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private Api() {
	}

	/** {"code":"200","msg":"成功","data":<gson tree of data>} */
	public static JsonObject ok(Object data) {
		return ok("成功", data);
	}

	public static JsonObject ok(String msg, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", "200");
		o.addProperty("msg", msg);
		o.add("data", tree(data));
		return o;
	}

	/** {"code":code,"msg":msg,"data":""} */
	public static JsonObject fail(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		o.addProperty("data", "");
		return o;
	}

	private static JsonElement tree(Object data) {
		if (data == null)
			return new JsonPrimitive("");
		if (data instanceof JsonElement)
			return (JsonElement) data;
		JsonElement e = GSON.toJsonTree(data);
		return e.isJsonNull() ? new JsonPrimitive("") : e;
	}
}
