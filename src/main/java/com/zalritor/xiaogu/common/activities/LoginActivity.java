/*
 * Shows the login form and posts the credentials to the login endpoint, choosing phone or email
 * login from the shape of the input. onClick checks the two fields, stores them in the userName,
 * pwd and type fields, and calls login. login shows the inherited progress dialog, builds a
 * date-based MD5 token and sends the request. On a response code of "200" the returned data is
 * saved on a worker thread and MainActivity replaces this screen. The forgot-password and register
 * screens are also launched from here, and the register screen can return a success marker that
 * leads to MainActivity as well.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.manager.ThreadManager;
import com.zalritor.xiaogu.common.utils.GetTimeBase;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.LogUtils;
import com.zalritor.xiaogu.common.utils.MD5;
import com.zalritor.xiaogu.common.utils.SaveUtils;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.ViewInject;

import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.login_userid)
	private EditText login_name;

	@ViewInject(R.id.et_login_pwd)
	private EditText login_pwd;

	@ViewInject(R.id.tv_login_forget)
	private TextView login_forget;

	@ViewInject(R.id.login_actionbar_back)
	private LinearLayout actionbar_back;
	// 注册
	@ViewInject(R.id.tv_login_register)
	private TextView login_register;

	@ViewInject(R.id.bt_login_login)
	private Button login_sure;

	private String userName;

	private String pwd;

	/**
	 * Login type sent to the server: "1" for an 11-character numeric input treated as a phone
	 * number, "2" for anything else treated as an email.
	 */
	private String type;

	@Override
	public int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	public void init() {
		login_sure.setOnClickListener(this);
		actionbar_back.setOnClickListener(this);
		login_forget.setOnClickListener(this);
		login_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A single Intent is made up front, and only the forgot-password and register branches
		// give it a target.
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.login_actionbar_back:
			finish();
			break;
		case R.id.bt_login_login:
			userName = login_name.getText().toString().trim();
			if (TextUtils.isEmpty(userName)) {
				Toast.makeText(this, "请输入手机号或邮箱", Toast.LENGTH_SHORT).show();
				break;
			}
			if (userName.length() == 11 && isInteger(userName)) {
				// 手机登陆
				type = "1";
			} else {
				// 邮箱登陆
				type = "2";
			}

			pwd = login_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, "请输入密码登陆", Toast.LENGTH_SHORT).show();
				break;
			}
			login(type, userName, pwd);
			break;
		case R.id.tv_login_forget:
			intent.setClass(LoginActivity.this, ConfirmPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_login_register:
			intent.setClass(LoginActivity.this, RegisteActivity.class);
			// Request code 20 is not checked in onActivityResult; only the extra that comes back
			// decides what happens.
			startActivityForResult(intent, 20);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned result whose "login" extra equals the success text opens MainActivity and
		// closes this screen; a null Intent leaves the user here.
		if (data != null) {
			String extra = data.getStringExtra("login");
			if ("登录成功".equals(extra)) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * 登陆
	 */
	private void login(String type, String userName, String pwd) {
		// The token depends on the current day from GetTimeBase, so it only matches the server
		// while both agree on the date.
		String time = GetTimeBase.getDay();
		// api_token=md5(控制器_方法+当前日期+xiaogu)
		String api_token = "loginuser_login" + time + "xiaogu";
		LogUtils.d("api_token", api_token);
		api_token = MD5.md5(api_token);
		String url = "https://api.example/index.php/login/user_login";
		// dialog is inherited from BaseActivity; it is shown only if it exists and is not already
		// visible, and both callbacks dismiss it.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("type", type);
		// The identifier goes under "phoneNo" or "email" according to the type chosen in onClick.
		if (type.equals("1")) {
			params.put("phoneNo", userName);
		} else {
			params.put("email", userName);
		}
		// genre tells the server which build is logging in: "2" for the teacher package, "1"
		// otherwise.
		if (MyApplication.getInstance().PACKAGE_APP == MyApplication.APP_TEACHER) {
			params.put("genre", "2");

		} else {
			params.put("genre", "1");

		}
		params.put("pwd", pwd);
		LogUtils.d("url", url);
		LogUtils.d("api_token", api_token);
		LogUtils.d("type", type);
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					String code = GsonUtils.getStr(result, "code");
					String msg = GsonUtils.getStr(result, "msg");
					final String data = GsonUtils.getStr(result, "data");
					// code is compared as a string, so any value other than exactly "200" shows
					// the server's msg instead.
					if ("200".equals(code)) {// 登陆成功跳转主页面
						Runnable r = null;
						if (MyApplication.getInstance().PACKAGE_APP == MyApplication.APP_TEACHER) {
							r = new Runnable() {
								@Override
								public void run() {
									SaveUtils.seavTeacherInfo(getBaseContext(), data);
								}
							};
						} else {
							r = new Runnable() {
								@Override
								public void run() {
									SaveUtils.seavStudentInfo(getBaseContext(), data);
								}
							};
						}
						// 将耗时操作放在线程池中执行
						ThreadManager.getInstance().executeShortTask(r);
						// 清除掉登陆页
						Intent intent = new Intent();
						// MainActivity is started right after the save is queued and does not wait
						// for it to finish.
						intent.setClass(getBaseContext(), MainActivity.class);
						startActivity(intent);
						LoginActivity.this.finish();
					} else {
						ToastUtil.showToast(msg);
					}
				} catch (JSONException e) {
					// A response that GsonUtils cannot parse is only printed; the dialog was
					// already dismissed above, so the screen stays usable.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				// Network-level failures show a fixed message rather than any text from the
				// server.
				dialog.dismiss();
				LogUtils.d("errormsg", errorCode + msg);
				ToastUtil.showToast("登录失败,请检查网络...");
			}
		});

	}

	/**
	 * 判断字符串是否是整数
	 */
	public static boolean isInteger(String value) {
		// The pattern accepts an optional + or - followed by zero or more digits, so the empty
		// string and "-5" both match; the caller checks length first.
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
		return pattern.matcher(value).matches();
	}

}
