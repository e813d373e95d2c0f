/*
 * Account security screen that shows the bound phone number and email read from preferences, then
 * opens the bind, change or password screens. Values are re-read in onStart so returning from a
 * bind screen shows the new state.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ViewInject;

public class AccountSafeActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.bt_account_back) private ImageView		mBackButton;
	@ViewInject(R.id.tv_account_phoneNumber) private TextView mPhoneNumber;
	@ViewInject(R.id.tv_account_emailNumber) private TextView mEmail;
	@ViewInject(R.id.bt_password_enter) private Button mPasswordEnter;
	@ViewInject(R.id.bt_phone_enter) private Button mPhoneEnter;
	@ViewInject(R.id.bt_email_enter) private Button mEmailEnter;
	private String email;
	private String phone;
	private String phoneBind;
	private String emailBind;

	@Override
	public int getLayoutId() {
		return R.layout.activity_account_safe;
	}

	@Override
	public void init() {
		// Registers in the shared activity list; both exit paths below remove it again.
		MyApplication.getInstance().activityList.add(this);
		mBackButton.setOnClickListener(this);
		mPasswordEnter.setOnClickListener(this);
		mPhoneEnter.setOnClickListener(this);
		mEmailEnter.setOnClickListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// An empty or missing "telnum" counts as unbound, which sets the flag to the string
		// "false" and the button to bind.
		phone = SPreference.getPreference(this,"telnum");
		if (TextUtils.isEmpty(phone)) {
			phoneBind = "false";
			mPhoneNumber.setText("未绑定");
			mPhoneEnter.setText("绑定");
		} else {
			 phoneBind = "true";
			mPhoneNumber.setText(phone);
			mPhoneEnter.setText("更改");
		}
		email = SPreference.getPreference(this,"email");
		if (TextUtils.isEmpty(email)) {
			emailBind = "false";
			mEmail.setText("未绑定");
			mEmailEnter.setText("绑定");
		} else {
			emailBind = "true";
			mEmail.setText(email);
			mEmailEnter.setText("更改");
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key removes the entry; other keys pass straight to the base handler.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			MyApplication.getInstance().activityList.remove(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_account_back:
			MyApplication.getInstance().activityList.remove(this);
			finish();
			break;
		case R.id.bt_phone_enter:{
			// Passes the bind flag as the string "true" or "false" plus the current number, which
			// is null or empty when unbound.
			Intent itphone=new Intent(this,BindPhoneActivity.class);
			itphone.putExtra("bind", phoneBind);
			itphone.putExtra("number", phone);
			startActivity(itphone);
			break;}
		case R.id.bt_email_enter:{
			Intent itemail=new Intent(this,BindEmailActivity.class);
			itemail.putExtra("bind", emailBind);
			itemail.putExtra("number", email);
			startActivity(itemail);
			break;}
		case R.id.bt_password_enter:
			startActivity(new Intent(this,AlterPasswordActivity.class));
			break;
		default:
			break;
		}
		
	}

}
