/*
 * Shows one book: its cover, title and description in a list header, and its chapters as rows, all
 * loaded from the get_chapter endpoint for the bookId passed in the intent. init attaches the
 * empty header and starts the request. On a "200" reply the "data" field is parsed into BookInfo,
 * kept in info, and setInfo fills the header and installs the chapter adapter. Tapping an unlocked
 * chapter opens ChapterActivity with the chapter and book ids and titles; a locked one shows a
 * toast instead. A failed request or any other code leaves the list showing only the empty header.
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
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.BookInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;

public class BookInfoActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_bookinfo_back)
    private ImageView iv_bookinfo_back;
    @ViewInject(R.id.lv_bookinfo_content)
    private ListView lv_bookinfo_content;
    private ImageView iv_head_bookicon;
    private TextView tv_bookinfo_name;
    private TextView tv_bookinfo_content;
    private String bookId;
    /**
     * Null until the request succeeds; the item click listener reads chapters from it.
     */
    private BookInfo info;
    private String booktitle;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bookinfo;
    }

    @Override
    public void init() {
        // Both extras are passed on unchanged to ChapterActivity.
        bookId = getIntent().getStringExtra("bookId");
        booktitle = getIntent().getStringExtra("booktitle");
        iv_bookinfo_back.setOnClickListener(this);
        getBookInfo(bookId);
        View headView = View.inflate(this, R.layout.head_bookinfo, null);
        initHeadView(headView);
        // The header is added before setInfo calls setAdapter, and the ListView counts it as
        // position 0, which is why clicks are shifted by one.
        lv_bookinfo_content.addHeaderView(headView);
        lv_bookinfo_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header, so i - 1 is the index into book_list; tapping the
                // third row (i = 3) opens the chapter at index 2. Only isLock "0" opens a chapter.
                if (i > 0) {
                    if ("0".equals(info.getBook_list().get(i - 1).getIsLock())) {
                        Intent intent = new Intent(getBaseContext(), ChapterActivity.class);
                        intent.putExtra("conceptId", info.getBook_list().get(i - 1).getConceptId());
                        intent.putExtra("conceptTitle", info.getBook_list().get(i - 1).getConceptTitle());
                        intent.putExtra("bookId", bookId);
                        intent.putExtra("booktitle", booktitle);
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast("您所在的学校未开通此课程");
                    }
                }
            }
        });

    }

    private void initHeadView(View headView) {
        iv_head_bookicon = (ImageView) headView.findViewById(R.id.iv_head_bookicon);
        tv_bookinfo_name = (TextView) headView.findViewById(R.id.tv_bookinfo_name);
        tv_bookinfo_content = (TextView) headView.findViewById(R.id.tv_bookinfo_content);

    }

    /**
     * 获取书籍信息
     */
    private void getBookInfo(String bookId) {
        // Posts the book id, the stored user id and a token for the "bookget_chapter" key.
        String url = "https://api.app.example/index.php/book/get_chapter/";
        String api_token = TokenUtils.getToken("bookget_chapter");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("bookId", bookId);
        params.put("userId", SPreference.getId(this));
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        info = GsonUtils.toBean(data, BookInfo.class);
                        setInfo(info);
                        System.out.println("info" + info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Failures are ignored: no message, and the list keeps only the header.
            @Override
            public void onFailure(int errorNo, String strMsg) {

            }
        });
    }

    /**
     * 设置数据
     */
    private void setInfo(BookInfo info) {
        //图片
        ImageLoader.getInstance().displayImage(info.getBook_info().getBookImg(), iv_head_bookicon, ImageLoaderOptions.pager_options);
        //书籍信息
        tv_bookinfo_name.setText(info.getBook_info().getBookTitle());
        tv_bookinfo_content.setText(info.getBook_info().getDes());
        //章节列表
        lv_bookinfo_content.setAdapter(new MyAdapter(info.getBook_list()));
    }


    /**
     * The back arrow is the only view registered with this listener, so any click here closes the
     * screen.
     */
    @Override
    public void onClick(View view) {
        //返回
        finish();
    }

    /**
     * One row per chapter, in book_list order; each row shows a lock icon when isLock is "1" and
     * the see-more arrow otherwise.
     */
    class MyAdapter extends BaseAdapter {
        private List<BookInfo.BookListEntity> mList;

        MyAdapter(List list) {
            this.mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses the recycled row if there is one, but looks up its child views again on every
            // call.
            if (view == null) {
                view = View.inflate(getBaseContext(), R.layout.item_bookinfo, null);
            }
            TextView tv_itembi_name = (TextView) view.findViewById(R.id.tv_itembi_name);
            ImageView iv_itembi_seemore = (ImageView) view.findViewById(R.id.iv_itembi_seemore);
            ImageView iv_itembi_lock = (ImageView) view.findViewById(R.id.iv_itembi_lock);
            if ("1".equals(mList.get(i).getIsLock())) {
                iv_itembi_lock.setVisibility(View.VISIBLE);
                iv_itembi_seemore.setVisibility(View.GONE);
            } else {
                iv_itembi_lock.setVisibility(View.GONE);
                iv_itembi_seemore.setVisibility(View.VISIBLE);
            }
            tv_itembi_name.setText(mList.get(i).getConceptTitle());
            return view;
        }
    }
}
