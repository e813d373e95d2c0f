/*
 * Switches the main content area among three fragments driven by a RadioGroup. Checking a button
 * creates that tab's fragment once, caches it by button id and detaches the previous one. init
 * picks the starting tab from the target extra. Checking the button there fires onCheckedChanged,
 * which does the actual swap.
 */
package com.zalritor.xiaogu.common.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.fragment.Fragment1;
import com.zalritor.xiaogu.common.fragment.Fragment3;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.student.fragment.FragmentS;
import com.zalritor.xiaogu.teacher.fragment.FragmentT;

/**
 * 主页: 底部三个标签 课程 / 我的 / 资讯
 * 启动参数 "target": "zixun" 打开资讯, "class" 或没有时打开课程
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	@ViewInject(R.id.rg_main_tab)
	private RadioGroup rg_main_tab;
	@ViewInject(R.id.rb_main_class)
	private RadioButton rb_main_class;
	@ViewInject(R.id.rb_main_me)
	private RadioButton rb_main_me;
	@ViewInject(R.id.rb_main_zixun)
	private RadioButton rb_main_zixun;
	/** 当前标签, 同一标签不重复切换 */
	private int currentTab = -1;
	/**
	 * Keyed by radio button id; each fragment is created at most once per activity instance and
	 * reattached afterwards.
	 */
	private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	/**
	 * The fragment currently attached, detached on the next switch.
	 */
	private Fragment current;

	@Override
	public int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	public void init() {
		rg_main_tab.setOnCheckedChangeListener(this);
		if ("zixun".equals(getIntent().getStringExtra("target"))) {
			rb_main_zixun.setChecked(true);
		} else {
			rb_main_class.setChecked(true);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// RadioGroup reports -1 when the check is cleared; ignoring it keeps the current fragment
		// attached.
		if (checkedId == currentTab || checkedId == -1) {
			return;
		}
		currentTab = checkedId;
		setTabColor(rb_main_class, checkedId);
		setTabColor(rb_main_me, checkedId);
		setTabColor(rb_main_zixun, checkedId);
		// 离开的标签 detach (视图销毁), 回到某个标签时 attach, 它的视图重新创建并重新加载数据
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current != null) {
			transaction.detach(current);
		}
		current = fragments.get(checkedId);
		if (current == null) {
			current = newFragment(checkedId);
			fragments.put(checkedId, current);
			transaction.add(R.id.fl_main_content, current);
		} else {
			transaction.attach(current);
		}
		// commitAllowingStateLoss lets a switch made after onSaveInstanceState go through instead
		// of throwing, though that switch may be lost on restore.
		transaction.commitAllowingStateLoss();
	}

	private Fragment newFragment(int checkedId) {
		Fragment fragment;
		switch (checkedId) {
			case R.id.rb_main_me:
				// The role is checked only when the tab is first created; the cached fragment is
				// kept afterwards.
				if (MyApplication.getInstance().isTeacher()) {
					fragment = new FragmentT();
				} else {
					fragment = new FragmentS();
				}
				break;
			case R.id.rb_main_zixun:
				fragment = new Fragment3();
				break;
			// The class tab and any other id fall back to Fragment1.
			default:
				fragment = new Fragment1();
				break;
		}
		return fragment;
	}

	private void setTabColor(RadioButton button, int checkedId) {
		if (button.getId() == checkedId) {
			button.setTextColor(getResources().getColor(R.color.themecolor));
		} else {
			button.setTextColor(getResources().getColor(R.color.text_grey));
		}
	}

}
