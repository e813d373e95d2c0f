/*
 * Lists the previews handed over by the launching Intent and opens the detail screen for the one
 * tapped. The Intent carries a count "size" and a Bundle holding each PreviewSimpleBean as a
 * Serializable under its index as a string key. init() copies them into list in index order, sets
 * the title by user role and binds MyAdapter over list. No request is made here; every row comes
 * from the Intent.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.PreviewSimpleBean;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.utils.TimeUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.common.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PreviewListActivity extends BaseActivity {
    @ViewInject(R.id.iv_choicechapter_back)
    private ImageView iv_choicechapter_back;

    @ViewInject(R.id.tv_choicechapter_title)
    private TextView tv_choicechapter_title;

    @ViewInject(R.id.ll_choicechapter_chapter)
    private ListView ll_choicechapter_chapter;

    /**
     * Filled once in init(); list order matches the bundle keys, so a row position is also a
     * bundle index.
     */
    private List<PreviewSimpleBean> list=new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.activity_choicepreview;
    }

    @Override
    public void init() {
        Intent intent=getIntent();
        // When the extra is absent, size defaults to 0, the loop never runs and the bundle is
        // never read.
        int size = intent.getIntExtra("size", 0);
        Bundle bundle=intent.getBundleExtra("previewlist");
        // the beans are stored in the bundle under their index as key
        for(int i=0;i<size;i++){
            // The key is built from the index, so i = 2 reads the entry under "2".
            PreviewSimpleBean previewSimpleBean=(PreviewSimpleBean) bundle.getSerializable(i+"");
            System.out.println("previewSimpleBean"+previewSimpleBean);
            list.add(previewSimpleBean);
        }
        iv_choicechapter_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(MyApplication.getInstance().isTeacher()){
            tv_choicechapter_title.setText("课堂预习");
        }else{
            tv_choicechapter_title.setText("我的预习");
        }

       // There is no header view here, so adapter and list positions match.
       ll_choicechapter_chapter.setAdapter(new MyAdapter());
        ll_choicechapter_chapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent previewDetialIntent=new Intent(PreviewListActivity.this,PreviewDetialActivity.class);
                // The tapped position indexes list directly, without the minus-one offset the
                // detail screen needs for its header.
                previewDetialIntent.putExtra("previewId",list.get(position).getPreviewId());
                startActivity(previewDetialIntent);

            }
        });
    }

    /**
     * Reads the activity's list field directly instead of keeping its own copy, so getCount is
     * always list.size().
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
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
            PreviewSimpleBean previewSimpleBean=list.get(position);

            if(convertView==null){
                convertView=View.inflate(PreviewListActivity.this, R.layout.item_preview_simple,null);
            }
            ViewHolder holder=ViewHolder.getHolder(convertView);
            holder.tv_detial_class.setText(previewSimpleBean.getClassNum());
            // The raw publish time is shown as the text produced by TimeUtils.friendly_time.
            holder.tv_detial_time.setText(TimeUtils.friendly_time(previewSimpleBean.getPublishTime()));
            // A trailing space is appended to the teacher name.
            holder.tv_detial_name.setText(previewSimpleBean.getTeacherName()+" ");
            holder.tv_detial_title.setText(previewSimpleBean.getPreviewTitle());

                ImageLoader.getInstance().displayImage(previewSimpleBean.getHeadUrl(),holder.civ_detial_img, ImageLoaderOptions.list_options);

            return convertView;
        }
    }

    static class ViewHolder{
        TextView tv_detial_class;
        TextView tv_detial_time;
        CircleImageView civ_detial_img;
        TextView tv_detial_name;
        TextView tv_detial_title;

        ViewHolder(View view){
            tv_detial_class=(TextView)view.findViewById(R.id.tv_detial_class);
            tv_detial_time=(TextView)view.findViewById(R.id.tv_detial_time);
            tv_detial_name=(TextView)view.findViewById(R.id.tv_detial_name);
            tv_detial_title=(TextView)view.findViewById(R.id.tv_detial_title);

            civ_detial_img=(CircleImageView) view.findViewById(R.id.civ_detial_img);
        }

        /**
         * A newly built holder is saved in the view's tag, so a recycled row skips the
         * findViewById lookups.
         */
        static ViewHolder getHolder(View view) {
            ViewHolder holder=(ViewHolder)view.getTag();
            if(holder==null){
                holder=new ViewHolder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }
}
