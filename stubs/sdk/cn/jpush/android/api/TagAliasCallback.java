/*
 * Stand-in for the JPush Android SDK (not served by any registry), written from the app's calls.
 * Only what the app calls; see JPushInterface.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
