/*
 * Posts one piece of text to a class as either a question or a notice, chosen by the "type" extra
 * of the launching intent. init reads the "classId" and "type" extras once, and both senders reuse
 * them. "1" selects the question endpoint and title; any other value, including a missing extra,
 * selects the notice path. Both senders handle responses the same way: code "200" shows a toast
 * and finishes, and anything else shows a toast and stays. Leaving through the back icon or the
 * back key returns result code 100 with the launching intent.
 */
package com.zalritor.xiaogu.teacher.activities;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.teacher.R;

import org.json.JSONException;

public class SendQuestionActivity extends BaseActivity implements OnClickListener {

    @ViewInject(R.id.iv_sendquestion_back)
    private ImageView iv_sendquestion_back;
    @ViewInject(R.id.et_sendquestion_content)
    private EditText et_sendquestion_content;
    @ViewInject(R.id.tv_sendquestion_numhint)
    private TextView tv_sendquestion_numhint;
    @ViewInject(R.id.tv_sendquestion_send)
    private TextView tv_sendquestion_send;
    @ViewInject(R.id.tv_sendquestion_title)
    private TextView tv_sendquestion_title;
    /**
     * The intent is kept so that back navigation can return it as result data.
     */
    private Intent intent;
    /**
     * The id comes straight from the extra; if the extra is absent it stays null and is passed
     * as-is to params.put.
     */
    private String classId;
    private String type;


    @Override
    public int getLayoutId() {
        return R.layout.activity_sendquestion;
    }

    @Override
    public void init() {
        intent = getIntent();
        classId = intent.getStringExtra("classId");
        type = intent.getStringExtra("type");
        // Only the exact string "1" means question; null or any other value gets the notice title,
        // matching the branch in onClick.
        if ("1".equals(type)) {
            tv_sendquestion_title.setText("发布提问");
        } else {
            tv_sendquestion_title.setText("发布通知");
        }

        iv_sendquestion_back.setOnClickListener(this);
        tv_sendquestion_send.setOnClickListener(this);

        et_sendquestion_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String content = et_sendquestion_content.getText().toString().trim();
                // This only updates the display, showing the trimmed length against 100: " abc "
                // shows 3/100.
                tv_sendquestion_numhint.setText(content.length() + "/" + 100);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sendquestion_back:
                // Result code 100 with the original intent marks a back exit. The success paths
                // call finish without setResult, so the caller then receives the default canceled
                // result.
                setResult(100, intent);
                finish();
                break;
            case R.id.tv_sendquestion_send:
                String content = et_sendquestion_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("发布内容不能为空");
                    return;
                }
                // The same type test as in init picks the sender, so the title shown always
                // matches the endpoint used.
                if ("1".equals(type)) {
                    sendQuestion(content);//发提问
                } else {
                    sendNotice(content);//发通知
                }


                break;
            default:
                break;
        }
    }


    private void sendQuestion(String content) {
        String url = "https://api.example/index.php/question/release_questions";
        String api_token = TokenUtils.getToken("questionrelease_questions");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("classId", classId);
        params.put("userId", SPreference.getId(this));
        // Question text goes in the "content" field, while sendNotice uses "noticeContent".
        params.put("content", content);

        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        ToastUtil.showToast("发布成功");
                        finish();
                    } else {
                        ToastUtil.showToast("服务器忙，请稍后再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("服务器忙，请稍后再试");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast("服务器忙，请稍后再试");

            }
        });
    }

    private void sendNotice(String content) {
        // The endpoint, token key and fields match the notice sender in SendNoticeActivity, but
        // classId comes from the intent instead of a picker label.
        String url = "https://api.example/index.php/classes/release_notice";
        String api_token = TokenUtils.getToken("classesrelease_notice");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("classId", classId);
        params.put("userId", SPreference.getId(this));
        params.put("noticeContent", content);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        ToastUtil.showToast("发布成功");
                        finish();
                    } else {
                        ToastUtil.showToast("服务器忙，请稍后再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("服务器忙，请稍后再试");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast("服务器忙，请稍后再试");

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set only on the ACTION_DOWN of the back key, matching the back icon.
        // super.onKeyDown still runs, so the default back handling proceeds.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            setResult(100, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

}
