/*
 * Shows one question with its answers and lets the user post a new answer. init reads the question
 * id from the starting intent, puts a header row into a vertical container and requests the
 * question detail. Each detail response fills the header, refills innerEntityList and appends a
 * fresh ListView backed by MyAdapter after the header. The answer button opens a bottom dialog.
 * Its send button posts the text and, on success, closes the dialog and reloads the detail through
 * the same request.
 */
package com.zalritor.xiaogu.common.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.QusetionDetialInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.TimeUtils;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.Utility;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.common.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 问题详情
 */


public class QuestionDetialActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The back arrow; it and the device back key both return result code 20 with the starting
     * intent.
     */
    @ViewInject(R.id.iv_question_back)
    private ImageView iv_question_back;
    /**
     * Answer button. init picks its icon by role, and tapping it opens the answer dialog.
     */
    @ViewInject(R.id.et_detial_comment)
    private ImageView et_detial_comment;
    /**
     * Vertical container. The question header is always child 0. The answer ListView that follows
     * it is rebuilt on every detail response.
     */
    @ViewInject(R.id.ll_question_show)
    private LinearLayout ll_question_show;
    /**
     * Shown when there are no answers to list, and after a parse error or network failure.
     */
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;


    /**
     * Header views, found once in initHeadView and filled from each 200 detail response.
     */
    private TextView tv_questionitem_content;
    private TextView tv_questionitem_time;
    private TextView tv_questionitem_classname;
    private TextView tv_questionitem_num;
    private CircleImageView civ_questionitem_img;
    /**
     * Question id from the starting intent's "questionId" extra. It is sent with both the detail
     * and answer requests, and an empty value keeps the send button from calling sendAnswer.
     */
    private String questionId;
    /**
     * Answers backing MyAdapter. The list is created once in init and refilled in place, so each
     * new adapter reads this same list.
     */
    private List<QusetionDetialInfo.InnerEntity> innerEntityList;
    /**
     * The answer dialog, reassigned on each open so the cancel, send and success handlers dismiss
     * the most recent one.
     */
    private Dialog commentDialog;
    private boolean isFirst = true;
    /**
     * The intent that started this activity, handed back as the result data.
     */
    private Intent proIntent;

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_detial;
    }

    @Override
    public void init() {
        proIntent = getIntent();
        questionId = proIntent.getStringExtra("questionId");



        iv_question_back.setOnClickListener(this);
        // The answer icon differs for teachers and other users.
        if (MyApplication.getInstance().isTeacher()){
            et_detial_comment.setImageResource(R.mipmap.icon_answer_t);
        }else {
            et_detial_comment.setImageResource(R.mipmap.icon_answer);
        }
        et_detial_comment.setOnClickListener(this);
        innerEntityList = new ArrayList<>();
        // The header must be added before the request starts, because the callback writes into its
        // views and the rebuild keeps child 0.
        View headView = View.inflate(this, R.layout.item_myquestion, null);
        initHeadView(headView);
        ll_question_show.addView(headView);
        getQuestionDetialData();

    }

    private void initHeadView(View headView) {
        tv_questionitem_content = (TextView) headView.findViewById(R.id.tv_questionitem_content);
        tv_questionitem_num = (TextView) headView.findViewById(R.id.tv_questionitem_num);
        tv_questionitem_classname = (TextView) headView.findViewById(R.id.tv_questionitem_classname);
        tv_questionitem_time = (TextView) headView.findViewById(R.id.tv_questionitem_time);
        civ_questionitem_img = (CircleImageView) headView.findViewById(R.id.civ_questionitem_img);
        // The count view of the shared item layout is hidden on this screen.
        tv_questionitem_num.setVisibility(View.GONE);


    }

    private void getQuestionDetialData() {
        String url = "https://app-api.example/index.php/question/detail";
        // Each endpoint uses its own key to get a token; sendAnswer uses
        // "questionanswer_question".
        String api_token = TokenUtils.getToken("questiondetail");
        // The loading dialog comes from BaseActivity. The null and showing checks let a reload
        // after an answer reuse it without showing it twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("questionId", questionId);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    String code = GsonUtils.getStr(result, "code");
                    // Only code "200" updates the header and answers. Any other code leaves them
                    // as they were but still reaches the empty-text check and the list rebuild.
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        QusetionDetialInfo qusetionDetialInfo = GsonUtils.toBean(data, QusetionDetialInfo.class);
                        tv_questionitem_content.setText(qusetionDetialInfo.getTitle());
                        tv_questionitem_classname.setText(qusetionDetialInfo.getTeacherName());
                        tv_questionitem_time.setText(TimeUtils.friendly_time(qusetionDetialInfo.getTime()));
                        ImageLoader.getInstance().displayImage(qusetionDetialInfo.getTheadImgUrl(), civ_questionitem_img, ImageLoaderOptions.list_options);
                        // A missing or empty inner list keeps the answers loaded earlier, so a
                        // reload only replaces the list with a non-empty one.
                        if (null != qusetionDetialInfo.getInner()&&qusetionDetialInfo.getInner().size()>0){
                            innerEntityList.clear();
                            innerEntityList.addAll(qusetionDetialInfo.getInner());
                        }
                    }
                    // Example: with 3 answers the empty text is hidden; with 0 it is shown.
                    if (innerEntityList.size()>0){
                        tv_empty.setVisibility(View.GONE);
                    }else {
                        tv_empty.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tv_empty.setVisibility(View.VISIBLE);

                } finally {
                    // Runs after both a parsed response and a JSONException, so every onSuccess
                    // replaces the ListView, including non-200 codes: every child after the
                    // header at index 0 is removed before the new one is added.
                    ll_question_show.removeViews(1,ll_question_show.getChildCount()-1);
                    ListView listView = new ListView(getBaseContext());
                    listView.setAdapter(new MyAdapter());
                    ll_question_show.addView(listView);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {

                // A network failure shows the empty text but leaves the current ListView and
                // answers as they are.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                tv_empty.setVisibility(View.VISIBLE);

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_question_back:

                setResult(20,proIntent);
                finish();
                break;
            case R.id.et_detial_comment:
                showAswerChoiceDialig();
                break;
        }
    }

    private void showAswerChoiceDialig() {
        // Each tap builds a new dialog from layout_discuss with the dialog style.
        commentDialog = new Dialog(QuestionDetialActivity.this,R.style.dialog);
        View selectView = View.inflate(QuestionDetialActivity.this, R.layout.layout_discuss, null);
        commentDialog.setContentView(selectView);
        initCommonView(selectView);   //初始化里面控件，添加监听。
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); //获取屏幕宽、高用
        Window dialogWindow = commentDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); //获取对话框当前的参数值
        // Bottom-left gravity, x and y at 0 and a width equal to the screen width make the dialog
        // a full-width sheet along the bottom edge.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);  //可以设置显示的位置
        dialogWindow.setWindowAnimations(R.style.countrystyle); // 添加动画
        lp.width = d.getWidth(); //设置宽度  可以自由调整
        lp.y=0;
        lp.x=0;

        dialogWindow.setAttributes(lp);
        commentDialog.setCanceledOnTouchOutside(true);
        // The activity window is set to 0.5 while the dialog is up. Each way the dialog closes
        // here sets it back to 1.0: an outside touch or back press through onCancel, the cancel
        // button, and a successful send. The last two need their own reset because dismiss does
        // not fire onCancel.
        Utility.setWindowBackground(QuestionDetialActivity.this, 0.5f);
        commentDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Utility.setWindowBackground(QuestionDetialActivity.this, 1.0f);
            }
        });
        commentDialog.show();// 显示对话框

    }

    private void initCommonView( View selectView) {
        final TextView tv_disscuss_cancle = (TextView) selectView.findViewById(R.id.tv_disscuss_cancle);//取消发表评论
        final TextView tv_disscuss_send = (TextView) selectView.findViewById(R.id.tv_disscuss_send);//发表评论
         final EditText ed_disscuss_centent = (EditText) selectView.findViewById(R.id.ed_disscuss_centent);//发表评论的内容
        // The handler receives message 999 after 400 ms and toggles the soft keyboard, which gives
        // the dialog time to appear first.
        handler.sendEmptyMessageDelayed(999, 400);//延迟发送

        //发表评论出现
        ed_disscuss_centent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the field holds text, and it is tinted
                // with the teacher colour or the other role's colour. Clearing the field disables
                // it but keeps the colour.
                if (s.length() > 0){
                    if (MyApplication.getInstance().isTeacher()){
                        tv_disscuss_send.setTextColor(Color.rgb(91, 147, 221));
                    }else {
                        tv_disscuss_send.setTextColor(Color.rgb(104,191,74));
                    }
                    tv_disscuss_send.setEnabled(true);
                }else{
                    tv_disscuss_send.setEnabled(false);
                }
            }
        });

        tv_disscuss_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentDialog.dismiss();
                Utility.setWindowBackground(QuestionDetialActivity.this, 1.0f);
            }
        });
        tv_disscuss_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so whitespace-only text counts as empty and shows the toast
                // even though the button was enabled.
                String comtent = ed_disscuss_centent.getText().toString().trim();
                if (TextUtils.isEmpty(comtent)){
                    ToastUtil.showToast("你还没有写任何评论");
                }else {
                    // Without a question id the tap does nothing.
                    if (!TextUtils.isEmpty(questionId)) {
                        sendAnswer(comtent);
                    }
                }

            }
        });


    }

    /**
     * Posts the answer with the stored user id. On a non-200 code, a parse error or a network
     * failure, the dialog stays open with its text and the same busy toast is shown.
     */
    private void sendAnswer(String comtent) {
        String url = "https://app-api.example/index.php/question/answer_question";
        String api_token = TokenUtils.getToken("questionanswer_question");
        RequestParams params = new RequestParams();
        params.put("api_token",api_token);
        params.put("userId",SPreference.getId(this));
        params.put("questionId",questionId);
        params.put("content",comtent);

        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)){
                        ToastUtil.showToast("回答成功");
                        commentDialog.dismiss();
                        // The reload replaces the ListView through the finally block in
                        // getQuestionDetialData.
                        getQuestionDetialData();    //重新加载问题详情
                        Utility.setWindowBackground(QuestionDetialActivity.this, 1.0f);
                    }else{
                        ToastUtil.showToast("服务器忙，请稍后再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("服务器忙，请稍后再试");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast("服务器忙，请稍后再试");
            }
        });
    }

    /**
     * Per-row view cache for item_commentlist rows.
     */
    static class ViewHolder {

        CircleImageView civ_commentlist_icon;
        TextView tv_commentlist_name;
        TextView tv_commentlist_time;
        TextView tv_commentlist_content;


        ViewHolder(View view) {
            civ_commentlist_icon = (CircleImageView) view.findViewById(R.id.civ_commentlist_icon);
            tv_commentlist_name = (TextView) view.findViewById(R.id.tv_commentlist_name);
            tv_commentlist_time = (TextView) view.findViewById(R.id.tv_commentlist_time);
            tv_commentlist_content = (TextView) view.findViewById(R.id.tv_commentlist_content);

        }

        /**
         * Returns the holder stored in the view's tag. On the first call it creates one and tags
         * the view, so later reuses of that row skip the findViewById lookups.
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

    /**
     * Adapter over innerEntityList. It holds no copy, so getCount and getView always read the
     * current contents of that list.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return innerEntityList.size();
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
            // A recycled row is reused; only a null convertView inflates a new one.
            if (convertView == null) {
                convertView = View.inflate(getBaseContext(), R.layout.item_commentlist, null);
            }
            ViewHolder holder = ViewHolder.getHolder(convertView);
            //设置圆形头像
            ImageLoader.getInstance().displayImage(innerEntityList.get(position).getHeadImgUrl(), holder.civ_commentlist_icon, ImageLoaderOptions.list_options);
            //设置名字
            holder.tv_commentlist_name.setText(innerEntityList.get(position).getName());
            //设置内容
            holder.tv_commentlist_content.setText(innerEntityList.get(position).getContent());
            //设置时间
            holder.tv_commentlist_time.setText(TimeUtils.friendly_time(innerEntityList.get(position).getPublishTime()));
            return convertView;
        }
    }
    /**
     * Main-thread handler; its only message, 999, is posted from initCommonView.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 999:
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 得到InputMethodManager的实例
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回事件按钮
        // Only a back key press on ACTION_DOWN is taken over. Returning true consumes it, so the
        // default back handling does not also run. Every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction()== KeyEvent.ACTION_DOWN) { // 判断按键是否是返回键.getAction()返回用户动作模式
            setResult(20,proIntent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event); // super父类中定义了处理方法

    }
}
