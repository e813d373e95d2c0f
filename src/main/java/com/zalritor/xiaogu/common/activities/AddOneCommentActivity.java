/*
 * Bottom-sheet style editor that posts either an article comment or a question answer, depending
 * on which id arrived in the intent. Both requests send a per-endpoint token, the user id, the
 * target id and the trimmed text. On a "200" reply it sets result code 20 and closes, so the
 * caller can refresh.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;

import org.json.JSONException;

public class AddOneCommentActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.tv_disscuss_cancle)
	private TextView tv_disscuss_cancle; //取消
	@ViewInject(R.id.tv_disscuss_send)
	private TextView tv_disscuss_send;  //发送评论
	@ViewInject(R.id.ed_disscuss_centent)
	private EditText ed_disscuss_centent; //编辑评论
	@ViewInject(R.id.ll_discuss)
	private RelativeLayout ll_discuss;
	/**
	 * articleId selects comment mode and questionId selects answer mode; when both are present,
	 * articleId wins.
	 */
	private String articleId;
	private String userId;
	private String questionId;
	@Override
	public int getLayoutId() {
		return R.layout.layout_discuss;
	}

	@Override
	public void init() {
		Intent intent =getIntent();
		articleId =intent.getStringExtra("articleId");
		userId =intent.getStringExtra("userId");
		questionId =intent.getStringExtra("questionId");
		tv_disscuss_cancle.setOnClickListener(this);
		tv_disscuss_send.setOnClickListener(this);
		// Any touch on the surrounding layout closes the screen without sending; returning true
		// consumes the event.
		ll_discuss.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) { //点击“取消按钮”
		case R.id.tv_disscuss_cancle:
			finish();
			break;
		case R.id.tv_disscuss_send: //发送评论
			String comtent = ed_disscuss_centent.getText().toString().trim();
			// Whitespace-only input trims to empty and is rejected here, before any request is
			// made.
			if(TextUtils.isEmpty(comtent)){
				ToastUtil.showToast("你还没有写任何评论");
				return;
			}
			if(!TextUtils.isEmpty(articleId)){
				sendComment(comtent);
			}else{
				// With neither id present nothing is sent and the screen stays open.
				if(!TextUtils.isEmpty(questionId))
					sendAnswer(comtent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the text as "content" with the question id; the token name is built from the endpoint
	 * path.
	 */
	private void sendAnswer(String comtent) {
		String url="https://api.service.example/index.php/question/answer_question";
		String api_token=TokenUtils.getToken("questionanswer_question");
		RequestParams params =new RequestParams();
		params.put("api_token", api_token);
		params.put("userId", userId);
		params.put("questionId", questionId);
		params.put("content", comtent);
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

			@Override
			public void onFailure(int errorCode, String msg) {
				ToastUtil.showToast("服务器忙，请稍后再试");
			}

			@Override
			public void onSuccess(String res) {
				try {
					String code = GsonUtils.getStr(res, "code");
					if("200".equals(code)){
						ToastUtil.showToast("回答成功");
						// Result code 20 tells the launching screen that something was posted;
						// failures leave no result set.
						AddOneCommentActivity.this.setResult(20);
						finish();
					}else{
						ToastUtil.showToast("服务器忙，请稍后再试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast("服务器忙，请稍后再试");
				}
			}
		});
		
	}

	/**
	 * Posts the text as "commentContent" with the article id, then follows the same success and
	 * failure handling as sendAnswer.
	 */
	private void sendComment(String comtent) {
		String url ="https://api.service.example/index.php/article/comment";
		String api_token=TokenUtils.getToken("articlecomment");
		RequestParams params =new RequestParams();
		params.put("api_token", api_token);
		params.put("articleId", articleId);
		params.put("userId", userId);
		params.put("commentContent", comtent);
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

			@Override
			public void onFailure(int errorCode, String msg) {
				ToastUtil.showToast("服务器忙，请稍后再试");
			}

			@Override
			public void onSuccess(String result) {
				try {
					String code = GsonUtils.getStr(result, "code");
					if("200".equals(code)){
						ToastUtil.showToast("评论成功");
						AddOneCommentActivity.this.setResult(20);
						finish();
					}else{
						// Network failure, a non-200 code and a JSON error all show the same busy
						// message and keep the text for a retry.
						ToastUtil.showToast("服务器忙，请稍后再试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast("服务器忙，请稍后再试");
				}
			}
		});
		
	}

}
