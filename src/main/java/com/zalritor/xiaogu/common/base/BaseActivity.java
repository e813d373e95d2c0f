/*
 * Gives subclasses a fixed start-up order: onCreate sets the layout from getLayoutId, fills
 * @ViewInject fields by reflection, creates the loading dialog and only then calls init, so init
 * can use both the views and the dialog. onResume passes the activity to MyApplication and, paired
 * with onPause, reports to the analytics agent.
 */
package com.zalritor.xiaogu.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.loadingDialog.SpotsDialog;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

/**
 * Activity 基类: 设置布局, 注入 @ViewInject 控件, 创建加载对话框, 然后调用 init()
 */
public abstract class BaseActivity extends FragmentActivity {

	/** 加载对话框 */
	protected SpotsDialog dialog;

	public abstract int getLayoutId();

	public abstract void init();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before injectViews, because findViewById finds nothing until the layout is
		// set.
		setContentView(getLayoutId());
		injectViews();
		dialog = new SpotsDialog(this);
		init();
	}

	private void injectViews() {
		// Scans the runtime class and its superclasses, stopping before BaseActivity, so fields of
		// intermediate subclasses are filled but fields of this class and above are not.
		for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					// An id missing from the layout stores null, and a field of the wrong type
					// throws an uncaught IllegalArgumentException.
					field.set(this, findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.getInstance().setCurrentActivity(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 隐藏软键盘 */
	protected void hide(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
