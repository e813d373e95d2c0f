/*
 * Registers a new account by phone number or email: the code button asks the server for a
 * verification code and starts a 60-second countdown on the button, and the register button checks
 * the three fields and posts the registration. Both paths class the same field value as a phone
 * number (type "1") or an email (type "2"), and that type decides whether it is sent as phoneNo or
 * email. After a successful registration the returned id becomes the push alias, a one-shot timer
 * fetches user info three seconds later, and a login with the same credentials saves the profile
 * and closes the page with a result. The countdown state (ButtonIsUse, startTime, runable) is
 * shared by the click handler, the code-request callbacks and onDestroy.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.manager.ThreadManager;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.LogUtils;
import com.zalritor.xiaogu.common.utils.SaveUtils;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;

/**注册  用户名可以是邮箱也可以是手机号 */
public class RegisteActivity extends BaseActivity implements View.OnClickListener {
	//返回
	@ViewInject(R.id.login_actionbar_back)//返回
	private LinearLayout actionbar_back;
	//手机号或者邮箱
	@ViewInject(R.id.et_register_phone)
	private EditText register_phone;
	//验证码输入框
	@ViewInject(R.id.register_password_authCode)
	private EditText password_authCode;
	//获取验证码
	@ViewInject(R.id.register_password_authCode_button)
	private Button authCode_button;
	//密码输入框
	@ViewInject(R.id.et_register_pwd)
	private EditText register_pwd;
	//注册按钮
	@ViewInject(R.id.bt_register)
	private Button bt_register;
	/**
	 * Blocks a second code request while a countdown runs; it is set false on click and set back
	 * to true only when the countdown ends or the code request fails.
	 */
	private boolean ButtonIsUse = true;
	/**
	 * Every reset path puts this back to 60, so each new request starts a full countdown.
	 */
	private int startTime = 60;		// 按钮获取验证码点击后需要等待的时间，单位为秒
	/**
	 * Created on the activity's thread, so runable runs there and can update the button directly.
	 */
	private Handler handler = new Handler();
	@Override
	public int getLayoutId() {
		return R.layout.activity_register;
	}
	@Override
	public void init() {
		//返回
		actionbar_back.setOnClickListener(this);
		//点击获取验证码
		authCode_button.setOnClickListener(this);
		//注册
		bt_register.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		String type;
		switch (v.getId()) {
			//返回
		case R.id.login_actionbar_back:
			finish();
			break;
			//获取验证码
		case R.id.register_password_authCode_button:
			// Only an empty value is rejected here; any other text is sent, classed as a phone
			// number or an email below.
			final String registeNum = register_phone.getText().toString().trim();
			if (TextUtils.isEmpty(registeNum)) {
				Toast.makeText(this, "请先输入手机号或邮箱", Toast.LENGTH_SHORT).show();
				break;
			} else {
				// The button is also made unclickable below, so this flag is a second guard
				// against repeat requests.
				if(ButtonIsUse){
					ButtonIsUse = false;
					authCode_button.setClickable(false);
					authCode_button.setBackgroundResource(R.drawable.themecolor_corner);
	                authCode_button.setText(startTime+"");	
	                if(registeNum.length() == 11 && isInteger(registeNum)){
						type="1";
					}else{
						type="2";
					}
	                // The first tick comes one second after the click, so the button shows 60 for
	                // a second before it drops to 59. The countdown is started before the request
	                // so that a failing request can cancel it.
	                handler.postDelayed(runable, 1000);
	                getRegisterCode(type,registeNum);
				}
			}
			break;
			//注册,验证账号密码格式
		case R.id.bt_register:
			// Classed the same way as in the code request, so registration sends the value under
			// the same key the code was sent to.
			String register_num = register_phone.getText().toString().trim();
			if (TextUtils.isEmpty(register_num)) {
				Toast.makeText(this, "请输入电话或邮箱", Toast.LENGTH_SHORT).show();
				break;
			}else{
				if(register_num.length() == 11&&isInteger(register_num)){
					type = "1";
				}else{
					type = "2";
				}
			}
			String authcode = password_authCode.getText().toString().trim();
			// Only the length is checked here, so any four characters pass and the server decides
			// whether the code is right.
			if (authcode.length()!=4) {
				Toast.makeText(this, "请输入合法验证码", Toast.LENGTH_SHORT).show();
				break;
			} 
			String pwd = register_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(this, "请输入注册用密码", Toast.LENGTH_SHORT).show();
				break;
			}
			String genre;
			// Genre is "2" for the teacher build and "1" otherwise; login repeats the same choice.
			if(MyApplication.getInstance().PACKAGE_APP == MyApplication.APP_TEACHER){
				genre = "2";
			}else{
				genre = "1";
			}
			register(register_num,genre,authcode,pwd,type);
			break;
		default:
			break;
		}
	}
	//注册请求
	private void register(final String register_num, String genre,
			final String authcode, String pwd, final String type) {
		String url = "https://api.example/index.php/login/user_reg";
		String api_token = TokenUtils.getToken("loginuser_reg");
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("type", type);
		params.put("vcode",authcode);
		params.put("genre", genre);
		params.put("pwd",pwd);
		if(type.equals("1")){
			params.put("phoneNo", register_num);
		}else{
			params.put("email", register_num);
		}
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				System.out.println("注册返回"+t);
				try {
					String code = GsonUtils.getStr(t, "code");
					String data = GsonUtils.getStr(t, "data");
					String msg = GsonUtils.getStr(t, "msg");
					// Success needs code "200" and then runs three steps: set the push alias,
					// schedule the info fetch, and log in at once with the fields' current text.
					// Any other code shows the server's msg, and a body that cannot be parsed
					// shows a generic error.
					if(code.equals("200")){
					//设置别名
					final String id = GsonUtils.getStr(data, "id");
						JPushInterface.setAliasAndTags(getBaseContext(),id,null, new TagAliasCallback() {
						@Override
						public void gotResult(int code, String alias,
								Set<String> tags) {
							LogUtils.d("JPush", "Jpush status: "+code);
						}
					}); 
					    // The timer fires once, three seconds later, and getData cancels it when
					    // its request finishes.
					    timer = new Timer();
					    timer.schedule(new TimerTask() {
					      @Override
					      public void run() {
					    	  getData(id);
					      }
					    }, 3000);
					//注册成功，调用登陆接口，返回详细数据
					login(type,register_phone.getText().toString().trim(),
							register_pwd.getText().toString().trim());
					}else{
						//注册失败
						ToastUtil.showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast("操作异常，请稍后重试");
				}
			}
			@Override
			public void onFailure(int errorCode, String msg) {
				ToastUtil.showToast(msg);
			}
		});
	}
	/**
	 * Set only in register's success callback and cancelled from getData's callbacks, so getData
	 * has to be reached through that timer.
	 */
	Timer timer;
	//延时请求用户信息，成功或失败后取消定时器
	private void getData(final String id) {
		// Fetches info for the new id; the callback reads only the response code and cancels the
		// timer in every outcome.
		String url = "https://api.example/index.php/home/get_info/";
		String api_token = TokenUtils.getToken("homeget_info");
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("userId", id);
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					String code = GsonUtils.getStr(result, "code");
					System.out.println("code"+code);
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Kept in finally so the timer is cancelled whether or not the body parses.
					timer.cancel();
				}
			}
			@Override
			public void onFailure(int errorCode, String msg) {	
				timer.cancel();
			}
		});
	}
	/**
	 * Set by login and read in its success callback to pick between saving teacher or student
	 * info.
	 */
	private String genre;
	//发送验证码
	private void getRegisterCode(String type, String registeNum) {
		// Sends the code to the phone number or email; each failure path puts the button back in
		// its idle state.
		String url = "https://api.example/index.php/login/send";
		String api_token = TokenUtils.getToken("loginsend");
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("api_token", api_token);
		if(type.equals("1")){
			params.put("phoneNo", registeNum);
		}else{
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
					// On success the countdown keeps running. On any other code the server's msg
					// is shown and the countdown is stopped and reset, so the user can ask again
					// at once.
					if(code.equals("200")){
						Toast.makeText(RegisteActivity.this, "信息发送成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(RegisteActivity.this, codeMsg, Toast.LENGTH_SHORT).show();
						// The pending tick is removed first so runable cannot overwrite the
						// restored label.
						handler.removeCallbacks(runable);
						authCode_button.setText("获取验证码");
						authCode_button.setClickable(true);
						authCode_button.setBackgroundResource(R.drawable.themecolor_corner);
						ButtonIsUse=true;
						startTime = 60;
					}
				} catch (JSONException e) {
					e.printStackTrace();	
					handler.removeCallbacks(runable);
					authCode_button.setText("获取验证码");
					authCode_button.setClickable(true);
					authCode_button.setBackgroundResource(R.drawable.themecolor_corner);
					ButtonIsUse=true;
					startTime = 60;
				}
			}
			@Override
			public void onFailure(int errorCode, String msg) {
				// Resets the button the same way as a rejected request, after a generic failure
				// message.
				Toast.makeText(RegisteActivity.this, "信息发送失败", Toast.LENGTH_SHORT).show();
				System.out.println("错误信息"+msg);
				handler.removeCallbacks(runable);
				authCode_button.setText("获取验证码");
				authCode_button.setClickable(true);
				authCode_button.setBackgroundResource(R.drawable.themecolor_corner);
				ButtonIsUse=true;
				startTime = 60;
			}
		});
	}
	/**
	 * Each tick lowers startTime by one and reposts itself one second later. From 60 it reaches 0
	 * after 60 ticks, and then it resets the button and flag instead of reposting.
	 */
	Runnable runable = new Runnable() {
		@Override
		public void run() {
			// 时间减1
			startTime-- ;
			//在当前UI线程循环 
			authCode_button.setText(startTime+"");
			if (startTime <=0 ) {
				authCode_button.setText("获取验证码");
				authCode_button.setClickable(true);
				authCode_button.setBackgroundResource(R.drawable.themecolor_corner);
				ButtonIsUse=true;
				startTime = 60;
			} else {
				// 再发送1s
				handler.postDelayed(this, 1000);
			}
		}
	};
	//再次登录用于获取信息
	private void login(String type,final String userName,String pwd) {
		// Logs in with the just-registered credentials to get the full profile data.
		String url = "https://api.example/index.php/login/user_login";
		String api_token = TokenUtils.getToken("loginuser_login");
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("pwd",pwd);
		params.put("type", type);
		if(type.equals("1")){
			params.put("phoneNo", userName);
		}else{
			params.put("email", userName);
		}
		if(MyApplication.getInstance().PACKAGE_APP == MyApplication.APP_TEACHER){
			genre = "2";
		}else{
			genre = "1";
		}
		params.put("genre", genre);
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
			@Override
			public void onSuccess(String info) {
				dialog.dismiss();
				try {
					String code = GsonUtils.getStr(info, "code");
					String msg = GsonUtils.getStr(info, "msg");
					final String data = GsonUtils.getStr(info, "data");
					// On success the caller gets result code 10 with a "login" extra, the profile
					// JSON is saved, and the page finishes.
					if ("200".equals(code)) {
						Intent intent = getIntent();
						intent.putExtra("login", "登录成功");
						setResult(10, intent);
						Runnable r;
						// Teacher builds save the data as teacher info and all others as student
						// info.
						if(genre=="2"){
							//如果是老师
							r = new Runnable() {
								
								@Override
								public void run() {
									//老师信息
									SaveUtils.seavTeacherInfo(getBaseContext(),data);
								}
							};	
						}else{
							//如果是学生
							r = new Runnable() {
								
								@Override
								public void run() {
									//学生信息
									SaveUtils.seavStudentInfo(getBaseContext(),data);
								}
							};	
						}
						// The save is handed to ThreadManager before the page finishes.
						ThreadManager.getInstance().executeShortTask(r);
						finish();
					}else {
						ToastUtil.showToast(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				dialog.dismiss();
				ToastUtil.showToast(msg);
			}
		});
	}
	//判断是否为数字
	public static boolean isInteger(String str) { 
	    // Matches an optional + or - followed by zero or more digits, so "" and "-" also return
	    // true; the callers pair it with an 11-character check.
	    Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$"); 
	    return pattern.matcher(str).matches();    
	 }
	@Override
	protected void onPause() {
		super.onPause();
		hide(register_pwd);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending tick so the countdown stops reposting and stops touching the button
		// once the activity is gone.
		handler.removeCallbacks(runable);
		super.onDestroy();
	}
}
