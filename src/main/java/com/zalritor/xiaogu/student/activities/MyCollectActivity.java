/*
 * Shows the signed-in user's saved articles in a list whose rows can be swiped to reveal a delete
 * action. init wires the back row, starts the fetch in getCollectData and sets up the swipe menu.
 * A successful reply goes to setCollectData, which parses the data array into collectList, and
 * then to showData, which either shows the empty text or binds the adapter. Tapping a row opens a
 * web view when the item has an article URL, and an article detail screen when it does not.
 * Tapping the swipe menu's delete entry calls deleteCollect, which removes the item from
 * collectList only after the server answers with code 200.
 */
package com.zalritor.xiaogu.student.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.activities.ArticleDetailActivity;
import com.zalritor.xiaogu.common.activities.WebViewActivity;
import com.zalritor.xiaogu.common.adapter.ListAdapter;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.ZixunListInfo.BaseInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenu;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenuCreator;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenuItem;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenuListView;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.LogUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.Util;
import com.zalritor.xiaogu.common.utils.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tapping this row closes the screen through onClick.
     */
    @ViewInject(R.id.ll_collect_back)
    private LinearLayout mBackButton;

    /**
     * 收藏SwipeMenulistview
     */
    @ViewInject(R.id.smlv_collect)
    private SwipeMenuListView smlv_collect;

    /**
     * 空视图
     */
    @ViewInject(R.id.tv_empty)
    private TextView mEmpty;

    /**
     * 存放收藏信息的集合；
     */
    private List<BaseInfo> collectList;

    /**
     * 我的收藏 适配器
     */
    private ListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_collect;
    }

    @Override
    public void init() {
        mBackButton.setOnClickListener(this);
        //获取收藏的数据
        getCollectData();
        //初始化 收藏的SwipeMenuListView
        initSwipeMenulistView();

        /**
         * ListView的item点击事件
         */
        smlv_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // position indexes collectList directly, which matches the rows because the
                // adapter was built on this list.
                BaseInfo baseInfo = collectList.get(position);
                Intent intent = new Intent();
                //把点击item的数据传到下一个界面，进行相应的展示；
                if (!baseInfo.getArticleUrl().equals("")) {
                    intent.setClass(MyCollectActivity.this, WebViewActivity.class);
                    intent.putExtra("info", baseInfo);
                } else {
                    intent.setClass(MyCollectActivity.this, ArticleDetailActivity.class);
                    intent.putExtra("article_id", baseInfo.getArticleId());
                    intent.putExtra("bookId", baseInfo.getBookId());
                    intent.putExtra("booktitle", baseInfo.getBookTitle());

                }
                startActivity(intent);
            }
        });
    }

    //获取收藏数据
    private void getCollectData() {
        String url = "https://api.example/index.php/article/collect_list";
        // Each endpoint gets its own token from TokenUtils, keyed by a string that matches the
        // endpoint's path segments without the slash.
        String api_token = TokenUtils.getToken("articlecollect_list");
        String userId = SPreference.getId(this);
        RequestParams prarms = new RequestParams();
        prarms.put("api_token", api_token);
        prarms.put("userId", userId);
        HttpUtils.post(url, prarms, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("收藏列表", result);
                try {
                    // Only a code field equal to the string "200" leads to parsing. Any other code
                    // leaves the list and the empty view untouched, and a JSON error is only
                    // printed.
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        setCollectData(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failure only shows a toast, and the empty view keeps its current visibility.
                ToastUtil.showToast("网络连接失败,请检查您的网络...");
            }
        });
    }

    //解析收藏数据；
    private void setCollectData(String data) {
        // Each call replaces collectList with a fresh list, so items from an earlier load never
        // pile up, and clear() then has nothing to remove.
        collectList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(data);
            collectList.clear();
            for (int i = 0; i < array.length(); i++) {
                // Each array element is turned back into a JSON string and converted on its own
                // into a BaseInfo.
                BaseInfo info = (BaseInfo) GsonUtils.jsonToBean(array.getString(i), BaseInfo.class);
                collectList.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置数据；
        showData();
    }

    //填充数据
    private void showData() {
        //判断是否有收藏信息
        if (collectList == null || collectList.size() == 0) {
            //如果没有收藏信息，就显示空视图
            mEmpty.setVisibility(View.VISIBLE);
        } else {
            //如果有收藏信息就设置适配器；
            mEmpty.setVisibility(View.GONE);
            //设置ListView适配器
            if (adapter == null) {
                // The adapter is created once, on the first non-empty result, and is reused after
                // that; later calls only ask it to redraw.
                adapter = new ListAdapter(getBaseContext(), collectList);
                smlv_collect.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back row registers this listener, so any click that reaches here closes the
        // screen.
        finish();
    }

    /**
     * 初始化 收藏
     */
    private void initSwipeMenulistView() {

		/*
		 * 创建收藏列表的SwipeMenuItem；
		 * 
		 * */

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Only deleteItem is added to the menu, so it is entry index 0 in onMenuItemClick.
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // delete
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // Gives the delete entry a light grey background, with all three channels at 0xF0.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF0, 0xF0,
                        0xF0)));
                // set item width
                deleteItem
                        .setWidth(Util.dip2px(getBaseContext(), 70));
                // set a icon
                deleteItem.setIcon(R.mipmap.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        smlv_collect.setMenuCreator(creator);
        smlv_collect.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu,
                                        int index) {
                // Index 0 is the delete entry, and any other index does nothing.
                switch (index) {
                    case 0:
                        deleteCollect(collectList.get(position).getCollectionId(), position);
                        break;

                }
            }
        });


    }

    //删除收藏
    private void deleteCollect(String collectionId, final int position) {
        // The item is captured now and later removed by reference, not by position, so the right
        // entry goes even if rows shift while the request is pending.
        final BaseInfo info = collectList.get(position);
        String url = "https://api.example/index.php/article/collect_del";
        String api_token = TokenUtils.getToken("articlecollect_del");
        RequestParams params = new RequestParams();
        LogUtils.d("api_token", api_token);
        LogUtils.d("文章id", collectionId);
        params.put("api_token", api_token);
        // Only the token and the collection id are sent; this request carries no user id.
        params.put("collectionId", collectionId);

        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                try {
                    String code = GsonUtils.getStr(t, "code");
                    // On code 200 the item leaves the local list and the adapter redraws. When the
                    // last item goes, the empty text is shown again.
                    if ("200".equals(code)) {
                        collectList.remove(info);
                        adapter.notifyDataSetChanged();
                        ToastUtil.showToast("收藏删除成功");
                        if (collectList.size() == 0) {
                            mEmpty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Any other code keeps the item in the list and only reports the failure.
                        ToastUtil.showToast("收藏删除失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                LogUtils.d("收藏删除失败", msg);
                ToastUtil.showToast("操作异常，请稍后再试");
            }
        });
    }
}
