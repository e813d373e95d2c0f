/*
 * Feedback form: the submit row posts the typed text, with the stored user id, to the feedback
 * endpoint behind the base class's progress dialog. A server code of "200" thanks the user and
 * closes the screen; other codes show the server's message. Typing in the field reveals a hint
 * text through watcher.
 */
package com.zalritor.xiaogu.common.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;

import org.json.JSONException;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.iv_feedback_back)
	private ImageView mBackButton;
	
	@ViewInject(R.id.rl_feedback_subsim)
	private RelativeLayout rl_feedback_subsim;
	@ViewInject(R.id.et_feedback)
	private EditText et_feedback;
	@ViewInject(R.id.tv_feedback_hint)
	private TextView tv_feedback_hint;
	
	@Override
	public int getLayoutId() {
		return R.layout.activity_feedback;
	}
	@Override
	public void init() {
		mBackButton.setOnClickListener(this);
		rl_feedback_subsim.setOnClickListener(this);
		et_feedback.addTextChangedListener(watcher);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_feedback_back:
			finish();
			break;
		case R.id.rl_feedback_subsim:
			submit();
			break;
		}
	}
	/**
	 * 意见反馈
	 */
	private void submit() {
		String feedback = et_feedback.getText().toString().trim();
		// Blank or whitespace-only text is ignored without a message, and nothing is sent.
		if (!TextUtils.isEmpty(feedback)) {
			String url="https://api.example/index.php/user/feedback";
			String api_token=TokenUtils.getToken("userfeedback");
			RequestParams params=new RequestParams();
			params.put("api_token", api_token);
			// The user id comes from SPreference, and the content sent is the trimmed text.
			params.put("userId", SPreference.getId(this));
			params.put("content", feedback);
			dialog.show();
			HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

				
				@Override
				public void onSuccess(String t) {
					// The dialog is dismissed before parsing, so it closes whatever the reply
					// holds.
					dialog.dismiss();
					try {
						String msg= GsonUtils.getStr(t,"msg");
						if ("200".equals(GsonUtils.getStr(t,"code"))) {
							ToastUtil.showToast("您的反馈已成功提交,感谢您的宝贵建议~");
							finish();
						}else{
							ToastUtil.showToast(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				
				@Override
				public void onFailure(int errorCode, String msg) {
					ToastUtil.showToast("连接网络失败，请检查网络...");
					dialog.dismiss();
				}
			});
		}
	}
	/**
	 * Only onTextChanged acts: any edit, including deleting all the text, makes the hint visible,
	 * and nothing here hides it again.
	 */
	private TextWatcher watcher = new TextWatcher() {
		

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			tv_feedback_hint.setVisibility(View.VISIBLE);
		}
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// On pause, the feedback field is passed to the base class's hide.
		hide(et_feedback);
	}

}
