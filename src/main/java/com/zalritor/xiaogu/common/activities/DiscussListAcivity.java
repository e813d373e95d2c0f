/*
 * Comment list for one article. init reads articleId from the launching intent and posts it to the
 * comment-list endpoint behind the base class's progress dialog. The parsed entries are appended
 * to commentList. MyAdapter then renders commentList by position, reusing row views through
 * ViewHolder tags.
 */
package com.zalritor.xiaogu.common.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.CommentInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.TimeUtils;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.common.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 讨论区
 *
 */
public class DiscussListAcivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.lv_commentlist_show)
	private ListView lv_commentlist_show;

	/**
	 * Filled only by the success callback; the adapter reads it by position.
	 */
	private List<CommentInfo> commentList = new ArrayList<>();
	@ViewInject(R.id.iv_commentlist_back)
	private ImageView iv_commentlist_back;
	@Override
	public int getLayoutId() {
		return R.layout.activity_discusslist;
	}

	@Override
	public void init() {
		String articleId=getIntent().getStringExtra("articleId");
		getCommentsData(articleId);
		iv_commentlist_back.setOnClickListener(this);
	}

	private void getCommentsData(String articleId) {
		String url="https://api.example/index.php/article/commentlist";
		String api_token=TokenUtils.getToken("articlecommentlist");
		RequestParams params=new RequestParams();
		params.put("api_token", api_token);
		params.put("articleId", articleId);
			// The dialog is dismissed in both callbacks, and before parsing, so a parse error does
			// not leave it showing.
			dialog.show();
			HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

				
				@Override
				public void onSuccess(String result) {
					System.out.println("列表数据"+result);
					dialog.dismiss();
					try {
						String code = GsonUtils.getStr(result, "code");
						if ("200".equals(code)) {
							String data = GsonUtils.getStr(result, "data");
							List<CommentInfo> list = GsonUtils.toList(data, CommentInfo.class);
							commentList.addAll(list);
						}
						// The adapter is attached even when code is not "200", which shows an
						// empty list. Each successful load attaches a new adapter rather than
						// notifying an existing one.
						lv_commentlist_show.setAdapter(new MyAdapter());
					} catch (JSONException e) {
						e.printStackTrace(); 
					}
				}


				@Override
				public void onFailure(int errorCode, String msg) {
					dialog.dismiss();
				}
			});
	}

	static class ViewHolder {

		CircleImageView civ_commentlist_icon;
		TextView tv_commentlist_name;
		TextView tv_commentlist_time;
		TextView tv_commentlist_content;

		ViewHolder(View view) {
			this.civ_commentlist_icon = ((CircleImageView) view.findViewById(R.id.civ_commentlist_icon));
			this.tv_commentlist_name = ((TextView) view.findViewById(R.id.tv_commentlist_name));
			this.tv_commentlist_time = ((TextView) view.findViewById(R.id.tv_commentlist_time));
			this.tv_commentlist_content = ((TextView) view.findViewById(R.id.tv_commentlist_content));
		}

		/**
		 * Builds the holder the first time a row view is seen and stores it in the view's tag, so
		 * recycled views skip findViewById.
		 */
		static ViewHolder getHolder(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder(view);
				view.setTag(holder);
			}
			return holder;
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated with no parent. Recycled convertView instances keep the holder
			// that getHolder stored on them.
			if (convertView == null) {
				convertView = View.inflate(getBaseContext(), R.layout.item_commentlist, null);
			}
			ViewHolder holder = ViewHolder.getHolder(convertView);
			ImageLoader.getInstance().displayImage(commentList.get(position).getHeadImgUrl(),
					holder.civ_commentlist_icon, ImageLoaderOptions.list_options);
			holder.tv_commentlist_name.setText(commentList.get(position).getName());
			holder.tv_commentlist_content.setText(commentList.get(position).getCommentContent());
			// The raw comment time goes through TimeUtils.friendly_time before display.
			holder.tv_commentlist_time.setText(TimeUtils.friendly_time(commentList.get(position).getCommentTime()));
			return convertView;
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_commentlist_back:
			finish();
			break;

		default:
			break;
		}
	}

}
