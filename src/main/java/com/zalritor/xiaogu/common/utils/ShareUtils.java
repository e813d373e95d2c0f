package com.zalritor.xiaogu.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * 分享
 */
public class ShareUtils {

	/**
	 * Offers the article to any app that takes text: the subject is the title, the text is the
	 * summary followed by the link. A plain-text share carries no picture, so imageUrl is not sent.
	 */
	public static void showShare(Context context, String title, String text, String imageUrl, String url) {
		StringBuilder content = new StringBuilder();
		if (!TextUtils.isEmpty(title)) {
			content.append(title);
		}
		if (!TextUtils.isEmpty(text)) {
			if (content.length() > 0) {
				content.append("\n");
			}
			content.append(text);
		}
		if (!TextUtils.isEmpty(url)) {
			if (content.length() > 0) {
				content.append("\n");
			}
			content.append(url);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content.toString());
		Intent chooser = Intent.createChooser(intent, "分享到");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
