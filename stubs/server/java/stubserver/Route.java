// Stand-in for the app's API server, written for tests and local runs (not the real back end).
// Route: one endpoint of the stand-in server; returns the JSON answer (Api.ok / Api.fail).
package stubserver;

import com.google.gson.JsonElement;

public interface Route {
	JsonElement handle(Call c) throws Exception;
}
