/*
 * Edits one profile field chosen by the "type" extra ("name", "institute", "professional" or
 * "userNo"). setData works in two modes: with no params it fills the title and editor from the
 * intent; with params it adds the edited value under the same key. Submit is only clickable after
 * the trimmed text differs from the prefilled value. On a "200" reply the value is stored in
 * preferences under that key and the screen closes.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.Utility;
import com.zalritor.xiaogu.common.utils.ViewInject;

import org.json.JSONException;

public class AddInfoActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.iv_addinfo_back) private ImageView iv_addinfo_back;
	@ViewInject(R.id.tv_addinfo_hint) private TextView tv_addinfo_hint;
	@ViewInject(R.id.tv_addinfo_title) private TextView tv_addinfo_title;
	@ViewInject(R.id.et_addinfo_contnt) private EditText et_addinfo_contnt;
	@ViewInject(R.id.rl_addinfo_subsim) private RelativeLayout rl_addinfo_subsim;
	private Intent cIntent;
	private String type;
	/**
	 * Trimmed prefilled text; an edit that trims back to it counts as unchanged.
	 */
	private String originalContent="";//判断编辑框原始内容
	@Override
	public int getLayoutId() {
		return R.layout.activity_addinfo;
	}

	@Override
	public void init() {
		cIntent = getIntent();
		type = cIntent.getStringExtra("type");
		// Null params selects display mode, so this only fills the title and editor text.
		setData(type, null, null);
		// Read after setData so it holds the prefilled value, not an empty editor.
		originalContent = et_addinfo_contnt.getText().toString().trim();
		iv_addinfo_back.setOnClickListener(this);
		rl_addinfo_subsim.setOnClickListener(this);
		// Stays disabled until the text watcher sees a real change.
		rl_addinfo_subsim.setClickable(false);
		// 当用户在编辑框上编辑内容,监听内容变化
		et_addinfo_contnt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enables submit only when the trimmed text is non-empty and unlike the original;
				// e.g. original "Li" and typed "Li " trim equal, so it stays disabled. Enabled
				// hint color is blue for teachers and green for students, and light gray when
				// disabled.
				String content =et_addinfo_contnt.getText().toString().trim();
				if(MyApplication.getInstance().isTeacher()){//老师
					if(!TextUtils.isEmpty(content) && !content.equals(originalContent)){
						rl_addinfo_subsim.setClickable(true);
						tv_addinfo_hint.setTextColor(Color.rgb(0x5b, 0x94, 0xde));
					}else{
						rl_addinfo_subsim.setClickable(false);
						tv_addinfo_hint.setTextColor(Color.rgb(240, 240, 240));
					}
				}else{  //学生
					if(!TextUtils.isEmpty(content) && !content.equals(originalContent)){
						rl_addinfo_subsim.setClickable(true);
						tv_addinfo_hint.setTextColor(Color.rgb(0x68, 0xbe, 0x4a));
					}else{
						rl_addinfo_subsim.setClickable(false);
						tv_addinfo_hint.setTextColor(Color.rgb(240, 240, 240));
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_addinfo_back:
			finish();
			break;
		case R.id.rl_addinfo_subsim: //点击完成执行的方法
			String content = et_addinfo_contnt.getText().toString().trim();
			// Hides the soft keyboard before the request starts.
			Utility.hintKbTwo(AddInfoActivity.this);
			addInfo(content);
			break;
			
		default:
			break;
		}
	}
	// 向网络请求添加或修改信息
	private void addInfo(final String content) {
		String url="https://api.service.example/index.php/user/wsui/";
		String api_token=TokenUtils.getToken("userwsui");
		RequestParams params =new RequestParams();
		params.put("api_token", api_token);
		params.put("userId", SPreference.getId(AddInfoActivity.this));
		//设置参数
		setData(type,params,content);
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

			@Override
			public void onFailure(int errorCode, String msg) {
				ToastUtil.showToast("连接网络失败，请检查网络...");
			}

			@Override
			public void onSuccess(String result) {
				try {
					String code = GsonUtils.getStr(result, "code");
					// Any code other than "200" shows the server's msg text and leaves the screen
					// open for another try.
					if("200".equals(code)){
						ToastUtil.showToast("修改成功");
						// The preference key always equals the type, so the profile screens read
						// back what was just saved.
						switch (type) {
						case "name"://姓名
							SPreference.setPreference(getBaseContext(), "name", content);
							break;
						case "institute": //学院
							SPreference.setPreference(getBaseContext(), "institute", content);
							break;
						case "professional": //专业
							SPreference.setPreference(getBaseContext(), "professional", content);
							break;
						case "userNo": //学号
							SPreference.setPreference(getBaseContext(), "userNo", content);
							break;

						default:
							break;
						}
						finish();
					}else{
						ToastUtil.showToast(GsonUtils.getStr(result, "msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast("操作异常，请稍后重试");
				}
			}
		});
		
	}
	//设置显示数据,设置请求参数
	public void setData(String type,RequestParams params,String content){
		// A switch on a null String throws NullPointerException, so type must be one of the
		// expected extras in both modes.
		if(params!=null){
			switch (type) {
			case "name"://姓名
				params.put("name", content);
				break;
			case "institute": //学院
				params.put("institute", content);
				break;
			case "professional": //专业
				params.put("professional", content);
				break;
			case "userNo":
				params.put("userNo", content);
				break;

			default:
				break;
			}
			// Returning here keeps request mode from overwriting the editor and title.
			return;
		}

		switch (type) {
		case "name"://姓名
			String name = cIntent.getStringExtra("name");
			et_addinfo_contnt.setText(name);
			tv_addinfo_title.setText("真实姓名");
			break;
		case "institute": //学院
			String institute = cIntent.getStringExtra("institute");
			et_addinfo_contnt.setText(institute);
			tv_addinfo_title.setText("学院名称");
			break;
		case "professional": //专业
			String professional = cIntent.getStringExtra("professional");
			et_addinfo_contnt.setText(professional);
			tv_addinfo_title.setText("专业名称");
			break;
		case "userNo": //学号
			String userNo = cIntent.getStringExtra("userNo");
			et_addinfo_contnt.setText(userNo);
			// Only the student-number field is limited to numeric input.
			et_addinfo_contnt.setInputType(InputType.TYPE_CLASS_NUMBER);
			tv_addinfo_title.setText("学号");
			break;

		default:
			break;
		}
	}
}
