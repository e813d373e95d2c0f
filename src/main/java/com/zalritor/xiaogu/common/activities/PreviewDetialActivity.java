/*
 * Shows the details of one preview: the launching Intent supplies a preview id, which is posted
 * with a token to the server, and the reply fills a list header and the article rows below it.
 * init() inflates the header, looks up its child views and adds it to the ListView, then sends the
 * request. The request's callback later fills the header through setHeadInfo and sets MyAdapter
 * over the parsed articles. previewList is shared state: the success callback writes it and the
 * row click listener reads it to open ArticleDetailActivity.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Intent;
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
import com.zalritor.xiaogu.common.bean.ArticalListInfo;
import com.zalritor.xiaogu.common.bean.PreviewHeaderInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.TimeUtils;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.common.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;

public class PreviewDetialActivity extends BaseActivity {
    /**
     * Null until a successful reply is parsed; the click listener and MyAdapter read it by row
     * index.
     */
    List<ArticalListInfo> previewList;

    TextView tv_detial_class;

    TextView tv_detial_time;

    /**
     * This field and the header TextViews are assigned in initHeaderView and written by
     * setHeadInfo, so the lookup must happen before a reply is handled.
     */
    CircleImageView civ_detial_img;

    TextView tv_detial_name;

    TextView tv_detial_title;

    TextView tv_detial_content;

    @ViewInject(R.id.iv_choicechapter_back)
    private ImageView iv_choicechapter_back;

    @ViewInject(R.id.tv_choicechapter_title)
    private TextView tv_choicechapter_title;

    @ViewInject(R.id.ll_choicechapter_chapter)
    private ListView ll_choicechapter_chapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choicepreview;
    }

    @Override
    public void init() {
        Intent intent=getIntent();
        String previewId = intent.getStringExtra("previewId");
        // The screen title is one of two fixed strings, chosen by whether the current user is a
        // teacher.
        if(MyApplication.getInstance().isTeacher()){
            tv_choicechapter_title.setText("课堂预习");
        }else{
            tv_choicechapter_title.setText("我的预习");
        }

        getPreviewDetial(previewId);
        View headerView = View.inflate(this,R.layout.head_preview_detial, null);
        initHeaderView(headerView);

        ll_choicechapter_chapter.addHeaderView(headerView);

        iv_choicechapter_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_choicechapter_chapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if(position!=0){
                    Intent articalIntent=new Intent(PreviewDetialActivity.this,ArticleDetailActivity.class);
                    // The header takes list position 0, so rows map to previewList at position -
                    // 1; for example, tapping position 1 opens the article at index 0.
                    articalIntent.putExtra("article_id",previewList.get(position-1).getArticleId());
                    // The book title extra is always the fixed string, whatever the user's role.
                    articalIntent.putExtra("booktitle","我的预习");
                    articalIntent.putExtra("bookId",previewList.get(position-1).getBookId());
                    startActivity(articalIntent);
                }

            }
        });


    }

    private void initHeaderView(View view) {
        tv_detial_class=(TextView) view.findViewById(R.id.tv_detial_class);
        tv_detial_time=(TextView) view.findViewById(R.id.tv_detial_time);
        civ_detial_img=(CircleImageView) view.findViewById(R.id.civ_detial_img);
        tv_detial_name=(TextView) view.findViewById(R.id.tv_detial_name);
        tv_detial_title=(TextView) view.findViewById(R.id.tv_detial_title);
        tv_detial_content=(TextView) view.findViewById(R.id.tv_detial_content);
    }

    private void getPreviewDetial(String previewId) {
        String url= "https://api.app.example/index.php/preview/previewdetail";
        // The token is requested from TokenUtils under a key named after this endpoint.
        String api_token= TokenUtils.getToken("previewpreviewdetail");
        RequestParams params=new RequestParams();
        params.put("api_token",api_token);
        params.put("previewId",previewId);

        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public void onSuccess(String s) {
                try {
                    // The code is compared as a string with the constant first, so a missing code
                    // simply skips parsing.
                    String code = GsonUtils.getStr(s, "code");
                    if("200".equals(code)){
                        // "header" and "body" are nested inside "data", so each is read from the
                        // data string rather than from the raw reply.
                        String data = GsonUtils.getStr(s, "data");
                        String header = GsonUtils.getStr(data, "header");
                        PreviewHeaderInfo headerInfo=(PreviewHeaderInfo)GsonUtils.jsonToBean(header,PreviewHeaderInfo.class);
                        System.out.println("headerInfo--------------->"+headerInfo);
                        setHeadInfo(headerInfo);

                        String body = GsonUtils.getStr(data, "body");
                        // Rows appear only when body parses to a non-empty list; otherwise no
                        // adapter is set.
                        previewList= GsonUtils.toList(body,ArticalListInfo.class);
                        if(previewList!=null&&previewList.size()>0){
                            ll_choicechapter_chapter.setAdapter(new MyAdapter(previewList));
                        }

                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed; the screen keeps whatever it showed
                    // before.
                    e.printStackTrace();
                }
            }
        });
    }

    private void setHeadInfo(PreviewHeaderInfo headerInfo) {
        tv_detial_class.setText(headerInfo.getClassNum());
        // The raw publish time is turned into display text by TimeUtils.friendly_time.
        tv_detial_time.setText(TimeUtils.friendly_time(headerInfo.getPublishTime()));
        ImageLoader.getInstance().displayImage(headerInfo.getHeadUrl(),civ_detial_img, ImageLoaderOptions.list_options);
        tv_detial_name.setText(headerInfo.getTeacherName());
        tv_detial_title.setText(headerInfo.getPreviewTitle());
        tv_detial_content.setText(headerInfo.getPreviewContent());
    }

    /**
     * Binds each ArticalListInfo to an item_group row, showing its title, thumbnail image and
     * subtitle. The count comes from the list passed in.
     */
    class MyAdapter extends BaseAdapter{
        private List<ArticalListInfo> mList;
        public MyAdapter(List<ArticalListInfo>list) {
            mList=list;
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
            // A recycled row view is reused as is; only a missing one is inflated.
            if(convertView==null){
                convertView=View.inflate(PreviewDetialActivity.this,R.layout.item_group,null);
            }
            ViewHolder holder=ViewHolder.getHolder(convertView);
            holder.tv_findItem_title.setText(mList.get(position).getTitle());
            ImageLoader.getInstance().displayImage(mList.get(position).getMiniImgUrl(),holder.iv_item_head, ImageLoaderOptions.list_options);
            holder.tv_findItem_content.setText(mList.get(position).getSubtitle());

            return convertView;
        }
    }

    static class ViewHolder{
        TextView tv_findItem_title;
        TextView tv_item_discuss;
        ImageView iv_item_head;
        TextView tv_findItem_content;
        ViewHolder(View view){
            iv_item_head=(ImageView)view.findViewById(R.id.iv_item_head);
            tv_findItem_title=(TextView) view.findViewById(R.id.tv_findItem_title);
            tv_item_discuss=(TextView) view.findViewById(R.id.tv_item_discuss);
            tv_findItem_content=(TextView) view.findViewById(R.id.tv_findItem_content);
        }

        /**
         * Returns the holder kept in the view's tag, or builds a new one by looking up the child
         * views when the tag is empty.
         */
        static ViewHolder getHolder(View view) {
            ViewHolder holder=(ViewHolder)view.getTag();
            if(holder==null){
                holder=new ViewHolder(view);
            }
            return holder;
        }
    }
}
