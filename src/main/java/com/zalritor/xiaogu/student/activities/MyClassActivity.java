/*
 * Shows R.layout.activity_setting and sets nothing up, because init is empty.
 */
package com.zalritor.xiaogu.student.activities;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;

/**
 * 我的班级
 */
public class MyClassActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void init() {

    }
}
