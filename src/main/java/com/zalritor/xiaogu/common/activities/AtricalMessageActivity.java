/*
 * Reuses SystemMessageActivity's list screen, changing only the extra key it reads and the title.
 */
package com.zalritor.xiaogu.common.activities;

/**
 * 活动广播: 列出消息中心传来的广播 (extra "articalmessage", "size")
 */
public class AtricalMessageActivity extends SystemMessageActivity {

	@Override
	protected String getListKey() {
		return "articalmessage";
	}

	@Override
	protected String getTitleText() {
		return "活动广播";
	}
}
