/*
 * Password-reset screen: the user enters a phone number or email, requests a verification code,
 * then submits that code with the new password typed twice. Both click branches classify the
 * account into the shared type field ("1" for phone, "2" for email), which decides whether the
 * server receives phoneNo or email. Requesting a code starts a 60-second countdown on the button,
 * driven by runable through handler. Any failed send cancels that countdown and restores the
 * button through the same fields. A server code of "200" on the reset request closes the screen.
 */
package com.zalritor.xiaogu.common.activities;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;

import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 确认密码
 */
public class ConfirmPasswordActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.login_actionbar_back)
	private LinearLayout actionbar_back;
	@ViewInject(R.id.confirm_password_authCode_button)
	private Button authCode_button;
	@ViewInject(R.id.et_confirm_phone)
	private EditText et_confirm_phone;
	@ViewInject(R.id.confirm_password_authCode)
	private EditText authCode;
	@ViewInject(R.id.et_confirm_pwd)
	private EditText confirm_pwd;
	@ViewInject(R.id.et_confirm_pwd2)
	private EditText confirm_pwd2;
	@ViewInject(R.id.bt_confirm)
	private Button bt_confirm;
	/**
	 * True while no countdown runs. It is cleared when a code is requested and set again when the
	 * countdown ends or the send fails, so taps during the countdown send no second request.
	 */
	private boolean ButtonIsUse=true;
	/**
	 * Seconds left on the countdown. runable decrements it, and every reset path puts it back to
	 * 60.
	 */
	private int startTime=60;
	/**
	 * Holds the last classification from either click branch; "1" sends the account as phoneNo,
	 * and anything else sends it as email.
	 */
	private String type;

	/**
	 * The no-argument Handler posts to the looper of the thread that builds the activity, so
	 * runable runs where it may touch the button.
	 */
	private Handler handler=new Handler(){};
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_confirm_password;
	}

	@Override
	public void init() {
		actionbar_back.setOnClickListener(this);
		authCode_button.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_actionbar_back:
			finish();
			break;
		case R.id.confirm_password_authCode_button:
			String registeNum = et_confirm_phone.getText().toString().trim();
			if (TextUtils.isEmpty(registeNum)) {
				Toast.makeText(this, "请先输入手机号或邮箱", Toast.LENGTH_SHORT).show();
				return;
			}
				if (registeNum.length()==11&&isInteger(registeNum)) {
					type="1";
				}else {
					type="2";
				}
				// The button is locked and shows "60" before the request is sent. The first tick
				// arrives one second later and shows 59.
				if (ButtonIsUse) {
					ButtonIsUse=false;
					authCode_button.setClickable(false);
					authCode_button.setBackgroundResource(R.drawable.themecolor_corner);
					authCode_button.setText(""+startTime);
					handler.postDelayed(runable, 1000);
					getRegisterCode(type, registeNum);
				}
			break;
		case R.id.bt_confirm:
			String register_num = et_confirm_phone.getText().toString().trim();
			if(TextUtils.isEmpty(register_num)){
				Toast.makeText(this, "请输入电话或邮箱", Toast.LENGTH_SHORT).show();
				return;
			}
			// Recomputed here because the account field may have been edited since the code was
			// requested.
			if (register_num.length()==11&&isInteger(register_num)) {
				type="1";
			}else {
				type="2";
			}
			
			String authcode = authCode.getText().toString().trim();
			// Only exactly four characters pass; the length is checked, not whether they are
			// digits.
			if(authcode.length()!=4){
				Toast.makeText(this, "请输入合法验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			String pwd = confirm_pwd.getText().toString().trim();
			if(TextUtils.isEmpty(pwd)){
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
				return;
			}
			String pwd2 = confirm_pwd2.getText().toString().trim();
			if(TextUtils.isEmpty(pwd2)){
				Toast.makeText(this, "请重新输入新密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// The comparison uses trimmed values, so "abc " and "abc" match, and "abc" is what
			// gets sent.
			if(!(pwd.equals(pwd2))){
				Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			setNewPassword(type,register_num, pwd, pwd2, authcode);
			break;
		}
	}
	//确定密码
	private void setNewPassword(final String type, String register_num, String pwd, String repwd,
			String authcode) {
		String url="https://api.example/index.php/login/forget_pwd";
		String api_token=TokenUtils.getToken("loginforget_pwd");
		RequestParams params=new RequestParams();
		params.put("api_token", api_token);
		params.put("type", type);
		params.put("vcode", authcode);
		params.put("pwd", pwd);
		params.put("repwd", repwd);
		// Exactly one of phoneNo and email is added, chosen by the same type value that is sent
		// alongside it.
		if (type.equals("1")) {
			params.put("phoneNo", register_num);
		}else {
			params.put("email", register_num);
		}
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				System.out.println("忘记密码返回"+t);
				try {
					String code = GsonUtils.getStr(t, "code");
					String msg = GsonUtils.getStr(t, "msg");
					// Both outcomes show the server's msg; only "200" also closes the screen.
					if(code.equals("200")){
						ToastUtil.showToast(msg);
						finish();
					}else{
						ToastUtil.showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast("操作异常，请稍后重试");
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				ToastUtil.showToast("操作异常，请稍后重试");
			}
		});
	}

	
	//获取验证码
	private void getRegisterCode(String type,String registeNum) {
		String url="https://api.example/index.php/login/send";
		String api_token=TokenUtils.getToken("loginsend");
		RequestParams params=new RequestParams();
		params.put("type", type);
		params.put("api_token", api_token);
		if (type.equals("1")) {
			params.put("phoneNo", registeNum);
		}else {
			params.put("email", registeNum);
		}
		System.out.println("url"+url);
		System.out.println("type"+type);
		System.out.println("phoneNo"+registeNum);
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				System.out.println("验证码信息"+t);
				try {
					String code = GsonUtils.getStr(t, "code");
					String codeMsg = GsonUtils.getStr(t, "msg");
					// On "200" the countdown keeps running. Any other code, a parse error or a
					// network failure stops runable and restores the idle button, ButtonIsUse and
					// 60 seconds, so a new code can be requested at once.
					if (code.equals("200")) {
						Toast.makeText(ConfirmPasswordActivity.this, "信息发送成功", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(ConfirmPasswordActivity.this, codeMsg, Toast.LENGTH_SHORT).show();
						handler.removeCallbacks(runable);
						authCode_button.setText("获取验证码");
						authCode_button.setClickable(true);
						authCode_button.setBackgroundResource(R.drawable.themecolor_corner);
						ButtonIsUse=true;
						startTime=60;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.removeCallbacks(runable);
					authCode_button.setText("获取验证码");
					authCode_button.setClickable(true);
					authCode_button.setBackgroundResource(R.drawable.themecolor_corner);
					ButtonIsUse=true;
					startTime=60;
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				Toast.makeText(ConfirmPasswordActivity.this, "信息发送失败", Toast.LENGTH_SHORT).show();
				System.out.println("错误信息"+msg);
				handler.removeCallbacks(runable);
				authCode_button.setText("获取验证码");
				authCode_button.setClickable(true);
				authCode_button.setBackgroundResource(R.drawable.themecolor_corner);
				ButtonIsUse=true;
				startTime=60;
			}
		});
		
	}
	// 倒计时结束后让验证码按钮恢复可点击
	Runnable runable = new Runnable() {
		public void run() {
			// The value is decremented first, then displayed: starting from 60 the button shows 59
			// after one second. The sixtieth tick reaches 0 and replaces the number with the
			// request label.
			startTime--;
			authCode_button.setText(startTime + "");
			if (startTime <= 0) {
				authCode_button.setText("获取验证码");
				authCode_button.setClickable(true);
				authCode_button.setBackgroundResource(R.drawable.themecolor_corner);
				ButtonIsUse=true;
				startTime=60;
			} else {
				// Reposting itself gives one tick per second; removeCallbacks breaks the chain.
				handler.postDelayed(this, 1000);
			}
		};
	};
	@Override
	protected void onPause() {
		super.onPause();
		hide(confirm_pwd2);
	}

	@Override
	protected void onDestroy() {
		// Removed before destruction so a pending tick does not update the button of a finished
		// screen.
		handler.removeCallbacks(runable);
		super.onDestroy();
	}
	
	//判断是否是整数
	 public static boolean isInteger(String str) {  
		    // Accepts an optional leading sign followed by any number of digits, including none,
		    // so "+1234567890" counts as an integer.
		    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");  
		    return pattern.matcher(str).matches();  
		 } 
}
