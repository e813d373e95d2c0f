/*
 * Lets a signed-in user change their password by reading three input fields, checking them
 * locally, and posting the old and new passwords with a token and the stored user id to a server
 * endpoint. A response code of "200" clears the cached teacher or student info, starts the login
 * screen in a fresh task and finishes the activities held in the application's list. Any other
 * code shows the server's message, and a failed request shows a generic retry toast.
 */
package com.zalritor.xiaogu.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.LogUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.SaveUtils;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;

import java.util.List;

import org.json.JSONException;

public class AlterPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These fields are bound to views by id, and init dereferences them, so the binding must
     * happen before init is called.
     */
    @ViewInject(R.id.bt_alterPay_back)
    private ImageView mBackButton;
    @ViewInject(R.id.et_nowPay_pwd)
    private EditText mOldPwd;
    @ViewInject(R.id.et_newPay_pwd)
    private EditText mNewPwd;
    @ViewInject(R.id.et_newPay_pwd2)
    private EditText mPwdAgain;
    @ViewInject(R.id.bt_newPay_ok)
    private Button mOK;
    @ViewInject(R.id.alterPay_title)
    private TextView mTitle;

    @Override
    public int getLayoutId() {
        return R.layout.activity_alter_pay_pwd;
    }

    @Override
    public void init() {
        mTitle.setText("修改密码");
        mBackButton.setOnClickListener(this);
        mOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_alterPay_back:
                finish();
                break;
            case R.id.bt_newPay_ok:
                updatePwd();
                break;
            default:
                break;
        }
    }

    /**
     * Fields are trimmed first, so input of only spaces counts as empty. The empty check runs
     * before the match check, and a request is sent only when both pass.
     */
    public void updatePwd() {
        final String mOldPwdStr = mOldPwd.getText().toString().trim();
        final String mNewPwdStr = mNewPwd.getText().toString().trim();
        final String mPwdAgainStr = mPwdAgain.getText().toString().trim();

        if (TextUtils.isEmpty(mOldPwdStr) || TextUtils.isEmpty(mNewPwdStr) || TextUtils.isEmpty(mPwdAgainStr)) {
            ToastUtil.showToast("信息填写不完整");
        } else if (!mNewPwdStr.equals(mPwdAgainStr)) {
            ToastUtil.showToast("两次密码输入不一致");
        } else {
            String url = "https://api.example/index.php/user/update_pwd";
            String api_token = TokenUtils.getToken("userupdate_pwd");
            RequestParams params = new RequestParams();
            params.put("api_token", api_token);
            params.put("userId", SPreference.getId(this));
            params.put("old_pwd", mOldPwdStr);
            // The confirmation value is sent as the new password; it equals the new-password field
            // here because the match check above passed.
            params.put("new_pwd", mPwdAgainStr);
            LogUtils.d("url", url);
            LogUtils.d("uid", SPreference.getId(this));
            HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    LogUtils.d("修改密码", t);
                    try {
                        // Only a code of 200 counts as success. If parsing throws a JSONException,
                        // it is printed and the user sees no toast at all.
                        if ("200".equals(GsonUtils.getStr(t, "code"))) {
                            ToastUtil.showToast("修改密码成功,请重新登录验证身份");
                            //清除缓存信息
                            if (MyApplication.getInstance().isTeacher())
                                SaveUtils.clearTeacherInfo(AlterPasswordActivity.this.getBaseContext());
                            else SaveUtils.clearStudentInfo(AlterPasswordActivity.this.getBaseContext());

                            Intent intent = new Intent(AlterPasswordActivity.this, LoginActivity.class);
                            // The two flags clear the existing back stack, so Back from the login
                            // screen cannot return to screens opened under the old session.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            AlterPasswordActivity.this.startActivity(intent);
                            // Every tracked activity is finished, and this activity is then
                            // finished explicitly as well.
                            List<Activity> list = MyApplication.getInstance().activityList;
                            for (int i = 0; i < list.size(); i++) {
                                list.get(i).finish();
                            }
                            //退出当前activity
                            AlterPasswordActivity.this.finish();
                        } else ToastUtil.showToast(GsonUtils.getStr(t, "msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    LogUtils.d("修改密码", msg);
                    // Transport or server errors show only a generic message; the detailed text
                    // goes to the log above.
                    ToastUtil.showToast("操作异常，请稍后重试");
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hide(mPwdAgain);
    }
}
