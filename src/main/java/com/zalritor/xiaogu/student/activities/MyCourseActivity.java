/*
 * Lists the signed-in user's chosen courses, each row showing a course title above a wrapping set
 * of tappable concept labels. init starts getMyCourse, which posts the user id and token and shows
 * the inherited loading dialog while the request runs. A successful reply is parsed into infoList
 * and MyAdapter is attached; when nothing arrives or the request fails, the empty view is shown
 * instead. For each row, MyAdapter builds a new FlowLayout, fills it through loadData and places
 * it in the row's container. Tapping a label opens the chapter screen with that concept's id and
 * title.
 */
package com.zalritor.xiaogu.student.activities;

import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.activities.ChapterActivity;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.MyCourseInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.common.views.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyCourseActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_mycourse_back)
    private ImageView iv_mycourse_back;

    @ViewInject(R.id.lv_mycourse_show)
    private ListView lv_mycourse_show;

    /**
     * Filled only by getMyCourse and read by MyAdapter; parsed items are appended to it, never
     * replaced.
     */
    private List<MyCourseInfo> infoList = new ArrayList<>();

    /**
     * 空视图
     */
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;

    @Override
    public int getLayoutId() {
        return R.layout.activity_mycourse;
    }

    @Override
    public void init() {
        //获取当前用户的选课信息
        getMyCourse(SPreference.getId(this));
        iv_mycourse_back.setOnClickListener(this);

    }

    /*
     * 获取当前用户的选课信息
     */
    private void getMyCourse(String id) {
        String url = "https://api.example/index.php/classes/mycourse/";
        String api_token = TokenUtils.getToken("classesmycourse");
        String userId = SPreference.getId(this);
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("userId", userId);

        // dialog comes from the base class. It is shown only if it exists and is not already
        // visible, and both callbacks dismiss it under the same check.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    String code = GsonUtils.getStr(result, "code");
                    // A code other than 200 changes no views, so the list and the empty text keep
                    // their current visibility.
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        JSONArray array = new JSONArray(data);
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element is converted on its own into a MyCourseInfo,
                            // which carries the title and the concept list for one row.
                            MyCourseInfo info = GsonUtils.toBean(array.getString(i), MyCourseInfo.class);
                            infoList.add(info);
                        }
                        //判断选课信息是否为空，为空时直接显示空信息要
                        if (infoList.size() == 0) {
                            // A successful but empty array hides the list and shows the empty
                            // text.
                            tv_empty.setVisibility(View.VISIBLE);
                            lv_mycourse_show.setVisibility(View.GONE);
                        } else {
                            tv_empty.setVisibility(View.GONE);
                            lv_mycourse_show.setVisibility(View.VISIBLE);
                            // A new adapter is attached each time a successful, non-empty reply
                            // arrives.
                            lv_mycourse_show.setAdapter(new MyAdapter());
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is shown the same way as having no courses.
                    e.printStackTrace();
                    tv_empty.setVisibility(View.VISIBLE);
                    lv_mycourse_show.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A network failure also falls back to the empty text.
                tv_empty.setVisibility(View.VISIBLE);
                lv_mycourse_show.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /*
     * 设置流式布局中的数据
     */
    private void loadData(final FlowLayout fly, final List<MyCourseInfo.DataEntity> alist) {
        // 加载数据
        fly.removeAllViews();
        // setPadding takes raw pixels, so these values and the label padding below are not scaled
        // by screen density.
        fly.setPadding(20, 20, 20, 20);// 设置边距
        LayoutInflater mInflater = LayoutInflater.from(this);
        for (int i = 0; i < alist.size(); i++) {
            final TextView tv = (TextView) mInflater.inflate(R.layout.tv,
                    fly, false);
            tv.setText(alist.get(i).getConceptTitle());
            tv.setTextColor(Color.rgb(0x55, 0x55, 0x55));
            // The text size is given in sp, so it follows the user's font scale.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setPadding(32, 16, 32, 16);    // 设置文本的padding
            tv.setGravity(Gravity.CENTER);    // 设置文本居中
            // The row index is stored as the tag. The click handler reads it back and looks up the
            // concept in alist, which is the list passed in for this row.
            tv.setTag(i);//设置标记
            tv.setBackgroundResource(R.drawable.bg_lab_mycourse);
            tv.setOnClickListener(new View.OnClickListener() {//标签的点击事件

                @Override
                public void onClick(View arg0) {
                    // The tag always holds the Integer set above, so the cast cannot fail for
                    // these labels.
                    int index = (Integer) tv.getTag();            //获取tag
                    Intent intent = new Intent(getBaseContext(), ChapterActivity.class);
                    intent.putExtra("conceptId", alist.get(index).getConceptId());
                    intent.putExtra("conceptTitle", alist.get(index).getConceptTitle());
                    startActivity(intent);
                }
            });
            fly.addView(tv);
        }
    }

    /**
     * Stores the title and content views of a row in the row's tag, so a recycled row skips
     * findViewById.
     */
    static class ViewHolder {
        TextView tv_mycourseitem_title;
        /*
         * 布局流的线性布局
         */
        LinearLayout ll_mycourseitem_content;

        ViewHolder(View view) {
            tv_mycourseitem_title = (TextView) view.findViewById(R.id.tv_mycourseitem_title);
            ll_mycourseitem_content = (LinearLayout) view.findViewById(R.id.ll_mycourseitem_content);

        }

        /**
         * Returns the holder already stored in the view's tag, or creates one and stores it on
         * first use.
         */
        public static ViewHolder getHolder(View view) {

            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            return holder;
        }

    }

    /**
     * Rows come straight from infoList. getItem returns null and getItemId returns 0, so callers
     * must read infoList by position themselves.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return infoList.size();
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
            // A recycled convertView is reused as is, and only a missing one is inflated.
            if (convertView == null) {
                convertView = View.inflate(getBaseContext(), R.layout.item_mycourse_content, null);
            }

            ViewHolder holder = ViewHolder.getHolder(convertView);
            holder.tv_mycourseitem_title.setText(infoList.get(position).getTitle());
            //流式布局
            FlowLayout flowLayout = new FlowLayout(getBaseContext());
            //设置数据
            loadData(flowLayout, infoList.get(position).getData());

            //添加到item布局中
            holder.ll_mycourseitem_content.removeAllViews();
            // The container is emptied just before this, so a recycled row does not keep the
            // previous row's labels. A fresh FlowLayout is built on every call.
            holder.ll_mycourseitem_content.addView(flowLayout);
            return convertView;
        }

    }

}
