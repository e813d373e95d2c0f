/*
 * Shows one student's study summary for a class. It reads classId and studentId from the launching
 * intent and posts them, with studentId sent as userId, together with a token to the signlist
 * endpoint. The response fills five text views. Only a 200 code whose non-empty data parses to
 * exactly one entry updates the views; any other response leaves them as the layout set them. The
 * back icon is the only view given a click listener, and it finishes the screen.
 */
package com.zalritor.xiaogu.teacher.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.StudyInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.teacher.R;

import java.util.List;

import org.json.JSONException;

public class StudyTimeForTActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_studytiemfort_back)
    private ImageView iv_studytiemfort_back;
    @ViewInject(R.id.tv_studytimefort_percentage)
    private TextView tv_studytimefort_percentage;
    @ViewInject(R.id.tv_learnlong_vodios)
    private TextView tv_learnlong_vodios;
    @ViewInject(R.id.tv_learnlong_artial)
    private TextView tv_learnlong_artial;
    @ViewInject(R.id.tv_learnlong_timelong)
    private TextView tv_learnlong_timelong;
    @ViewInject(R.id.tv_studytimefort_classname)
    private TextView tv_studytimefort_classname;

    @Override
    public int getLayoutId() {
        return R.layout.activity_studytimefort;
    }

    /**
     * Both are set from intent extras in init and sent as request parameters.
     */
    String classId;
    String studentId;

    @Override
    public void init() {
        Intent intent = getIntent();
        classId = intent.getStringExtra("classId");
        studentId = intent.getStringExtra("studentId");
        iv_studytiemfort_back.setOnClickListener(this);
        getStudyInfo();
    }


    private void getStudyInfo() {
        String url = "https://api.example/index.php/book/signlist";
        String api_token = TokenUtils.getToken("booksignlist");
        RequestParams params = new RequestParams();
        params.put("classId", classId);
        params.put("userId", studentId);
        params.put("api_token", api_token);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("学生的学习时长" + result);
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        if (!TextUtils.isEmpty(data)) {
                            List<StudyInfo> list = GsonUtils.toList(data, StudyInfo.class);
                            // A null parse result, or a list of zero or several entries, is
                            // ignored.
                            if (list != null && list.size() == 1) {
                                StudyInfo studyInfo = list.get(0);
                                tv_studytimefort_classname.setText(studyInfo.getBookTitle());
                                tv_studytimefort_percentage.setText(studyInfo.getAttendanceRate());
                                // Appending an empty string turns the counts into text for
                                // setText. The rate and total time are shown as returned.
                                tv_learnlong_vodios.setText(studyInfo.getWatchvideoCount() + "");
                                tv_learnlong_artial.setText(studyInfo.getWatchArticleCount() + "");
                                tv_learnlong_timelong.setText(studyInfo.getTotaltime());

                            }


                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error and a transport failure show the same busy-server toast, while
                    // a non-200 code shows nothing.
                    ToastUtil.showToast("服务器忙，请稍后再试");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast("服务器忙，请稍后再试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back icon registers this listener, so any click here leaves the screen.
        finish();
    }

}
