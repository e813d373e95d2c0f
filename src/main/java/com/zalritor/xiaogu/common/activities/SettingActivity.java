/*
 * Opens the settings sub-pages and edits two network flags, each kept both in a MyApplication
 * static field and in preferences through SPreference. init copies the static flags into the
 * checkboxes before attaching the change listener, so those initial setChecked calls write nothing
 * back. The cache row clears the cache through CatchUtils and refreshes the size label.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.utils.CatchUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ViewInject;

/**
 * 设置: 个人资料, 账号与安全, 非Wi-Fi下播放/下载, 清除缓存, 意见反馈, 关于
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.iv_setting_back)
	private ImageView iv_setting_back;
	@ViewInject(R.id.rl_setting_selfinfo)
	private RelativeLayout rl_setting_selfinfo;
	@ViewInject(R.id.rl_setting_account)
	private RelativeLayout rl_setting_account;
	@ViewInject(R.id.cb_setting_play)
	private CheckBox cb_setting_play;
	@ViewInject(R.id.cb_setting_download)
	private CheckBox cb_setting_download;
	@ViewInject(R.id.rl_setting_cache)
	private RelativeLayout rl_setting_cache;
	@ViewInject(R.id.tv_setting_cache)
	private TextView tv_setting_cache;
	@ViewInject(R.id.rl_setting_feedback)
	private RelativeLayout rl_setting_feedback;
	@ViewInject(R.id.rl_setting_about)
	private RelativeLayout rl_setting_about;

	@Override
	public int getLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	public void init() {
		iv_setting_back.setOnClickListener(this);
		rl_setting_selfinfo.setOnClickListener(this);
		rl_setting_account.setOnClickListener(this);
		rl_setting_cache.setOnClickListener(this);
		rl_setting_feedback.setOnClickListener(this);
		rl_setting_about.setOnClickListener(this);
		cb_setting_play.setChecked(MyApplication.isNoWifiPlay);
		cb_setting_download.setChecked(MyApplication.isNoWifiDownload);
		cb_setting_play.setOnCheckedChangeListener(this);
		cb_setting_download.setOnCheckedChangeListener(this);
		// The size is computed asynchronously or not by CatchUtils, which writes it into the
		// label; the teacher flag is passed along.
		CatchUtils.getCatchSize(this, getPackageManager(), MyApplication.getInstance().isTeacher(), tv_setting_cache);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_setting_back:
				finish();
				break;
			case R.id.rl_setting_selfinfo:
				startActivity(new Intent(this, SelfInfoActivity.class));
				break;
			case R.id.rl_setting_account:
				startActivity(new Intent(this, AccountSafeActivity.class));
				break;
			case R.id.rl_setting_cache:
				// Clearing then recomputing updates the label within the same click.
				CatchUtils.clearCache(this, getPackageManager());
				CatchUtils.getCatchSize(this, getPackageManager(), MyApplication.getInstance().isTeacher(), tv_setting_cache);
				break;
			case R.id.rl_setting_feedback:
				startActivity(new Intent(this, FeedbackActivity.class));
				break;
			case R.id.rl_setting_about:
				startActivity(new Intent(this, WebViewShowInfoActivity.class));
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Any other button is treated as the download checkbox; only these two carry this
		// listener.
		if (buttonView == cb_setting_play) {
			// The static field takes effect at once for the check in
			// ArticleDetailActivity.playVideo; the preference stores it under "isNoWifiPlay".
			MyApplication.isNoWifiPlay = isChecked;
			SPreference.setBoolean(this, "isNoWifiPlay", isChecked);
		} else {
			// Read by ArticleDetailActivity.download to allow downloading off Wi-Fi.
			MyApplication.isNoWifiDownload = isChecked;
			SPreference.setBoolean(this, "isNoWifiDownload", isChecked);
		}
	}
}
