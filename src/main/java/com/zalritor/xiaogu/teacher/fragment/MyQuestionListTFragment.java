/*
 * Shows one pager page that lists either the user's own questions or the user's answers in a
 * swipe-to-delete list, chosen by the tab position stored in the fragment arguments. iniComponent
 * loads the list for that tab, attaches the swipe menu and row clicks, and the load callback sets
 * a fresh adapter on the list once data arrives. questionInfoList and answerList back both the
 * adapters and the click and delete handlers, so rows are always looked up by the same position
 * the list shows. A swipe delete posts the item id to the server and removes that position locally
 * only after a 200 response.
 */
package com.zalritor.xiaogu.teacher.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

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
import com.zalritor.xiaogu.teacher.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MyQuestionListTFragment extends Fragment{

    private MySwipMenuLv smListview;

    /**
     * 0 selects the question list and 1 the answer list; iniComponent loads nothing for any other
     * value.
     */
    private int tabPosition;

    /**
     * Rows for tab 0; replaced in place by getMyQuestionData and trimmed by deleteQuestion.
     */
    private List<QuestionInfo> questionInfoList = new ArrayList<>();

    private MyQuestionAdapter questionAdapter;
    /**
     * Packs the tab position and the pager into the arguments, which onCreate reads back under the
     * same keys.
     */
    public static MyQuestionListTFragment getInstance(int position,
                                                      SerizableViewPager vp) {
        MyQuestionListTFragment learnSubFragment = new MyQuestionListTFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("viewPaget", vp);
        learnSubFragment.setArguments(bundle);
        return learnSubFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment lifecycle calls onCreate before onCreateView, so tabPosition is set before
        // iniComponent uses it.
        tabPosition = getArguments().getInt("position");
        viewPager = (ViewPager) getArguments().getSerializable("viewPaget");
    }

    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the pager adds the returned view to its
        // container itself.
        View view = inflater.inflate(R.layout.fragment_learn_subt, container,false);
        iniComponent(view);
        return view;
    }
    /**
     * 获取列表数据
     */
    private void iniComponent(View view) {
        smListview = (MySwipMenuLv) view.findViewById(R.id.smListview);
        smListview.setVisibility(View.VISIBLE);
        // The request is asynchronous, so the list has no adapter and shows nothing until the
        // callback sets one.
        if(tabPosition ==0){
            getMyQuestionData();
        }else if(tabPosition == 1){
            getAnswerListData();
        }
        initSwipeMenulistView();

        smListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(),QuestionDetialActivity.class);
                // The branch must match the tab, because position indexes the list that the
                // current adapter shows.
                if (tabPosition == 0){
                    intent.putExtra("questionId",questionInfoList.get(position).getQuestionId());
                }else {
                    intent.putExtra("questionId",answerList.get(position).getQuestionId());
                }
                // Opens the question detail screen with request code 10, passing the question id
                // of the clicked row in either tab.
                startActivityForResult(intent,10);
            }
        });
    }

    /**
     * 设置侧滑删除
     */
    private void initSwipeMenulistView() {
        // 1.创建MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // 创建菜单项
                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                // Each row gets a single item 70 dp wide with a light grey background, so the menu
                // index reported on click is 0.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(240,240,240)));
                deleteItem.setWidth(Util.dip2px(getContext(),70));
                deleteItem.setIcon(R.mipmap.ic_delete);

                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // 2.给listview设置菜单
        smListview.setMenuCreator(creator);
        // 3.设置删除监听
        smListview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Both tabs share one menu layout; the tab decides which list the position refers
                // to and which delete request is sent.
                if(tabPosition == 0) {//我的问题
                    switch (index) {
                        case 0://删除
                            // Passes the row position so the success callback removes that same
                            // index.
                            deleteQuestion(questionInfoList.get(position).getQuestionId(), position);
                            break;
                    }
                }else {//我的回答
                    switch (index) {
                        case 0://删除
                            deleteAnswer(answerList.get(position).getqAnswerId(), position);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 删除回答
     * @param answerId
     * @param position
     */
    private void deleteAnswer(String answerId, final int position) {
        // Posts the answer id with a token; the row stays in the list until the server confirms
        // with code 200.
        String url = "https://api.school.example/index.php/question/delAnswer";
        String api_token = TokenUtils.getToken("questiondelAnswer");
        RequestParams params = new RequestParams();
        params.put("api_token",api_token);
        params.put("qAnswerId", answerId);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                try{
                    String code = GsonUtils.getStr(t,"code");
                    if("200".equals(code)){
                        // Removes by the position captured when the swipe was clicked, then
                        // refreshes through answerAdapter, which getAnswerListData set.
                        answerList.remove(position);
                        answerAdapter.notifyDataSetChanged();
                        ToastUtil.showToast("删除回答成功");
                    }else{
                        ToastUtil.showToast("删除回答失败");
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            // On a network failure the list is unchanged and only a log line and a toast result.
            @Override
            public void onFailure(int errorCode, String msg) {
                LogUtils.d("收藏删除失败",msg);
                ToastUtil.showToast("操作异常，请稍后再试");
            }
        });
    }

    /**
     * 删除提问
     * @param questionId
     * @param position
     */
    private void deleteQuestion(String questionId, final int position) {
        // Same flow as deleteAnswer, but for questions: the question id goes to the server and the
        // row is removed after a 200 response.
        String url = "https://api.school.example/index.php/question/delquestion";
        String api_token = TokenUtils.getToken("questiondelquestion");
        RequestParams params = new RequestParams();
        params.put("api_token",api_token);
        params.put("questionId", questionId);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                try{
                    String code = GsonUtils.getStr(t,"code");
                    if("200".equals(code)){
                        questionInfoList.remove(position);
                        // questionAdapter exists here, since a question row could only be swiped
                        // after getMyQuestionData had set it.
                        questionAdapter.notifyDataSetChanged();
                        ToastUtil.showToast("删除提问成功");
                    }else{
                        ToastUtil.showToast("删除提问失败");
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                LogUtils.d("删除失败",msg);
                ToastUtil.showToast("操作异常，请稍后再试");
            }
        });
    }

    /**
     * 获取我的提问
     */
    private void getMyQuestionData() {
        // Loads the current user's questions; only a 200 response changes the list, and other
        // codes leave it and the screen as they were.
        String url = "https://api.school.example/index.php/question/user_question";
        String api_token = TokenUtils.getToken("questionuser_question");
        String userId = SPreference.getId(getActivity());
        RequestParams params = new RequestParams();
        params.put("api_token",api_token);
        params.put("userId",userId);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try{
                    String code = GsonUtils.getStr(result,"code");
                    if("200".equals(code)){
                        // The data field is read as a string and then parsed as a JSON list of
                        // QuestionInfo.
                        String data = GsonUtils.getStr(result,"data");
                        // Cleared only after a 200 code, so a parse error in the code check leaves
                        // the old rows in place.
                        questionInfoList.clear();
                        List<QuestionInfo> info = GsonUtils.toList(data, QuestionInfo.class);
                        if(info != null && info.size() > 0){
                            questionInfoList.addAll(info);
                        }
                        System.out.println("questionInfoList的大小"+questionInfoList.size());
                        // A new adapter is built and attached on each load, which also redraws the
                        // list when the result is empty.
                        questionAdapter = new MyQuestionAdapter();
                        smListview.setAdapter(questionAdapter);
                    }
                }catch (JSONException e ){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast("操作异常，请稍后再试");
            }
        });
    }

    /**
     * Rows for tab 1, filled by getAnswerListData and trimmed by deleteAnswer.
     */
    private List<QusetionDetialInfo.InnerEntity> answerList = new ArrayList<>();

    private MyAnswerAdapter answerAdapter;
    /**
     * 获取我的回答
     */
    private void getAnswerListData() {
        // Same flow as getMyQuestionData, but parses the data list as
        // QusetionDetialInfo.InnerEntity and fills answerList.
        String url = "https://api.school.example/index.php/question/myanswer";
        String api_token = TokenUtils.getToken("questionmyanswer");
        RequestParams params = new RequestParams();
        params.put("api_token",api_token);
        params.put("userId",SPreference.getId(getContext()));
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try{
                    String code = GsonUtils.getStr(result,"code");
                    if("200".equals(code)){
                        String data = GsonUtils.getStr(result,"data");
                        answerList.clear();
                        List<QusetionDetialInfo.InnerEntity> info = GsonUtils.toList(data, QusetionDetialInfo.InnerEntity.class);
                        System.out.println(info);
                        if(info != null && info.size() > 0){
                            answerList.addAll(info);
                        }
                        // answerAdapter is first assigned here, which deleteAnswer needs before it
                        // can refresh the list.
                        answerAdapter = new MyAnswerAdapter();
                        smListview.setAdapter(answerAdapter);
                    }
                }catch (JSONException e ){
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast("操作异常，请稍后再试");
            }
        });
    }

    /**
     * 我的回答适配器
     */
    class MyAnswerAdapter extends  BaseAdapter{

        @Override
        public int getCount() {
            return answerList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null and an id of 0 for every row; the click and delete handlers read
            // answerList by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused as is; only a new one is inflated.
            if (convertView == null){
                convertView = View.inflate(getContext(), R.layout.item_myquestion_answer,null);
            }
            // Every row's text is rewritten, because a recycled view still holds the texts of the
            // row it showed before.
            ViewAnswerHolder holder = ViewAnswerHolder.getHolder(convertView);
            holder.tv_answer_classname.setText(answerList.get(position).getClassname());
            holder.tv_answer_question.setText(answerList.get(position).getQuestion());
            holder.tv_answer_answer.setText(answerList.get(position).getContent());
            // The publish time is shown as formatted by TimeUtils.friendly_time.
            holder.tv_answer_time.setText(TimeUtils.friendly_time(answerList.get(position).getPublishTime()));
            return convertView;
        }
    }

    /**
     * 记录布局控件
     */
    static class ViewAnswerHolder{

        TextView tv_answer_classname;

        TextView tv_answer_time;

        TextView tv_answer_question;

        TextView tv_answer_answer;

        /**
         * Looks up the four text views once per row view, so later binds skip findViewById.
         */
        ViewAnswerHolder(View view){
            tv_answer_classname = (TextView) view.findViewById(R.id.tv_answer_classname);
            tv_answer_time = (TextView) view.findViewById(R.id.tv_answer_time);
            tv_answer_question = (TextView) view.findViewById(R.id.tv_answer_question);
            tv_answer_answer = (TextView) view.findViewById(R.id.tv_answer_answer);
        }

        /**
         * The holder is cached in the view tag, so a view gets a holder the first time it is seen
         * and reuses it after that.
         */
        static ViewAnswerHolder getHolder(View view){
            ViewAnswerHolder holder = (ViewAnswerHolder) view.getTag();
            if (holder == null){
                holder = new ViewAnswerHolder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }

    /**
     * 我的问题适配器
     */
    class MyQuestionAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return questionInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            // As in MyAnswerAdapter, getItem and getItemId return placeholders, and the handlers
            // read questionInfoList directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = View.inflate(getContext(), R.layout.item_myquestion_qusetion,null);
            }
            // Only the question content is bound; the row layout has no other field set here.
            ViewHolder holder = ViewHolder.getHolder(convertView);
            holder.tv_myquestion_content.setText(questionInfoList.get(position).getContent());
            return convertView;
        }
    }

    /**
     * 记录布局控件
     */
   static class ViewHolder{

        TextView tv_myquestion_content;


        ViewHolder(View view){
            tv_myquestion_content = (TextView) view.findViewById(R.id.tv_myquestion_content);
        }

        /**
         * Same tag cache as ViewAnswerHolder.getHolder, for the single content view.
         */
        static ViewHolder getHolder(View view){
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null){
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }
}
