/*
 * Lists the students of a sign-in who did or did not sign, each shown in a grid cell as an avatar
 * and a name. The caller passes the boolean "chechined", an int "size" and a Bundle under "isSign"
 * or "noSign" whose entries are keyed "0" up to size minus one. init copies these entries into one
 * list and the adapter binds each of them through a cached ViewHolder.
 */
package com.zalritor.xiaogu.teacher.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.SignInfo;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.common.views.CircleImageView;
import com.zalritor.xiaogu.teacher.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SeeCheckinNumActivity extends BaseActivity {

    @ViewInject(R.id.tv_classdetial_title)
    private TextView tv_classdetial_title;
    @ViewInject(R.id.iv_studentlist_back)
    private ImageView iv_studentlist_back;
    @ViewInject(R.id.ll_studentlist_all)
    private GridView ll_studentlist_all;
    @ViewInject(R.id.tv_edit)
    private TextView tv_edit;

    /**
     * Holds both signed and unsigned entries through their shared type BaseEntity.
     */
    private List<SignInfo.BaseEntity> infos = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_studentlist;
    }

    @Override
    public void init() {
        Intent intent = getIntent();
        // Defaults to true, so a missing extra shows the signed list.
        boolean chechined = intent.getBooleanExtra("chechined", true);
        int size = intent.getIntExtra("size", 0);

        if (chechined) {
            tv_classdetial_title.setText("签到人数");
            Bundle isSign = intent.getBundleExtra("isSign");
            // Keys are index strings: with size 3 the entries "0", "1" and "2" are read.
            for (int i = 0; i < size; i++) {
                SignInfo.IsSignEntity isSignEntity = (SignInfo.IsSignEntity) isSign.getSerializable(i + "");
                infos.add(isSignEntity);
            }
        } else {
            tv_classdetial_title.setText("未签到人数");
            Bundle noSign = intent.getBundleExtra("noSign");
            for (int i = 0; i < size; i++) {
                SignInfo.NoSignEntity noSignEntity = (SignInfo.NoSignEntity) noSign.getSerializable(i + "");
                infos.add(noSignEntity);
            }
        }
        // The layout is the student list's, so its edit control is hidden here.
        tv_edit.setVisibility(View.GONE);
        iv_studentlist_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // With no entries no adapter is set and the grid stays empty.
        if (infos != null && infos.size() > 0) {
            ll_studentlist_all.setAdapter(new MyAdapter(this, infos));
        }

    }

    class MyAdapter extends BaseAdapter {
        private Activity mActivity;
        private List<SignInfo.BaseEntity> mList;

        MyAdapter(Activity activity, List<SignInfo.BaseEntity> list) {
            mActivity = activity;
            mList = list;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled cells; the holder cached in each view's tag spares repeated lookups.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.item_studentlist_one, null);
            }
            ViewHolder holder = ViewHolder.getHolder(convertView);
            SignInfo.BaseEntity baseEntity = mList.get(position);

            // ImageLoader loads the avatar URL into the circle view with the shared list options.
            ImageLoader.getInstance().displayImage(baseEntity.getHeadImgUrl(), holder.civ_image, ImageLoaderOptions.list_options);
            holder.tv_name.setText(baseEntity.getName());
            return convertView;
        }
    }

    static class ViewHolder {
        CircleImageView civ_image;
        TextView tv_name;

        ViewHolder(View view) {
            civ_image = (CircleImageView) view.findViewById(R.id.civ_image);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
        }

        /**
         * Creates a holder once per inflated view and stores it in the view's tag, so findViewById
         * runs only the first time.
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
