/*
 * Shows one of two lists for the signed-in user, chosen by the "position" argument: at 0 it
 * fetches the user's questions into a plain ListView, and at 1 it fetches the user's answers into
 * a swipe-menu list whose rows can be deleted. Each network callback clears and refills a shared
 * field list and then attaches a new adapter that reads that list directly. Tapping a row in
 * either list opens QuestionDetialActivity with the row's questionId and request code 10.
 * Instances need getInstance, because onCreate reads the position and the ViewPager from the
 * arguments it stores.
 */
package com.zalritor.xiaogu.student.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.activities.QuestionDetialActivity;
import com.zalritor.xiaogu.common.bean.QuestionInfo;
import com.zalritor.xiaogu.common.bean.QusetionDetialInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenu;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenuCreator;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenuItem;
import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenuListView;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.LogUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.TimeUtils;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.Util;
import com.zalritor.xiaogu.common.views.MySwipMenuLv;
import com.zalritor.xiaogu.common.views.SerizableViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MyQuestionListFragment extends Fragment{

    private ListView lv_learnsub_show; //显示我的提问列表
    /**
     * Only 0 and 1 trigger a load in iniComponent; any other value leaves both lists empty.
     */
    private int position; // 当前fragment标识。。。
    private ViewPager viewPager;
    private MySwipMenuLv smListview; // 显示我的回答列表

    /**
     * Backs MyQuestionAdapter; replaced wholesale on each successful question fetch.
     */
    private List<QuestionInfo> questionInfoList = new ArrayList<>();
    private MyAnswerAdapter answerAdapter;

    /**
     * Backs MyAnswerAdapter and is indexed by the swipe-menu and click callbacks, so its order
     * must match the rows on screen.
     */
    private List<QusetionDetialInfo.InnerEntity> answerList = new ArrayList<>();


    /**
     * The keys "position" and "viewPaget" must match the ones onCreate reads, or onCreate gets 0
     * and null back.
     */
    public static MyQuestionListFragment getInstance(int position, SerizableViewPager viewPager) {
        MyQuestionListFragment learnSubFragment = new MyQuestionListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("viewPaget",viewPager);
        learnSubFragment.setArguments(bundle);
        return learnSubFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt("position");
        // The serialized pager is cast back to ViewPager and later passed to the swipe list as its
        // nested parent.
        viewPager = (ViewPager) getArguments().getSerializable("viewPaget");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learn_sub, container, false);
        iniComponent(view);
        return view;
    }

    private void iniComponent(View view) {
        lv_learnsub_show = (ListView) view.findViewById(R.id.lv_learnsub_show);
        smListview = (MySwipMenuLv) view.findViewById(R.id.smListview);
        // The swipe list is made visible whatever the position; with position 0 it simply stays
        // empty.
        smListview.setVisibility(View.VISIBLE);

        //处理滑动冲突
        smListview.setOnTouchListener(new View.OnTouchListener() {
            float downX;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int[] loaction = new int[2];
                smListview.getLocationOnScreen(loaction);
                int x = loaction[0];
                // The list's left edge on screen is at or left of 0 when its page is fully in
                // place. While the pager is mid-scroll, for example with the edge at 300, this is
                // false.
                boolean direction = x <= 0; //false 向右(回滑)  true 向左（侧滑）

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Remembered across calls so each MOVE can compare against where the gesture
                    // began.
                    downX = event.getX();
                    System.out.println("downX_________" + downX);
                }else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    float moveX = event.getX();
                    System.out.println("moveX---------->" + moveX);
                    // Example: down at 100, move to 150 while the page edge sits at 300. The delta
                    // of 50 is above 0 and direction is false, so the nested parent is cleared.
                    // Every other case passes the ViewPager.
                    if (moveX - downX > 0 && !direction) {
                        smListview.setNestedpParent(null);
                        System.out.println("回滑");
                    }else {
                        smListview.setNestedpParent(viewPager);
                        System.out.println("侧滑");
                    }
                }
                return false;
            }
        });

        // Only the list matching this page is loaded; the other list gets no data and no adapter.
        if (position == 0) {
            getMyQuestionData();
        }else if (position == 1) {
            //显示我的回答列表
            getAnswerListData();
        }

        initSwipeMenulistView();
        lv_learnsub_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), QuestionDetialActivity.class);
                // The row index comes straight from the click, so it relies on questionInfoList
                // still matching the adapter's rows.
                intent.putExtra("questionId",questionInfoList.get(position).getQuestionId());
                startActivityForResult(intent,10);
            }
        });
        smListview .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), QuestionDetialActivity.class);
                intent.putExtra("questionId",answerList.get(position).getQuestionId());
                startActivityForResult(intent,10);
            }
        });
    }

    // 初始化swipeMenuListview
    private void initSwipeMenulistView() {
        // The creator builds the menu of each swipe row. Only deleteItem is added, so it is menu
        // index 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(getContext());

                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF0,0xF0,0xF0)));
                // 70 dp is converted to pixels for the current screen density before being set as
                // the item width.
                deleteItem.setWidth(Util.dip2px(getContext(), 70));
                deleteItem.setIcon(R.mipmap.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        //注册listener
        smListview.setMenuCreator(creator);

        //设置点击事件
        smListview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0://删除
                        // Passes both the answer id for the request and the row position so the
                        // matching entity can be found.
                        deleteAnswer(answerList.get(position).getqAnswerId(),position);
                        break;
                }
            }
        });
    }

    // 删除我的回答列表的item
    private void deleteAnswer(String answerId, final int position) {
        // The entity is captured now and later removed by object rather than by index, so the
        // right row is removed even if the list has changed before the response arrives.
        final QusetionDetialInfo.InnerEntity answer = answerList.get(position);
        String url = "https://api.example/index.php/question/delAnswer";
        // The token is built from a key specific to this endpoint; the other requests use their
        // own keys.
        String api_token = TokenUtils.getToken("questiondelAnswer");
        RequestParams params = new RequestParams();
        params.put("api_token",api_token);
        params.put("qAnswerId",answerId);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                try {
                    String code = GsonUtils.getStr(t, "code");
                    // Only a "200" code removes the row; any other code leaves the list unchanged
                    // and shows a failure toast.
                    if ("200".equals(code)) {
                        answerList.remove(answer);
                        // answerAdapter was set when the answer list loaded, before any row could
                        // be swiped, so it exists here.
                        answerAdapter.notifyDataSetChanged();
                        ToastUtil.showToast("删除回答成功");
                    }else {
                        ToastUtil.showToast("删除回答失败");
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; the user sees no toast on this path.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Network-level failures log the message and show a generic retry toast; the list
                // is untouched.
                LogUtils.d("收藏删除失败", strMsg);
                ToastUtil.showToast("操作异常，请稍后再试");
            }
        });
    }

    /**
     * 获取我的提问列表数据
     */
    private void getMyQuestionData() {
        String url = "https://api.example/index.php/question/user_question";
        String api_token = TokenUtils.getToken("questionuser_question");
        // The user id stored on the device is sent so the server returns only this user's
        // questions.
        String userId = SPreference.getId(getActivity());
        RequestParams params = new RequestParams();
        params.put("api_token",api_token);
        params.put("userId",userId);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        // Cleared before addAll so a repeat fetch replaces the rows instead of
                        // appending duplicates.
                        questionInfoList.clear();
                        String data = GsonUtils.getStr(result, "data");
                        List<QuestionInfo> info = GsonUtils.toList(data, QuestionInfo.class);
                        questionInfoList.addAll(info);

                        // A fresh adapter is attached on each successful load; it reads
                        // questionInfoList directly.
                        lv_learnsub_show.setAdapter(new MyQuestionAdapter());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request is ignored, so the list keeps whatever it showed before, possibly
            // nothing.
            @Override
            public void onFailure(int errorNo, String strMsg) {
            }

        });
    }

    /**
     * 获取我的回答列表
     */
    private void getAnswerListData() {
        String url = "https://api.example/index.php/question/myanswer";
        String api_token = TokenUtils.getToken("questionmyanswer");
        RequestParams params = new RequestParams();
        params.put("api_token",api_token);
        params.put("userId",SPreference.getId(getContext()));
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        // Same clear-then-fill order as the question list, so reloading does not
                        // duplicate answers.
                        answerList.clear();
                        String data = GsonUtils.getStr(result, "data");
                        List<QusetionDetialInfo.InnerEntity> info = GsonUtils.toList(data, QusetionDetialInfo.InnerEntity.class);
                        answerList.addAll(info);

                        // Stored in the field because deleteAnswer later calls
                        // notifyDataSetChanged on this same adapter.
                        answerAdapter = new MyAnswerAdapter();
                        smListview.setAdapter(answerAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
            }

        });
    }

    /**
     * Maps each answer to a row showing class name, question, answer text and a time produced by
     * TimeUtils.friendly_time.
     */
    class MyAnswerAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The row count follows answerList, so after a delete and a data-change notification
            // the row disappears.
            return answerList.size();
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
            // Reuses a recycled row when one is given and inflates a new one only when there is
            // none.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_myquestion_answer,null);
            }
            // The holder cached in the row's tag avoids repeating four findViewById lookups each
            // time the row is reused.
            ViewAnswerHolder holder = ViewAnswerHolder.getHolder(convertView);
            holder.tv_answer_classname.setText(answerList.get(position).getClassname());
            holder.tv_answer_question.setText(answerList.get(position).getQuestion());
            holder.tv_answer_answer.setText(answerList.get(position).getContent());
            holder.tv_answer_time.setText(TimeUtils.friendly_time(answerList.get(position).getPublishTime()));

            return convertView;
        }
    }

    /**
     * Holds the four text views of one answer row so they are looked up once per inflated view.
     */
    static class ViewAnswerHolder{
        TextView tv_answer_classname;

        TextView tv_answer_time;
        TextView tv_answer_question;
        TextView tv_answer_answer;

        ViewAnswerHolder(View itemView) {
            tv_answer_classname = (TextView) itemView.findViewById(R.id.tv_answer_classname);
            tv_answer_time = (TextView) itemView.findViewById(R.id.tv_answer_time);
            tv_answer_question = (TextView) itemView.findViewById(R.id.tv_answer_question);
            tv_answer_answer = (TextView) itemView.findViewById(R.id.tv_answer_answer);
        }

        /**
         * Returns the holder stored in the view's tag, creating and storing one on the first call
         * for that view.
         */
        static ViewAnswerHolder getHolder(View itemView) {
            ViewAnswerHolder holder = (ViewAnswerHolder) itemView.getTag();
            if (holder == null) {
                holder = new ViewAnswerHolder(itemView);
                itemView.setTag(holder);
            }
            return holder;
        }
    }

    /**
     * One text row per question, showing only its content; rows are built from questionInfoList.
     */
    class MyQuestionAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return questionInfoList.size();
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
                // Recycles an existing row view when one is given, otherwise inflates the question
                // row layout.
                convertView = View.inflate(getContext(), R.layout.item_myquestion_qusetion,null);
            }
            ViewHolder holder = ViewHolder.getHolder(convertView);
            holder.tv_myquestion_content.setText(questionInfoList.get(position).getContent());
            return convertView;
        }
    }

    /**
     * Caches the single content text view of a question row.
     */
    static class ViewHolder{
        TextView tv_myquestion_content;

        ViewHolder(View itemView) {
            tv_myquestion_content = (TextView) itemView.findViewById(R.id.tv_myquestion_content);
        }

        /**
         * Works like ViewAnswerHolder.getHolder: the first call on a view creates the holder and
         * tags it, and later calls reuse it.
         */
        static ViewHolder getHolder(View itemView) {
            ViewHolder holder = (ViewHolder) itemView.getTag();
            if (holder == null) {
                holder = new ViewHolder(itemView);
                itemView.setTag(holder);
            }
            return holder;
        }
    }
}
