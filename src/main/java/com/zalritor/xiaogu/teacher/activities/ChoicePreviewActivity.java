/*
 * Shows the chapter list of one book and opens a chapter's inner page on tap. init reads the
 * extras name, bookid and classId, registers the activity in the application's closeActivityList
 * and posts a chapter request. When the response code is "200", its "data" is parsed into info and
 * the chapter list is handed to MyAdapter. A row tap then reads info by position to pass
 * conceptId, conceptTitle and classId on to ChoicePreviewInnerActivity. The activity removes
 * itself from closeActivityList when it leaves by the back icon or the back key.
 */
package com.zalritor.xiaogu.teacher.activities;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.BookInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.teacher.R;

import java.util.List;

import org.json.JSONException;

/**
 * 描述：书籍章节目录，点击章节进入章节内页
 */
public class ChoicePreviewActivity extends BaseActivity {
    @ViewInject(R.id.iv_choicechapter_back)
    private ImageView iv_choicechapter_back;
    @ViewInject(R.id.tv_choicechapter_title)
    private TextView tv_choicechapter_title;
    @ViewInject(R.id.ll_choicechapter_chapter)
    private ListView ll_choicechapter_chapter;
    private BookInfo info;

    @Override
    public int getLayoutId() {
        return R.layout.activity_choicepreview;
    }

    String classId, bookid;

    @Override
    public void init() {
        // Paired with the removals in the back-icon handler and onKeyDown, so every exit through
        // those paths leaves the list without this activity.
        MyApplication.getInstance().closeActivityList.add(this);
        String name = getIntent().getStringExtra("name");
        bookid = getIntent().getStringExtra("bookid");
        classId = getIntent().getStringExtra("classId");
        getBookChapter(bookid);
        iv_choicechapter_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().closeActivityList.remove(ChoicePreviewActivity.this);
                finish();
            }
        });
        // For example, name "X" gives the title "X章节目录".
        tv_choicechapter_title.setText(name + "章节目录");
        ll_choicechapter_chapter.setDivider(getResources().getDrawable(R.color.app_back_color));
        ll_choicechapter_chapter.setDividerHeight(2);
        ll_choicechapter_chapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getBaseContext(), ChoicePreviewInnerActivity.class);
                // info and the adapter are both set only in a successful response, so rows exist
                // only after info is assigned; position indexes the same book_list the adapter
                // shows.
                intent.putExtra("conceptId", info.getBook_list().get(position).getConceptId());
                intent.putExtra("conceptTitle", info.getBook_list().get(position).getConceptTitle());
                intent.putExtra("classId", classId);
                startActivity(intent);
            }
        });
    }

    private void getBookChapter(String bookid) {
        String url = "https://api.example/index.php/book/get_chapter/";
        // The request carries a token from TokenUtils, the bookId from the intent and the userId
        // stored in SPreference.
        String api_token = TokenUtils.getToken("bookget_chapter");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("bookId", bookid);
        params.put("userId", SPreference.getId(this));
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    // Any other code, a JSON error or an onFailure call leaves the list without an
                    // adapter, and nothing is shown to the user.
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        info = GsonUtils.toBean(data, BookInfo.class);
                        ll_choicechapter_chapter.setAdapter(new MyAdapter(info.getBook_list()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only removes the activity from the list; super.onKeyDown still performs the normal
            // back handling.
            MyApplication.getInstance().closeActivityList.remove(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the list it is given; getItem and getItemId return null and 0, so clicks are resolved
     * by position against info.
     */
    class MyAdapter extends BaseAdapter {

        private List<BookInfo.BookListEntity> mList;

        MyAdapter(List<BookInfo.BookListEntity> list) {
            this.mList = list;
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
            // Inflates a row only when no recycled view is offered; recycled rows are refilled
            // below.
            if (convertView == null) {
                convertView = View.inflate(getBaseContext(), R.layout.item_bookinfo, null);
            }

            TextView tv_itembi_name = (TextView) convertView.findViewById(R.id.tv_itembi_name);

            ImageView iv_itembi_seemore = (ImageView) convertView.findViewById(R.id.iv_itembi_seemore);

            ImageView iv_itembi_lock = (ImageView) convertView.findViewById(R.id.iv_itembi_lock);

            // An isLock value of "1" shows the lock icon and hides the see-more arrow; any other
            // value, null included, shows the reverse.
            if ("1".equals(mList.get(position).getIsLock())) {
                iv_itembi_lock.setVisibility(View.VISIBLE);
                iv_itembi_seemore.setVisibility(View.GONE);
            } else {
                iv_itembi_lock.setVisibility(View.GONE);
                iv_itembi_seemore.setVisibility(View.VISIBLE);
            }

            tv_itembi_name.setText(mList.get(position).getConceptTitle());


            return convertView;
        }
    }
}
