/*
 * Searches articles by keyword and lists the matches. The keyboard's search action posts the
 * trimmed text, the response replaces the contents of resultList, and setListData shows the count
 * and the list. Tapping a row opens ArticleDetailActivity with that row's article id and book id.
 * resultList is the one list shared by the request callback, the adapter and the click handler.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.adapter.ListAdapter;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.ZixunListInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.Utility;
import com.zalritor.xiaogu.common.utils.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**搜索 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.et_search)
	private EditText et_search;
	@ViewInject(R.id.tv_cancle)
	private TextView tv_cancle;
	@ViewInject(R.id.tv_search_num)
	private TextView tv_search_num;
	@ViewInject(R.id.ll_result)
	private LinearLayout ll_result;
	@ViewInject(R.id.lv_search_result)
	private ListView lv_search_result;
	private ListAdapter adapter;
	/**
	 * Each response clears and refills this list in place and never replaces it, so the adapter
	 * built once from it only needs a refresh call.
	 */
	private List<ZixunListInfo.BaseInfo> resultList = new ArrayList<ZixunListInfo.BaseInfo>();
	@Override
	public int getLayoutId() {
		return R.layout.activity_search;
	}
	@Override
	public void init() {
		tv_cancle.setOnClickListener(this);//取消按钮，结束当前页面
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action sends a request; returning false leaves the event
				// unconsumed so default handling still runs.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					//发起搜索请求
					String content = et_search.getText().toString().trim();
					// A blank or whitespace-only entry shows a prompt and sends nothing.
					if(TextUtils.isEmpty(content)){
						ToastUtil.showToast("请输入要搜索的内容");
					}else{
						search(content);//搜索
						Utility.hintKbTwo(SearchActivity.this);
					}
				}
				return false;
			}
		});
		lv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				//跳转到文章详情页面
				intent.setClass(getBaseContext(), ArticleDetailActivity.class);
				// The tapped row's position is used directly as an index into resultList.
				intent.putExtra("article_id", resultList.get(position).getArticleId());
				intent.putExtra("bookId", resultList.get(position).getBookId());
				startActivity(intent);
			}
		});
	}
	//搜索请求
	private void search(String content) {
		String url = "https://api.example/index.php/article/sear/";
		String api_token = TokenUtils.getToken("articlesear");
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		params.put("keyword", content);
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					// The list is cleared before the code check, so a non-200 code or an
					// unreadable body shows zero results instead of the previous search.
					resultList.clear();
					String code = GsonUtils.getStr(result,"code");
					if("200".equals(code)){
						String data = GsonUtils.getStr(result, "data");
						List<ZixunListInfo.BaseInfo> infoList = GsonUtils.toList(data, ZixunListInfo.BaseInfo.class);
						// toList gives null when data is not a list: no results
						if(infoList != null){
							resultList.addAll(infoList);
						}
						System.out.println("resultList"+resultList.size());
					}
					//设置列表数据
					setListData(resultList);
				} catch (JSONException e) {
					e.printStackTrace();
					//列表已清空, 同样显示
					setListData(resultList);
				}
			}
			@Override
			public void onFailure(int errorCode, String msg) {
				// A failed request leaves the list untouched, so earlier results stay on screen.
				ToastUtil.showToast(msg);
			}
		});
	}
	//设置列表数据
	private void setListData(List<ZixunListInfo.BaseInfo> resultList) {
		// The result area becomes visible on the first response and stays visible after that.
		ll_result.setVisibility(View.VISIBLE);
		int num = resultList.size();
		// With no results the count reads 0 and the list is hidden; otherwise the list is shown
		// again.
		if(num==0){
			tv_search_num.setText("共搜索到0条相关资讯");
			lv_search_result.setVisibility(View.GONE);
		}else{
		tv_search_num.setText("共搜索到"+resultList.size()+"条相关资讯");
		lv_search_result.setVisibility(View.VISIBLE);
		// The adapter is created on the first non-empty result, and later searches only notify it
		// of the change.
		if(adapter == null){
			adapter = new ListAdapter(getBaseContext(),resultList);
			lv_search_result.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	}
	/**
	 * Only tv_cancle is registered with this listener, so every click here closes the page.
	 */
	@Override
	public void onClick(View v) {
		//点击取消按钮就结束当前页面
		finish();
	}
}
