/*
 * Routes the app start: a non-empty saved user id opens ChoiceActivity, otherwise LoginActivity.
 * The launcher then finishes, so back does not return to it.
 */
package com.zalritor.xiaogu.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalritor.xiaogu.common.utils.SPreference;

/**
 * 启动页: 没有保存的用户时打开登录, 否则打开课程/资讯选择
 */
public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean loggedIn = !TextUtils.isEmpty(SPreference.getId(this));
		startActivity(new Intent(this, loggedIn ? ChoiceActivity.class : LoginActivity.class));
		finish();
	}
}
