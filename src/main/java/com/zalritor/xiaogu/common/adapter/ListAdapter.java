/*
 * Binds a list of ZixunListInfo.BaseInfo items to an Android list view, one row per item, using
 * the item_fragment3 row layout. getView reuses recycled rows through a ViewHolder stored in the
 * row's tag, then fills in the title, subtitle and comment count and hands the image URL to
 * Universal Image Loader. The adapter keeps the caller's list reference rather than a copy, so
 * later changes to that list appear once the view refreshes.
 */
package com.zalritor.xiaogu.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.bean.ZixunListInfo;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ListAdapter extends BaseAdapter {
    /**
     * Used only to inflate new row views.
     */
    private Context context;
    /**
     * Must not be null: getCount and getView dereference it with no check.
     */
    private List<ZixunListInfo.BaseInfo> list;

    public ListAdapter(Context context, List<ZixunListInfo.BaseInfo> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public int getCount() {
        // The row count follows the list size, so an empty list shows no rows.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are not stable if items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no recycled row, a fresh one is inflated and its ViewHolder is created, which also
        // attaches itself as the row's tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_fragment3, null);
            holder = new ViewHolder(convertView);
        } else {
            // A recycled row always came from the branch above, so its tag holds the ViewHolder
            // set in its constructor.
            holder = (ViewHolder) convertView.getTag();
        }
        //关键 数据设置处
        ZixunListInfo.BaseInfo info = list.get(position);
        holder.tv_findItem_content.setText(info.getSubtitle());
        holder.tv_findItem_title.setText(info.getTitle());
        holder.tv_item_discuss.setText(info.getCommentNum());
        // Universal Image Loader loads the image into the ImageView asynchronously; on a recycled
        // row it takes the place of the request made for the row's earlier item.
        ImageLoader.getInstance().displayImage(info.getArticleImgUrl(),holder.iv_item_head, ImageLoaderOptions.list_options);
        return convertView;
    }

    /**
     * Caches the four child views so that findViewById runs once per inflated row, not on every
     * bind.
     */
    class ViewHolder {
        ImageView iv_item_head;
        TextView tv_findItem_title;
        TextView tv_findItem_content;
        TextView tv_item_discuss;

        ViewHolder(View v) {
            iv_item_head = (ImageView) v.findViewById(R.id.iv_item_head);
            tv_findItem_title = (TextView) v.findViewById(R.id.tv_findItem_title);
            tv_findItem_content = (TextView) v.findViewById(R.id.tv_findItem_content);
            tv_item_discuss = (TextView) v.findViewById(R.id.tv_item_discuss);

            // Storing the holder in the tag is what lets getView recover it on reuse; without
            // this, getTag would return null and the next setText call would throw.
            v.setTag(this);
        }
    }
}
