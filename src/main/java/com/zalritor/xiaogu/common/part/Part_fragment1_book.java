/*
 * Shows a row with a fixed title and a horizontal list of books, each with a cover, a name and a
 * lock or unlock badge. The constructor inflates the layout and finds the views. setData installs
 * an adapter that keeps no copy of its own and reads the info's book list on every call.
 */
package com.zalritor.xiaogu.common.part;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.bean.Fragment1Info;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.views.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Part_fragment1_book extends BasePart<Fragment1Info> {

    private Activity activity;
    private View view;
    private TextView tv_item_title;
    /**
     * This field is public, so other classes can reach the list directly, for example to attach a
     * click listener.
     */
    public HorizontalListView item_gallery;

    public Part_fragment1_book(Activity activity) {
        this.activity = activity;
        view = View.inflate(activity, R.layout.item_fragment1, null);
        initView();
    }

    private void initView() {
        tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
        item_gallery = (HorizontalListView) view.findViewById(R.id.item_gallery);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setData(final Fragment1Info info) {
        // The title is a constant, whatever data is passed in.
        tv_item_title.setText("小谷课堂");
        item_gallery.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                // The count is the current size of the book list.
                return info.getBook().size();
            }

            @Override
            public Object getItem(int position) {
                // There are no item objects or ids, so anything that reacts to a tap has to go
                // back to the book list by position.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Views are recycled, so every field below is set on each bind and a reused view
                // never keeps an earlier book's badge or image.
                if (convertView == null) {
                    convertView = View.inflate(activity, R.layout.part_content_book, null);
                }
                ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_inner_book);
                ImageView iv_inner_islock = (ImageView) convertView.findViewById(R.id.iv_inner_islock);

                // Only the exact string "0" shows the unlocked badge. Any other value, null
                // included, shows the lock.
                if("0".equals(info.getBook().get(position).getIsLock())){
                    iv_inner_islock.setImageResource(R.mipmap.inner_unlock);
                }else{
                    iv_inner_islock.setImageResource(R.mipmap.inner_lock);
                }
                View view = convertView.findViewById(R.id.view_content);
                // view_content is shown only for the final position, for example position 4 of 5
                // books. It is set both ways because of recycling.
                if (position == info.getBook().size() - 1) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                TextView tv_inner_bookname = (TextView) convertView.findViewById(R.id.tv_inner_bookname);
                // Uses the pager display options, unlike the career rows, which use the list
                // options.
                ImageLoader.getInstance().displayImage(info.getBook().get(position).getBookImg(), imageView, ImageLoaderOptions.pager_options);
                tv_inner_bookname.setText(info.getBook().get(position).getBookTitle());

                return convertView;
            }
        });


    }

}
