/*
 * Shows one book's article list, either hot articles (position 0) or latest ones (any other
 * position). getInstance stores the book id, tab position and title as arguments, and onCreate
 * reads them back. When the view is built, iniComponent requests data only if this tab's list is
 * still empty. A successful response appends the parsed items to hotList or currentList, and
 * setData attaches a new MyAdapter over that list. Tapping a row opens ArticleDetailActivity with
 * the article id, book id and title.
 */
package com.zalritor.xiaogu.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.activities.ArticleDetailActivity;
import com.zalritor.xiaogu.common.bean.ArticalListInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ArticleListFragment extends Fragment {
	private ListView lv_learnsub_show;
	/**
	 * Both lists are fields of the fragment instance, so they can still hold items when the view
	 * is rebuilt; iniComponent checks them to decide whether to fetch again.
	 */
	private List<ArticalListInfo> hotList = new ArrayList<ArticalListInfo>();
	private List<ArticalListInfo> currentList = new ArrayList<ArticalListInfo>();
	private int position;
	private String bookId;
	private String booktitle;

	/**
	 * The values go into the arguments bundle rather than fields, so they survive when the system
	 * recreates the fragment.
	 */
	public static ArticleListFragment getInstance(String bookId, int position, String titel) {
		ArticleListFragment learnSubFragment = new ArticleListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("bookId", bookId);
		bundle.putString("booktitle", titel);
		bundle.putInt("position", position);
		learnSubFragment.setArguments(bundle);
		return learnSubFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null for a fragment built without arguments, so instances must come
		// from getInstance.
		bookId = getArguments().getString("bookId");
		position = getArguments().getInt("position");
		booktitle = getArguments().getString("booktitle");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_learn_sub, container, false);
		iniComponent(view);
		return view;
	}

	private void iniComponent(View view) {
		lv_learnsub_show = (ListView) view.findViewById(R.id.lv_learnsub_show);

		// && binds tighter than ||, so this reads as (position 0 and hotList empty) or (position 1
		// and currentList empty); a position of 2 never fetches here.
		if (position == 0 && hotList.size() == 0 || position == 1 && currentList.size() == 0) {
			getListData(bookId, position);
		}

		lv_learnsub_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			                        long id) {
			}


		});
	}

	/**
	 * Any position other than 0 omits the "hot" parameter, so it requests the latest list.
	 */
	private void getListData(String bookId, final int position) {
		String url = "https://api.sample.example/index.php/article/more";
		String api_token = TokenUtils.getToken("articlemore");
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("bookId", bookId);
		if (position == 0) {
			params.put("hot", "hot");
		}
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					String code = GsonUtils.getStr(result, "code");
					// Only a "200" code updates the list; other codes, parse errors and onFailure
					// leave the list and the screen unchanged.
					if ("200".equals(code)) {
						String data = GsonUtils.getStr(result, "data");
						List<ArticalListInfo> info = GsonUtils.toList(data, ArticalListInfo.class);
						if (position == 0) {// 热门
							// addAll appends to whatever the list already holds; it does not
							// replace it.
							hotList.addAll(info);
							setData(hotList);
						} else {// 最新
							currentList.addAll(info);
							setData(currentList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {

			}
		});
	}

	private void setData(List<ArticalListInfo> list) {
		// The adapter wraps the same list object by reference, so items appended to that list
		// later show up through it.
		lv_learnsub_show.setAdapter(new MyAdapter(list));
	}

	class MyAdapter extends BaseAdapter {
		private List<ArticalListInfo> mList;

		MyAdapter(List<ArticalListInfo> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row view is reused as-is; only a new row is inflated.
				convertView = View.inflate(getActivity(), R.layout.item_fragment3, null);
			}

			// The holder is cached in the row's tag, so findViewById runs once per row view, not
			// once per bind.
			ViewHolder holder = ViewHolder.getHolder(convertView);
			holder.tv_findItem_title.setText(mList.get(position).getTitle());
			holder.tv_findItem_content.setText(mList.get(position).getSubtitle());
			ImageLoader.getInstance().displayImage(mList.get(position).getMiniImgUrl(), holder.iv_item_head, ImageLoaderOptions.list_options);
			holder.tv_item_discuss.setText(mList.get(position).getCommentNum());
			// The click listener is set again on every bind because recycled rows move between
			// positions; it captures this bind's final position.
			holder.rl_item_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), ArticleDetailActivity.class);
					intent.putExtra("article_id", mList.get(position).getArticleId());
					intent.putExtra("bookId", bookId);
					intent.putExtra("booktitle", booktitle);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView iv_item_head;
		TextView tv_findItem_title, tv_findItem_content, tv_item_discuss;
		RelativeLayout rl_item_all;

		ViewHolder(View v) {
			iv_item_head = (ImageView) v.findViewById(R.id.iv_item_head);
			tv_findItem_title = (TextView) v.findViewById(R.id.tv_findItem_title);
			tv_findItem_content = (TextView) v.findViewById(R.id.tv_findItem_content);
			tv_item_discuss = (TextView) v.findViewById(R.id.tv_item_discuss);
			rl_item_all = (RelativeLayout) v.findViewById(R.id.rl_item_all);
		}

		/**
		 * The holder is built on first use and stored with setTag; later calls return the same
		 * holder.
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
}
