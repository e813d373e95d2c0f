package com.zalritor.xiaogu.common.activities;

/**
 * 绑定或更改邮箱: 与绑定手机号相同, 账号为邮箱 (extra "bind", "number")
 */
public class BindEmailActivity extends BindPhoneActivity {

	public BindEmailActivity() {
		type = "2";
		numberKey = "email";
		prefKey = "email";
		numberName = "邮箱";
	}
}
