/*
 * Lists the user's downloaded articles, opens finished ones offline and deletes them through a
 * swipe action. The article records come from the application-wide download.DownloadManager. The
 * manager.DownloadManager singleton reports state changes, which set an entry's offline_state to
 * "1" and redraw the list. showData copies allFiles into the DownLoadInfo list that DownAdapter
 * reads, and switches between the list and the empty label. allFiles is shared by the state
 * listener, the item click handler and the swipe menu, and deletion refreshes it in place so all
 * three keep seeing the current records.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.DownLoadInfo;
import com.zalritor.xiaogu.common.download.ArticleFile;
import com.zalritor.xiaogu.common.download.DownloadManager;
import com.zalritor.xiaogu.common.manager.DownloadLoaclInfo;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenu;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenuCreator;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenuItem;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenuListView;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.Util;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的下载
 */
public class MyDownLoadActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.smlv_download_collect)
    private SwipeMenuListView smlv_download_collect;

    @ViewInject(R.id.iv_download_back)
    private ImageView iv_download_back;

    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;

    private DownAdapter adapter;

    /**
     * Display rows rebuilt from allFiles by showData; the adapter keeps this same list instance,
     * so it is cleared and refilled rather than replaced.
     */
    private List<DownLoadInfo> downList;

    /**
     * Article records from the download manager, where offline_state "1" marks a finished download
     * and "0" one still in progress.
     */
    private List<ArticleFile> allFiles;

    private DownloadManager downloadManager;
    /**
     * A separate singleton download manager, used here only for its state-change callback.
     */
    private com.zalritor.xiaogu.common.manager.DownloadManager manager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_download;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void init() {
        downList = new ArrayList<DownLoadInfo>();

        downloadManager = MyApplication.getInstance().downloadManager;

        iv_download_back.setOnClickListener(this);

        allFiles = downloadManager.getAllFiles();

        System.out.println("allFiles" + allFiles.size());

        manager = com.zalritor.xiaogu.common.manager.DownloadManager.getInstance();

        // 注册下载监听,监听下载状态的变化
        manager.setDownStateListener(new com.zalritor.xiaogu.common.manager.DownloadManager.OnDownStateListener() {
            // The callback gives a numeric id while article_id is a string, so the id is turned
            // into text before comparing; every matching entry is marked finished.
            @Override
            public void downStateChange(DownloadLoaclInfo downLoadInfo) {
                // 根据下载的articleId找到对应的条目
                long id = downLoadInfo.getId();
                for (int i = 0; i < allFiles.size(); i++) {
                    if (allFiles.get(i).article_id.equals("" + id)) {
                        allFiles.get(i).offline_state = "1";
                    }
                }
                // 隐藏未下载蒙层
                showData(allFiles);

            }
        });
        // The swipe menu is set up only on this branch, when there are records at start.
        if (allFiles != null && allFiles.size() != 0) {
            tv_empty.setVisibility(View.GONE);
            smlv_download_collect.setVisibility(View.VISIBLE);
            showData(allFiles);
            initSwipeMenulistView(allFiles);
        } else {
            tv_empty.setVisibility(View.VISIBLE);
            smlv_download_collect.setVisibility(View.GONE);
        }

        // 点击条目进入离线详情，未下载完成时提示
        smlv_download_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The state is read again from downloadManager by article_id rather than from the
                // allFiles entry, so a tap sees the manager's current record; the detail screen is
                // opened with offline set to true.
                if ("1".equals(downloadManager.get(allFiles.get(position).article_id).offline_state)) {
                    Intent intent = new Intent(MyDownLoadActivity.this, ArticleDetailActivity.class);
                    intent.putExtra("offline", true);
                    intent.putExtra("article_id", allFiles.get(position).article_id);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast("还未完成下载，请稍后再试");
                }
            }


        });
    }

    /**
     * Rebuilds every row from allList; the adapter is created on the first non-empty call and only
     * notified after that, because it holds a reference to downList.
     */
    private void showData(List<ArticleFile> allList) {
        downList.clear();
        for (ArticleFile detail : allList) {
            DownLoadInfo info = new DownLoadInfo(detail.article_id, detail.articleImgUrl,
                    detail.title, detail.subtitle, detail.commentNum, detail.offline_state);
            downList.add(info);
        }
        System.out.println(downList.size());
        if (downList.size() == 0) {
            smlv_download_collect.setVisibility(View.GONE);
            tv_empty.setVisibility(View.VISIBLE);
        } else {
            smlv_download_collect.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new DownAdapter(getBaseContext(), downList);
                smlv_download_collect.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        }
    }

    // SwipeMenulistView
    private void initSwipeMenulistView(final List<ArticleFile> allList) {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF0, 0xF0,
                        0xF0)));
                // set item width
                deleteItem.setWidth(Util.dip2px(getBaseContext(), 70));
                // set a icon
                deleteItem.setIcon(R.mipmap.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        // The creator adds one delete item to each row's menu, so index 0 in the click listener
        // below is that item.
        smlv_download_collect.setMenuCreator(creator);

        smlv_download_collect.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // 删除下载
                    case 0:
                        // allList is the same allFiles instance, which deleteDownload refills in
                        // place, so positions keep matching the rows shown.
                        deleteDownload(allList.get(position));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void deleteDownload(ArticleFile articleFile) {

        // The current record is fetched again from the manager, so a download still running
        // (offline_state "0") is refused.
        ArticleFile file = downloadManager.get(articleFile.article_id);
        if (file.offline_state.equals("0")) {
            ToastUtil.showToast("正在下载，请下载完后再操作");
        } else {
            // article_id must be numeric text here, because Long.parseLong throws on anything
            // else.
            downloadManager.deleteArticle(Long.parseLong(articleFile.article_id));

            // The list is cleared and refilled instead of reassigned, because the swipe listener
            // and the state listener hold this same instance.
            allFiles.clear();
            allFiles.addAll(downloadManager.getAllFiles());

            showData(allFiles);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.iv_download_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Holds the row's child views so binding can reuse them instead of looking them up again.
     */
    static class ViewHolder {
        private ImageView iv_img;
        private TextView tv_title;
        private TextView tv_desc;
        private TextView tv_comment_num;
        private View view_unloaded;

        ViewHolder(View v) {
            iv_img = (ImageView) v.findViewById(R.id.iv_img);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
            tv_desc = (TextView) v.findViewById(R.id.tv_desc);
            tv_comment_num = (TextView) v.findViewById(R.id.tv_comment_num);
            view_unloaded = v.findViewById(R.id.view_unloaded);
        }

        /**
         * Returns the holder stored as the view's tag, or builds a new one by finding the child
         * views when the tag is empty.
         */
        static ViewHolder getHolder(View convertView) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }
            return holder;
        }
    }

    class DownAdapter extends BaseAdapter {

        private Context context;

        private List<DownLoadInfo> list;

        public DownAdapter(Context context, List<DownLoadInfo> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so a row's id changes when an item above it is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and only new rows are inflated from item_download.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_download, null);
            }

            ViewHolder holder = ViewHolder.getHolder(convertView);

            DownLoadInfo info = list.get(position);
            holder.tv_comment_num.setText(info.commentNum);
            holder.tv_title.setText(info.title);
            holder.tv_desc.setText(info.desc);

            ImageLoader.getInstance().displayImage(info.img, holder.iv_img,
                    ImageLoaderOptions.list_options);

            String offline_state = list.get(position).offline_state;

            // The view_unloaded overlay is hidden only for finished downloads; any other state,
            // including null, keeps it visible.
            if ("1".equals(offline_state)) {
                holder.view_unloaded.setVisibility(View.GONE);
            } else {
                holder.view_unloaded.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }
}
