/*
 * Edits one teaching-location string. The text field starts from the caller's "location" extra.
 * When the user leaves through the back icon or the back key, result() trims the text, writes it
 * into the same intent under "location" and returns it with result code 20 before closing.
 */
package com.zalritor.xiaogu.teacher.activities;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.teacher.R;

public class AddClassT2Activity extends BaseActivity {

    @ViewInject(R.id.et_addinfo_contnt)
    private EditText et_addinfo_contnt;
    @ViewInject(R.id.iv_addinfo_back)
    private ImageView iv_addinfo_back;
    @ViewInject(R.id.tv_addinfo_title)
    private TextView tv_addinfo_title;
    /**
     * Holds the launching intent, so the result carries back whatever extras the caller sent, with
     * "location" overwritten.
     */
    private Intent intent;
    @ViewInject(R.id.rl_addinfo_subsim)
    private RelativeLayout rl_addinfo_subsim;

    @Override
    public int getLayoutId() {
        return R.layout.activity_addinfo;
    }

    @Override
    public void init() {
        intent = getIntent();
        tv_addinfo_title.setText("授课地点");

        String location = intent.getStringExtra("location");
        et_addinfo_contnt.setText(location);
        // The submit row is hidden, so leaving (back icon or back key) returns the value.
        rl_addinfo_subsim.setVisibility(View.GONE);
        iv_addinfo_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result();
            }
        });
    }

    private void result() {
        String location = et_addinfo_contnt.getText().toString().trim();
        intent.putExtra("location",location);
        // Code 20 is the value AddClassTActivity.onActivityResult checks before it reads
        // "location".
        setResult(20,intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result();
            }
        // result() has already set the result and called finish(), so the default back handling
        // that runs here does not replace that result.
        return super.onKeyDown(keyCode, event);
    }
}
