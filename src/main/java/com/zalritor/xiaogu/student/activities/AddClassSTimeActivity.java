/*
 * Lists the class times offered by one teacher for one course, both ids taken from the launching
 * intent. On start it posts those ids. When the reply has code "200", each returned
 * ChioceClassInfo becomes one Part_addclass_time view in ll_addtime_choice, and each part receives
 * this activity's intent. An empty result shows a full-screen centred message, and a null result
 * shows the busy toast.
 */
package com.zalritor.xiaogu.student.activities;

import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.ChioceClassInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.part.Part_addclass_time;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;

import java.util.List;

import org.json.JSONException;

public class AddClassSTimeActivity extends BaseActivity {
    @ViewInject(R.id.iv_addclass_back)
    private ImageView iv_addclass_back;

    @ViewInject(R.id.ll_addtime_choice)
    private LinearLayout ll_addtime_choice;
    /**
     * Kept in a field so setData can hand the launching intent to each Part_addclass_time.
     */
    private Intent intent;

    @Override
    public int getLayoutId() {
        return R.layout.activity_addclassstime;
    }

    @Override
    public void init() {

        intent = getIntent();
        // Extra keys match the ones AddClassSActivity puts before starting this screen.
        String teacherId = intent.getStringExtra("teacherId");
        String bookId = intent.getStringExtra("bookId");

        // 返回键
        iv_addclass_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 根据老师id和课程id请求所有班级的上课时间数据
        getTeacherTime(teacherId, bookId);
    }

    private void getTeacherTime(String teacherId, String bookId) {
        // 联网获取时间列表
        String url = "https://api.school.example/index.php/classes/get_times";
        String api_token = TokenUtils.getToken("classesget_times");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("teacherId", teacherId);
        params.put("bookId", bookId);

        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    // A reply whose code is not "200" adds nothing to the screen.
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        List<ChioceClassInfo> timeList = GsonUtils.toList(data,
                                ChioceClassInfo.class);

                        // 添加数据
                        setData(timeList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("服务器忙，请稍后再试");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });

    }

    /**
     * Three cases: null shows a toast and returns, empty shows a message sized to the display and
     * centred, and otherwise one part is added per item in the order the server returned them.
     */
    private void setData(List<ChioceClassInfo> timeList) {
        if (timeList == null) {
            ToastUtil.showToast("服务器忙，请稍后再试");
            return;
        } else if (timeList.size() == 0) {
            TextView textview = new TextView(AddClassSTimeActivity.this);
            textview.setText("该老师暂无没有设置时间");
            WindowManager manager=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay=manager.getDefaultDisplay();
            textview.setWidth(defaultDisplay.getWidth());
            textview.setHeight(defaultDisplay.getHeight());
            textview.setGravity(Gravity.CENTER);
            ll_addtime_choice.addView(textview);
        } else {

            for (int i = 0; i < timeList.size(); i++) {
                // Each item gets its own part and view, filled from its ChioceClassInfo before the
                // view is added to the container.
                Part_addclass_time part_addclass_time = new Part_addclass_time(intent, this);
                View view = part_addclass_time.getView();
                part_addclass_time.setData(timeList.get(i));
                ll_addtime_choice.addView(view);
            }
        }
    }

}
