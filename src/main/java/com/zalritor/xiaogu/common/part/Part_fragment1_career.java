/*
 * Shows one career section: a title, a horizontal list of article thumbnails and a see-more
 * button. Tapping an item opens the article detail screen with that article's ids and book title,
 * and see-more opens the article list screen with the section's title and book id. Both handlers
 * read the entity stored by setData, so setData has to run before any tap can work.
 */
package com.zalritor.xiaogu.common.part;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.activities.ArticleDetailActivity;
import com.zalritor.xiaogu.common.activities.ArticleListActivity;
import com.zalritor.xiaogu.common.bean.Fragment1Info;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.views.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Part_fragment1_career extends BasePart<Fragment1Info.CareerEntity> implements View.OnClickListener {

    private Activity activity;
    private View view;
    private TextView tv_item_title;
    public HorizontalListView item_gallery;
    private ImageView tv_item_seemore;
    private TextView tv_content_classical;
    private Fragment1Info.CareerEntity mEntity;
    /**
     * The section's position among its siblings, and it decides whether tv_content_classical
     * shows.
     */
    private int mIndex = 0;

    public Part_fragment1_career(int index,Activity activity) {
        this.activity = activity;
        // This must be set before initView, because initView reads it.
        mIndex = index;
        view = View.inflate(activity, R.layout.item_fragment1_content, null);
        initView();
    }

    private void initView() {
        tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
        tv_content_classical = (TextView) view.findViewById(R.id.tv_content_classical);
        // Only the section at index 0 shows this label, and every other section hides it.
        if (mIndex==0){
            tv_content_classical.setVisibility(View.VISIBLE);
        }else{
            tv_content_classical.setVisibility(View.GONE);
        }
        tv_item_seemore = (ImageView) view.findViewById(R.id.tv_item_seemore);
        item_gallery = (HorizontalListView) view.findViewById(R.id.item_gallery);
        // The see-more tap goes to this class's onClick.
        tv_item_seemore.setOnClickListener(this);
        item_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(activity, ArticleDetailActivity.class);
                // The receiving activity reads these extras by these exact key names, so a renamed
                // key there or here would break the link.
                intent.putExtra("article_id", mEntity.getData().get(position).getArticleId());
                intent.putExtra("bookId", mEntity.getData().get(position).getBookId());
                intent.putExtra("booktitle", mEntity.getData().get(position).getBookTitle());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setData(final Fragment1Info.CareerEntity entity) {
        // The entity is kept so that the click handlers, which are set up before any data exists,
        // can reach it.
        mEntity = entity;
        tv_item_title.setText(entity.getTitle());
        item_gallery.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The count follows the entity's data list, and the adapter reads that list again
                // on each call.
                return entity.getData().size();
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
                if (convertView == null) {
                    // The layout is inflated only when there is no recycled view. Every field
                    // below is reset on each bind.
                    convertView = View.inflate(activity, R.layout.part_content_hotclass, null);
                }
                View view = convertView.findViewById(R.id.view_content);
                // view_content is visible only for the last item, for example position 2 of 3.
                if (position == entity.getData().size() - 1) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
                ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_inner_hotclasss);
                TextView tv_inner_classname = (TextView) convertView.findViewById(R.id.tv_inner_classname);
                ImageLoader.getInstance().displayImage(entity.getData().get(position).getMiniImgUrl(), imageView, ImageLoaderOptions.list_options);
                tv_inner_classname.setText(entity.getData().get(position).getTitle());

                return convertView;
            }
        });
    }

    /**
     * Only the see-more button is registered with this listener, so the clicked view is not
     * checked.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ArticleListActivity.class);
        // The list screen gets the section's own title and book id, not those of any one article.
        intent.putExtra("title", mEntity.getTitle());
        intent.putExtra("bookId", mEntity.getBookId());
        activity.startActivity(intent);
    }
}
