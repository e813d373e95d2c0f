/*
 * Lets the user bind a contact number to the account, or change the one already bound, each step
 * confirmed with a verification code from the server. init reads the "bind" and "number" extras to
 * choose the mode: "false" hides the second row and shows only one number and code, while other
 * values show both rows and pre-fill the old number. Each code button starts a 60-second countdown
 * before posting to the send endpoint, and the two buttons share one Handler, Runnable and
 * counter. Commit sends either the bind or the update request; a "200" reply saves the number
 * under prefKey and closes the screen. The protected fields type, numberKey, prefKey and
 * numberName set what is sent, stored and shown, so a subclass can change them.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.LogUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;

import org.json.JSONException;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * True while no countdown is running; onClick uses it to decide whether a running countdown
	 * must be cancelled before a new one starts.
	 */
	private boolean ButtonIsUse=true;
	@ViewInject(R.id.et_binding_number2)
	private EditText et_binding_number2;
	@ViewInject(R.id.et_binding_number1)
	private EditText et_binding_number1;
	@ViewInject(R.id.et_binding_authCode1)
	private EditText et_binding_authCode1;
	@ViewInject(R.id.et_binding_authCode2)
	private EditText et_binding_authCode2;
	@ViewInject(R.id.bt_binding_authCode_button1)
	private Button bt_binding_authCode_button1;
	@ViewInject(R.id.bt_binding_authCode_button2)
	private Button bt_binding_authCode_button2;
	@ViewInject(R.id.btn_binding_commit)
	private Button btn_binding_commit;
	@ViewInject(R.id.bt_addcard_back)
	private ImageView bt_addcard_back;

	@ViewInject(R.id.ll_alter_miss)
	private LinearLayout ll_alter_miss;
	@ViewInject(R.id.bind_title)
	private TextView bind_title;

	private String bind;
	private String number;
	/** 绑定的账号: 手机号 (type "1"), BindEmailActivity 改为邮箱 (type "2") */
	protected String type = "1";
	protected String numberKey = "phoneNo";
	protected String prefKey = "telnum";
	protected String numberName = "手机号";

	/**
	 * Disables the button, shows the seconds left, then posts a Runnable every 1000 ms that
	 * decrements the shared counter. Starting from 60, the label reads 59 after one second; at 0
	 * the button is relabelled, made clickable again and the counter reset to 60. The new Runnable
	 * replaces runable, so stopTime and onDestroy can only cancel the latest countdown.
	 */
	public void startTime( final Button bt ) {
		runable = new Runnable() {
			@Override
			public void run() {
				startTime --;
				bt.setText(startTime + "");
				if(startTime <= 0) {
					bt.setText("获取验证码");
					bt.setClickable(true);
					bt.setBackgroundResource(R.color.themecolor);
					ButtonIsUse=true;
					startTime = 60;
				}else {
					handler.postDelayed(this, 1000);
				}
			}
		};
		ButtonIsUse=false;
		bt.setClickable(false);
		bt.setBackgroundResource(R.color.themecolor);
		bt.setText("" + startTime);
		handler.postDelayed(runable, 1000);
	}
	/**
	 * Cancels the pending tick and restores the given button, resetting the shared counter so the
	 * next countdown starts again from 60.
	 */
	public void stopTime( final Button bt ) {
		handler.removeCallbacks(runable);
		bt.setText("获取验证码");
		bt.setClickable(true);
		bt.setBackgroundResource(R.color.themecolor);
		ButtonIsUse=true;
		startTime = 60;
	}

	/**
	 * The one countdown Runnable, Handler and counter shared by both code buttons, so only one
	 * countdown runs at a time.
	 */
	private Runnable runable;
	private Handler handler = new Handler();
	private int startTime = 60;




	@Override
	public int getLayoutId() {
		return R.layout.activity_bindupdate;
	}

	@Override
	public void init() {
		bt_addcard_back.setOnClickListener(this);
		bt_binding_authCode_button1.setOnClickListener(this);
		bt_binding_authCode_button2.setOnClickListener(this);
		btn_binding_commit.setOnClickListener(this);


		Intent it = getIntent();
		bind = it.getStringExtra("bind");
		number = it.getStringExtra("number");

		// Only the exact string "false" means no number is bound yet; a missing extra falls into
		// the change branch.
		if("false".equals(bind)){
			//绑定手机号
			ll_alter_miss.setVisibility(View.GONE);
			bind_title.setText("绑定" + numberName);

		}else{
			//修改手机号
			ll_alter_miss.setVisibility(View.VISIBLE);
			bind_title.setText("更改绑定" + numberName);
			et_binding_number1.setText(number);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bt_addcard_back:
				finish();
				break;
			case R.id.bt_binding_authCode_button1:
				String number1 = et_binding_number1.getText().toString().trim();
				if(TextUtils.isEmpty(number1)){
					ToastUtil.showToast("输入信息不完整");
					return;
				}
				// When a countdown is already running, stopTime cancels it (runable is shared) and
				// resets the other row's button before this row starts a fresh 60-second
				// countdown.
				if(ButtonIsUse) {
					startTime(bt_binding_authCode_button1);
					getCode(number1, bt_binding_authCode_button1);
				}else{
					stopTime(bt_binding_authCode_button2);
					startTime(bt_binding_authCode_button1);
					getCode(number1, bt_binding_authCode_button1);
				}
				break;
			case R.id.bt_binding_authCode_button2:
				String number2 = et_binding_number2.getText().toString().trim();
				if(TextUtils.isEmpty(number2)){
					ToastUtil.showToast("输入信息不完整");
					return;
				}
				if(ButtonIsUse) {
					startTime(bt_binding_authCode_button2);
					getCode(number2, bt_binding_authCode_button2);
				}else{
					stopTime(bt_binding_authCode_button1);
					startTime(bt_binding_authCode_button2);
					getCode(number2, bt_binding_authCode_button2);
				}
				break;
			case R.id.btn_binding_commit:
				// Only the extra "true" takes the update path; any other value, null included,
				// takes bindPhone.
				if("true".equals(bind)){
					updatePhone();
				}else{
					bindPhone();
				}
				break;
		}

	}

	/**
	 * Posts the number under numberKey, with the account type and a token for the "loginsend" key.
	 * The caller has already started the countdown, so any reply code other than "200", a JSON
	 * error or a network failure calls stopTime and the user can ask again at once.
	 */
	public void getCode(String number, final Button bt){

		String url = "https://api.app.example/index.php/login/send";
		String api_token=TokenUtils.getToken("loginsend");
		RequestParams params = new RequestParams();

		params.put("type",type);
		params.put("api_token",api_token);
		params.put(numberKey,number);

		LogUtils.d("url", url);
		LogUtils.d("type", "1");
		LogUtils.d("phoneNo", number);
		HttpUtils.post(url, params, new BaseHttpCallBack<String>(){

			@Override
			public void onSuccess(String string) {
				LogUtils.d("验证码信息", string);
				try {
					String code = GsonUtils.getStr(string, "code");
					String codeMsg = GsonUtils.getStr(string, "msg");

					if(code.equals("200")){
						Toast.makeText(BindPhoneActivity.this, "信息发送成功", Toast.LENGTH_SHORT).show();
					}else{
						stopTime(bt);
						Toast.makeText(BindPhoneActivity.this, codeMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					stopTime(bt);
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				Toast.makeText(BindPhoneActivity.this, "信息发送失败", Toast.LENGTH_SHORT).show();
				stopTime(bt);
			}
		});

	}

	/**
	 * Uses only the first row; both the number and the code must be non-empty after trimming. The
	 * user id comes from SPreference. On "200" the number is saved under prefKey and the screen
	 * closes; any other code shows the server's msg and keeps the screen open.
	 */
	public void bindPhone(){

		final String code1 = et_binding_authCode1.getText().toString().trim();
		final String telnum =  et_binding_number1.getText().toString().trim();

		if(TextUtils.isEmpty(code1)|| TextUtils.isEmpty(telnum )){
			ToastUtil.showToast("信息填写不完整");
			return;
		}

		String url = "https://api.app.example/index.php/user/bind_tel_email";
		String api_token = TokenUtils.getToken("userbind_tel_email");
		RequestParams params = new RequestParams();
		params.put("api_token",api_token);
		params.put("uid", SPreference.getId(this));
		params.put("code", code1);
		params.put("type", type);
		params.put(numberKey, telnum);
		HttpUtils.post(url, params, new BaseHttpCallBack<String>(){

			@Override
			public void onSuccess(String string) {
				LogUtils.d("绑定手机号",string);
				try {
					String code = GsonUtils.getStr(string, "code");
					String codeMsg = GsonUtils.getStr(string, "msg");
					if(code.equals("200")){
						Toast.makeText(BindPhoneActivity.this, "绑定" + numberName + "成功", Toast.LENGTH_SHORT).show();
						SPreference.setPreference(BindPhoneActivity.this,prefKey,telnum);
						finish();
					}else{
						Toast.makeText(BindPhoneActivity.this, codeMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				Toast.makeText(BindPhoneActivity.this, "操作异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Needs all four fields. The keys are built from numberKey, so with the default "phoneNo" they
	 * are old_phoneNo and new_phoneNo. On success the new number, not the old one, is saved under
	 * prefKey.
	 */
	public void updatePhone(){

		final String code1 = et_binding_authCode1.getText().toString().trim();
		final String telnum =  et_binding_number1.getText().toString().trim();
		final String code2 = et_binding_authCode2.getText().toString().trim();
		final String telnum2 =  et_binding_number2.getText().toString().trim();

		if(TextUtils.isEmpty(code1)|| TextUtils.isEmpty(telnum)|| TextUtils.isEmpty(code2)|| TextUtils.isEmpty(telnum2)){
			ToastUtil.showToast("信息填写不完整");
			return;
		}

		String url = "https://api.app.example/index.php/user/update_tel_email";
		String api_token=TokenUtils.getToken("userupdate_tel_email");
		RequestParams params = new RequestParams();
		params.put("type",type);
		params.put("api_token",api_token);
		params.put("userId",SPreference.getId(this));
		params.put("old_code", code1);
		params.put("new_code", code2);
		params.put("old_" + numberKey, telnum );
		params.put("new_" + numberKey,telnum2);

		HttpUtils.post(url, params, new BaseHttpCallBack<String>(){
			@Override
			public void onSuccess(String string) {
				LogUtils.d("修改绑定手机号",string);
				try {
					String code = GsonUtils.getStr(string, "code");
					String codeMsg = GsonUtils.getStr(string, "msg");
					if(code.equals("200")){
						Toast.makeText(BindPhoneActivity.this, "修改绑定" + numberName + "成功", Toast.LENGTH_SHORT).show();
						SPreference.setPreference(BindPhoneActivity.this,prefKey,telnum2);
						finish();
					}else{
						Toast.makeText(BindPhoneActivity.this, codeMsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				Toast.makeText(BindPhoneActivity.this, "修改" + numberName + "失败", Toast.LENGTH_SHORT).show();
			}
		});


	}

	@Override
	protected void onPause() {
		super.onPause();
		hide(et_binding_authCode2);
	}

	@Override
	protected void onDestroy() {
		// Drops any pending countdown tick so the Runnable, which holds the button and this
		// activity, does not keep firing after the screen is gone.
		handler.removeCallbacks(runable);
		super.onDestroy();
	}

}
