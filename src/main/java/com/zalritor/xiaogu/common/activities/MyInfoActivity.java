/*
 * Shows a message center with four rows (system messages, activity broadcasts, notices and
 * previews), each showing its first item's text and friendly time. init creates the four lists and
 * starts three POST requests. Their callbacks fill the lists and write element 0 into the matching
 * TextViews. Window messages are split by type into two lists, and notices are kept only when
 * their type is 1. Tapping a row copies that row's whole list into a Bundle and opens a detail
 * screen. If the list is still empty, because the request failed, returned a non-200 code or has
 * not answered yet, the tap shows a toast instead.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.MyMessage;
import com.zalritor.xiaogu.common.bean.MyNotice;
import com.zalritor.xiaogu.common.bean.PreviewSimpleBean;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.TimeUtils;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 消息中心
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_addinfo_back)
    private ImageView iv_addinfo_back;
    @ViewInject(R.id.rl_message_mynotice)
    private RelativeLayout rl_message_mynotice;
    @ViewInject(R.id.rl_message_system)
    private RelativeLayout rl_message_system;
    @ViewInject(R.id.rl_message_mypreview)
    private RelativeLayout rl_message_mypreview;
    @ViewInject(R.id.rl_message_action)
    private RelativeLayout rl_message_action;
    @ViewInject(R.id.tv_message_content)
    private TextView tv_message_content;
    @ViewInject(R.id.tv_message_content2)
    private TextView tv_message_content2;
    @ViewInject(R.id.tv_mesage_systemtime)
    private TextView tv_mesage_systemtime;
    @ViewInject(R.id.tv_message_actiontime)
    private TextView tv_message_actiontime;
    @ViewInject(R.id.tv_message_content3)
    private TextView tv_message_content3;
    @ViewInject(R.id.tv_message_mynoticetime)
    private TextView tv_message_mynoticetime;
    @ViewInject(R.id.tv_message_content4)
    private TextView tv_message_content4;
    @ViewInject(R.id.tv_message_mypreviewtime)
    private TextView tv_message_mypreviewtime;
    /**
     * Filled only by the network callbacks and read by onClick, so each list starts empty and
     * stays empty whenever its request fails.
     */
    private List<MyNotice> myNotice;
    /**
     * Both this list and articalMessage are filled from the single windowMessage response, split
     * by each message's type string.
     */
    private List<MyMessage> systemMessage;
    private List<MyMessage> articalMessage;
    private List<PreviewSimpleBean> previewList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_messagecenter;
    }

    @Override
    public void init() {
        // The lists must exist before the requests start, because the callbacks add to them and
        // onClick reads their sizes.
        myNotice = new ArrayList<>();
        systemMessage = new ArrayList<>();
        articalMessage = new ArrayList<>();
        previewList = new ArrayList<>();
        // Each callback touches only its own lists and views, so the order in which the responses
        // arrive does not change the result.
        getWindowMessage();
        getAttificationData();
        getPreviewData();

        // Listeners are registered right after the requests are started; a tap before a response
        // arrives finds an empty list and shows the toast.
        iv_addinfo_back.setOnClickListener(this);
        rl_message_mynotice.setOnClickListener(this);
        rl_message_system.setOnClickListener(this);
        rl_message_action.setOnClickListener(this);
        rl_message_mypreview.setOnClickListener(this);
    }

    /**
     * Fetches the user's previews with the role-dependent userType, replaces previewList with the
     * response, and shows element 0's title and friendly publish time.
     */
    private void getPreviewData() {
        String url = "https://api.example/index.php/preview/mypreview";
        String api_token = TokenUtils.getToken("previewmypreview");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("userId", SPreference.getId(this));
        if (MyApplication.getInstance().isTeacher()) {
            params.put("userType", "2");
        } else {
            params.put("userType", "1");
        }


        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    System.out.println(result);
                    // Cleared before the code check, so a non-200 reply leaves the list empty and
                    // a later tap shows the no-preview toast, while the views keep their earlier
                    // text.
                    previewList.clear();
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        List<PreviewSimpleBean> lists = GsonUtils.toList(data, PreviewSimpleBean.class);
                        // toList may give null or an empty list; either leaves previewList empty
                        // and the two views untouched.
                        if (lists != null && lists.size() > 0) {
                            previewList.addAll(lists);
                        }
                        // Only element 0 is displayed, in whatever order the server sent the list.
                        if (previewList.size() > 0) {
                            tv_message_content4.setText(previewList.get(0).getPreviewTitle());
                            String previewtime = TimeUtils.friendly_time(previewList.get(0)
                                    .getPublishTime());
                            tv_message_mypreviewtime
                                    .setText(previewtime);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request is ignored; the list and views keep their previous state.
            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
    }

    /**
     * Resets the app-wide new-message flag as soon as the screen starts loading, whether or not
     * the request later succeeds. It then fetches window messages and routes each one into
     * articalMessage or systemMessage.
     */
    private void getWindowMessage() {
        MyApplication.getInstance().havenewmessage = false;
        String url = "https://api.example/index.php/message/windowMessage";
        String api_token = TokenUtils.getToken("messagewindowMessage");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("userId", SPreference.getId(this));
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        List<MyMessage> mymessage = GsonUtils.toList
                                (data, MyMessage.class);
                        // Only a non-empty response reaches setTwoData. A message whose type
                        // equals "3" goes to articalMessage and any other to systemMessage, so
                        // types 1, 3 and 2 give two system entries and one activity entry.
                        if (mymessage != null && mymessage.size() > 0) {
                            for (MyMessage message : mymessage) {
                                if ("3".equals(message.getType()))
                                    articalMessage.add(message);
                                else
                                    systemMessage.add(message);
                            }
                            setTwoData();
                        }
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

    /**
     * Writes element 0 of each split list into its row. A list the split left empty keeps its
     * row's default text; for example, when every message has type "3", only the activity row
     * changes.
     */
    private void setTwoData() {
        if (systemMessage.size() > 0) {
            tv_message_content.setText
                    (systemMessage.get(0)
                            .getContent
                                    ());

            String systemtime = TimeUtils.friendly_time(systemMessage
                    .get(0).getTime());
            tv_mesage_systemtime.setText(systemtime);
        }
        if (articalMessage.size() > 0) {
            tv_message_content2.setText
                    (articalMessage.get(0)
                            .getContent());
            String articaltime = TimeUtils.friendly_time(articalMessage
                    .get(0).getTime());
            tv_message_actiontime.setText(articaltime);
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    @Override
    public void onClick(View v) {
        // Each row packs its list into a Bundle and also passes size, so the receiving screen can
        // read the entries back by index. The entries are stored with putSerializable.
        switch (v.getId()) {
            case R.id.iv_addinfo_back:
                finish();
                break;

            case R.id.rl_message_system:
                //系统消息
                int systemenum = systemMessage.size();
                if (systemenum > 0) {
                    Intent intent = new Intent(this, SystemMessageActivity.class);
                    Bundle bundle = new Bundle();
                    // Keys are the index as a string; three messages become "0", "1" and "2" with
                    // size 3.
                    for (int i = 0; i < systemenum; i++) {
                        bundle.putSerializable(i + "", systemMessage.get(i));
                    }
                    intent.putExtra("systemmessage", bundle);
                    intent.putExtra("size", systemenum);
                    startActivity(intent);
                } else
                    ToastUtil.showToast("暂无系统消息");
                break;
            // Same packing as the system row, with the activity list placed under "articalmessage"
            // for AtricalMessageActivity.
            case R.id.rl_message_action:
                int articalmenum = articalMessage.size();
                if (articalmenum > 0) {
                    Intent intent = new Intent(this, AtricalMessageActivity.class);
                    Bundle bundle = new Bundle();
                    for (int i = 0; i < articalmenum; i++) {
                        bundle.putSerializable(i + "", articalMessage.get(i));
                    }
                    intent.putExtra("articalmessage", bundle);
                    intent.putExtra("size", articalmenum);
                    startActivity(intent);
                } else
                    ToastUtil.showToast("暂无活动广播");
                break;
            // Notices use the same scheme under "mynotice". This list holds only the type-1
            // notices kept by getAttificationData.
            case R.id.rl_message_mynotice:
                int noticenum = myNotice.size();
                if (noticenum > 0) {
                    Intent intent = new Intent(this, AttifcationActivity.class);
                    Bundle bundle = new Bundle();
                    for (int i = 0; i < noticenum; i++) {
                        bundle.putSerializable(i + "", myNotice.get(i));
                    }
                    intent.putExtra("mynotice", bundle);
                    intent.putExtra("size", noticenum);
                    startActivity(intent);
                } else
                    ToastUtil.showToast("暂无通知");
                break;
            // Previews are packed the same way under "previewlist"; the list is what the last
            // successful preview response contained.
            case R.id.rl_message_mypreview:
                int previewsize = previewList.size();
                if (previewsize > 0) {
                    Intent previewIntent = new Intent(this, PreviewListActivity.class);
                    Bundle bundle = new Bundle();
                    for (int i = 0; i < previewsize; i++)
                        bundle.putSerializable(i + "", previewList.get(i));

                    previewIntent.putExtra("previewlist", bundle);
                    previewIntent.putExtra("size", previewsize);
                    startActivity(previewIntent);
                } else
                    ToastUtil.showToast("暂无发布预习");
                break;
        }
    }

    /**
     * Loads notices for the user and keeps only those whose type is 1. The first kept notice's
     * text and friendly time go into the notice row.
     */
    private void getAttificationData() {
        String url = "https://api.example/index.php/question/newnotice";
        String api_token = TokenUtils.getToken("questionnewnotice");
        String userId = SPreference.getId(this);
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("userId", userId);

        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    // Cleared before the code check, as in getPreviewData, so a non-200 reply
                    // empties the list and later taps show the no-notice toast.
                    myNotice.clear();
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        List<MyNotice> allNotice = GsonUtils.toList
                                (data, MyNotice.class);

                        if (allNotice != null && allNotice.size() > 0) {
                            // Notices of any other type are dropped, so a non-empty response can
                            // still leave myNotice empty and the row unchanged.
                            for (MyNotice notice : allNotice)
                                if (notice.getType() == 1)
                                    myNotice.add(notice);
                            if (myNotice.size() > 0) {
                                tv_message_content3.setText(myNotice.get
                                        (0).getNotice());

                                String noticeTime = TimeUtils.friendly_time(myNotice
                                        .get(0).getTime());
                                tv_message_mynoticetime.setText(noticeTime);
                            }
                        }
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

}
