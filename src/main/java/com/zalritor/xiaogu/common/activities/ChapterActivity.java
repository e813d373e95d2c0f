/*
 * Shows a two-level chapter list for the concept whose id and title arrive as Intent extras. init
 * reads the extras, starts the network request and wires the ExpandableListView listeners. The
 * request fills groupArray and childArray in step, one title and one child list per returned
 * ChapterInfo, and only then attaches the adapter, which reads both lists by the same group index.
 * Tapping a child opens ArticleDetailActivity for that article, passing along the book id and
 * title this screen received.
 */
package com.zalritor.xiaogu.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.ChapterInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.Util;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ChapterActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.iv_chapter_back)
    private ImageView iv_chapter_back;

    @ViewInject(R.id.tv_chapter_title)
    private TextView tv_chapter_title;

    @ViewInject(R.id.elv_chapter_content)
    private ExpandableListView elv_chapter_content;
    /**
     * Reassigned on every group view build, so it refers to the arrow of the most recently built
     * group row, not to any fixed group.
     */
    private ImageView hint;


    /**
     * Index i here and index i in childArray describe the same group; the adapter and the
     * listeners depend on both lists staying the same length and order.
     */
    private List<String> groupArray;//组元素列表
    /**
     * One list of articles per group, copied from ChapterInfo.getInner() in the request callback.
     */
    private List<List<ChapterInfo.InnerEntity>> childArray;

    @Override
    public int getLayoutId() {
        return R.layout.activity_chapter;
    }

    @Override
    public void init() {
        // 获取一级标题目，和二级列表的id
        Intent intent = getIntent();
        // The title is shown in the header; conceptId selects which chapters the server returns.
        final String conceptTitle = intent.getStringExtra("conceptTitle");
        String conceptId = intent.getStringExtra("conceptId");
        // Declared final so the child click listener below can forward them to the article page.
        final String bookId=intent.getStringExtra("bookId");
        final String booktitle=intent.getStringExtra("booktitle");
        // 加载数据
        getChapterData(conceptId);


        iv_chapter_back.setOnClickListener(this);

        /** 标题数据  */
        tv_chapter_title.setText(conceptTitle);

        groupArray = new ArrayList<String>();
        childArray = new ArrayList<>();

        /**  ExpandableListView的用法  */
        /** 1.给ExpandableListView设置OnGroupExpandListener(当有组被展开时调用的函数)监听器 */
        elv_chapter_content.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            /** 2.当有组被展开时调用的函数 */
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps at most one group open: expanding group 1 of three collapses groups 0 and
                // 2.
                for (int i = 0; i < groupArray.size(); i++)
                {
                    // Skips the group that was just expanded so it stays open.
                    if (groupPosition != i)
                    {
                        elv_chapter_content.collapseGroup(i);
                    }
                }
            }
        });
        /**   ExpandableListView的用法  */
        //1给ExpandableListView设置onGroupClickListener监听器(当点击组元素时调用的函数)
        elv_chapter_content.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            //2当点击组元素时所调用的函数
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                /** 没有子元素的则为真 */
                return childArray.get(groupPosition).isEmpty();
            }
        });

        /** ExpandableListView的用法  */
        /** 1给ExpandableListView设置OnChildClickListener(点击二级列表的事件)监听器 */
        elv_chapter_content.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            /**
             * 2.点击了二级列表 获取文章id传到文章详情页
             */
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Intent intent = new Intent();
                intent.setClass(ChapterActivity.this, ArticleDetailActivity.class);
                // Looks up the article by the same group and child indices the adapter used to
                // build the row.
                String articleId = childArray.get(groupPosition).get(childPosition).getArticleId();
                intent.putExtra("article_id",articleId);
                intent.putExtra("bookId",bookId);
                intent.putExtra("booktitle", booktitle);
                startActivity(intent);

                return false;
            }
        });

    }

    /**
     * 获取目录数据的接口
     */
    private void getChapterData(String conceptId) {

        String url = "https://api.example/index.php/classes/getjie/";
        // The token is produced for the key naming this endpoint and sent with the concept id as
        // POST parameters.
        String api_token = TokenUtils.getToken("classesgetjie");

        RequestParams params = new RequestParams();
        params.put("api_token",api_token);
        params.put("conceptId",conceptId);
        // The progress dialog stays up until the callback dismisses it on success or failure.
        dialog.show();

        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                dialog.dismiss();
                try {
                    String code = GsonUtils.getStr(result, "code");
                    // Any other code leaves both lists empty and sets no adapter, so the list
                    // stays blank.
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        System.out.println("data" + data);



                        // Each ChapterInfo becomes one group: its title goes to groupArray and its
                        // inner entries to a new list appended to childArray.
                        List<ChapterInfo> infoList = GsonUtils.toList(data,ChapterInfo.class);

                        // 遍历
                        for (int i = 0; i < infoList.size(); i++) {
                            // A new list per group, so groups never share child entries.
                            List<ChapterInfo.InnerEntity> dataList = new ArrayList<>();
                            groupArray.add(infoList.get(i).getTitle());
                            System.out.println("groupArray" + String.valueOf(groupArray));

                            for (int j = 0; j < infoList.get(i).getInner().size(); j++) {
                                dataList.add(infoList.get(i).getInner().get(j));
                            }
                            childArray.add(dataList);
                        }
                        // Attached only after both lists are filled, so the adapter sees complete
                        // data.
                        setData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                System.out.println("msg"+msg);
                dialog.dismiss();
            }
        });
    }



    private void setData() {

        elv_chapter_content.setAdapter(new ExpandableListViewaAdapter(this));
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, so any click closes the screen.
        finish();
    }

    /**
     * Reads groupArray and childArray from the enclosing activity rather than holding its own
     * copy, so it shows whatever those lists contain when the list view asks.
     */
    class ExpandableListViewaAdapter extends BaseExpandableListAdapter {

        Activity activity;

        public ExpandableListViewaAdapter(Activity activity)
        {
            this.activity = activity;
        }

        /** 取得与给定分组中给定子视图关联的数据 */
        public Object getChild(int groupPosition, int childPosition)
        {
            return childArray.get(groupPosition).get(childPosition);
        }

        /** 取得指定分组的子元素ID */
        public long getChildId(int groupPosition, int childPosition)
        {
            // Ids are plain positions, matching hasStableIds returning false.
            return childPosition;
        }

        /** 取得显示给定分组给定子位置的数据用的视图 */
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent)
        {

            ChapterInfo.InnerEntity info = childArray.get(groupPosition).get(childPosition);

            // A fresh row is inflated for every call; convertView is not reused.
            return getInnetView(info);
        }

        /** 取得指定分组的子元素数量 */
        public int getChildrenCount(int groupPosition)
        {
            return childArray.get(groupPosition).size();
        }

        /** 取得指定分组的数据 */
        public Object getGroup(int groupPosition)
        {
            return groupArray.get(groupPosition);
        }

        /** 取得组别的数量 */
        public int getGroupCount()
        {
            return groupArray.size();
        }

        /** 取得指定分组的ID */
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        /** 取得显示给定分组的视图。这个方法仅返回分组的视图对象 */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent)
        {
            String groupTitle = groupArray.get(groupPosition);

            // isExpanded picks the up or down arrow in getGenericView.
            return getGenericView(groupTitle, isExpanded);

        }

        /** 当组和子元素都不在改变他们相关的数据集中使用，返回true */
        public boolean hasStableIds()
        {
            return false;
        }

        /** 指定位置上的子元素是否可选中。返回true可选中 */
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }

        private View getInnetView(ChapterInfo.InnerEntity info)
        {
            // Child rows use item_group: thumbnail image, title and subtitle.
            View view = View.inflate(activity, R.layout.item_group,null);
            ImageView iv_item_head = (ImageView) view.findViewById(R.id.iv_item_head);
            TextView tv_findItem_title =  (TextView) view.findViewById(R.id.tv_findItem_title);
            TextView tv_findItem_content =  (TextView) view.findViewById(R.id.tv_findItem_content);

            /** 给图片赋值 */
            ImageLoader.getInstance().displayImage(info.getMiniImgUrl(), iv_item_head, ImageLoaderOptions.list_options);
            /** 给标题赋值 */
            tv_findItem_title.setText(info.getTitle());
            /** 给二级标题赋值 */
            tv_findItem_content.setText(info.getSubtitle());

            return view;
        }


        private View getGenericView(String groupTitle, boolean isExpanded) {
            View view = View.inflate(activity, R.layout.item_chapter_group, null);
            TextView title = (TextView) view.findViewById(R.id.tv_group_title);
            // Fixes the header height at 70 dp, converted to pixels for this device, with the text
            // centred vertically.
            title.setHeight(Util.dip2px(getBaseContext(), 70));
            title.setGravity(Gravity.CENTER_VERTICAL);

            // 根据动作（展开和不展开）来给提示图标赋不同的图片
            hint = (ImageView) view.findViewById(R.id.iv_group_hint);
            // Collapsed groups show the down arrow and expanded groups the up arrow; the listener
            // above keeps at most one group showing the up arrow.
            if (!isExpanded)
            {
                hint.setImageResource(R.mipmap.group_down);
            } else
            {
                hint.setImageResource(R.mipmap.group_up);
            }
            title.setText(groupTitle);
            return view;
        }

    }
}
