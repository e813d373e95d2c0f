/*
 * Lists the user's recently viewed articles with a swipe-to-delete action. init requests the watch
 * record for the stored user id. A 200 response's data array is parsed into recentList, and
 * showData then sets a new adapter and, for a non-empty list, installs the swipe menu. Deleting an
 * entry posts its watchId and type, and a 200 reply reloads everything through the same path.
 * Tapping a row opens ArticleDetailActivity for that entry.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.RecentInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenu;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenuCreator;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenuItem;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenuListView;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.Util;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 最近
 */


public class RecentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Back row. onClick finishes without setting a result; this row is the only view given that
     * listener.
     */
    @ViewInject(R.id.ll_recnent_back)
    private LinearLayout ll_recnent_back;
    /**
     * Swipe-enabled list. Its menu creator and delete listener are installed only after a
     * non-empty load.
     */
    @ViewInject(R.id.lv_recent)
    private SwipeMenuListView lv_recent;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;

    /**
     * Recently viewed entries, created once and refilled in place by setRecentData.
     */
    private List<RecentInfo> recentList;


    @Override
    public int getLayoutId() {
        return R.layout.activity_recent;
    }

    @Override
    public void init() {
        recentList = new ArrayList<>();
        // The request completes asynchronously, after init has set the listeners and returned.
        getRecentWatch(SPreference.getId(this));
        ll_recnent_back.setOnClickListener(this);
        lv_recent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(RecentActivity.this, ArticleDetailActivity.class);
                // position indexes recentList directly, so the list must match the adapter's
                // current rows.
                intent.putExtra("article_id", recentList.get(position).getArticleId());
                intent.putExtra("bookId",recentList.get(position).getBookId());
                intent.putExtra("booktitle",recentList.get(position).getBookTitle());
                startActivity(intent);

            }
        });
    }

    private void getRecentWatch(String userId) {
        String url = "https://app-api.example/index.php/article/watch_record";
        String api_token = TokenUtils.getToken("articlewatch_record");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        // Both callbacks dismiss the loading dialog. A non-200 code leaves the list and the view
        // unchanged.
        dialog.show();
        params.put("userId", userId);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    dialog.dismiss();
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        setRecentData(data);
                    }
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

    private void setRecentData(String data) {
        try {
            // The list is cleared only after the array parses, so a bad data string keeps the old
            // entries. If an element fails partway, the entries parsed before it are kept.
            // showData runs in every case.
            JSONArray array = new JSONArray(data);
            recentList.clear();
            for (int i = 0; i < array.length(); i++) {
                RecentInfo recentInfo = (RecentInfo) GsonUtils.jsonToBean(array.getString(i), RecentInfo.class);
                recentList.add(recentInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showData();
    }

    /**
     * Builds a single delete item, so index 0 is the only menu index. allList is recentList
     * itself, so a swiped position maps to the current entry.
     */
    private void initSwipeMenulistView(final List<RecentInfo> allList) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf0, 0xf0, 0xf0)));
                // The 70 dp width is converted to pixels for the device's screen density.
                deleteItem.setWidth(Util.dip2px(getBaseContext(), 70));
                deleteItem.setIcon(R.mipmap.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        lv_recent.setMenuCreator(creator);
        lv_recent.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        deleteRecent(allList.get(position));
                        break;
                }
            }
        });

    }

    /**
     * The server identifies the record by the entry's watchId and type. On success the whole list
     * is reloaded instead of removing the row locally. A failure or a non-200 code changes nothing
     * on screen.
     */
    private void deleteRecent(RecentInfo recentInfo) {
        String url = "https://app-api.example/index.php/article/newdelwatch";
        String api_token = TokenUtils.getToken("articlenewdelwatch");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("watchId", recentInfo.getWatchId());
        params.put("type", recentInfo.getType());
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        getRecentWatch(SPreference.getId(RecentActivity.this));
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

    private void showData() {
        // On an empty list the empty view is shown and the list emptied; the swipe menu is not
        // touched.
        if (recentList == null || recentList.size() == 0) {
            tv_empty.setVisibility(View.VISIBLE);
            lv_recent.setAdapter(new MyAdapter());
        } else {
            tv_empty.setVisibility(View.GONE);
            // A new adapter is set on each load instead of notifying the old one.
            lv_recent.setAdapter(new MyAdapter());
            initSwipeMenulistView(recentList);
        }

    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Adapter over recentList. getItem returns the entry and getItemId returns its position.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return recentList.size();
        }

        @Override
        public Object getItem(int position) {
            return recentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row creates its holder, which tags itself onto the view. A recycled row reads
            // the holder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(getBaseContext(), R.layout.item_fragment3, null);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RecentInfo recentInfo = recentList.get(position);

            // Every field is read from the entry's nested article info.
            holder.tv_findItem_content.setText(recentInfo.getArticle_info().getSubtitle());
            holder.tv_findItem_title.setText(recentInfo.getArticle_info().getTitle());
            holder.tv_item_discuss.setText(recentInfo.getArticle_info().getCommentNum());
            ImageLoader.getInstance().displayImage(recentInfo.getArticle_info().getMiniImgUrl(), holder.iv_item_head, ImageLoaderOptions.list_options);
            return convertView;
        }

        class ViewHolder {
            ImageView iv_item_head;
            TextView tv_findItem_title;
            TextView tv_findItem_content;
            TextView tv_item_discuss;


            /**
             * Tagging here is what lets getView get the holder back from a recycled row.
             */
            ViewHolder(View v) {
                iv_item_head = (ImageView) v.findViewById(R.id.iv_item_head);
                tv_findItem_title = (TextView) v.findViewById(R.id.tv_findItem_title);
                tv_findItem_content = (TextView) v.findViewById(R.id.tv_findItem_content);
                tv_item_discuss = (TextView) v.findViewById(R.id.tv_item_discuss);
                v.setTag(this);
            }
        }
    }
}
