/*
 * Builds one list item for a class entry and switches its layout between the teacher and student
 * app builds. setData stores the DataEntity in mData and fills the text views, and every click
 * handler later reads mData, so setData must run before the item can be clicked. In the student
 * build, tapping check-in posts a sign-in request and locks the button for 30 seconds. The delete
 * dialog confirms a give-up request; on success its response replaces the owning fragment's
 * classList in place and the fragment is told to redraw.
 */
package com.zalritor.xiaogu.common.part;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.bean.ClassInfo;
import com.zalritor.xiaogu.common.bean.ClassInfo.DataEntity;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.Utility;
import com.zalritor.xiaogu.student.fragment.FragmentS;
import com.zalritor.xiaogu.teacher.activities.ClassDetialActivity;
import com.zalritor.xiaogu.teacher.activities.StudyTimeForTActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 课程
 */
public class Part_fragmentS_class extends BasePart<DataEntity> implements OnClickListener {
    /**
     * Inflated once in the constructor and returned unchanged by getView; all widgets are looked
     * up inside it.
     */
    private View view;
    private TextView tv_fragment2_classname, tv_fragment2_teachername, tv_fragment2_address, tv_fragment2_studytime,
            tv_fragment2_checkin, tv_fragment2_classnum, tv_fragment2_studentnum;
    /**
     * Public, but initView hides it in both builds; its click is the only path to the delete
     * dialog.
     */
    public ImageView iv_fragment2_cancle;
    private ImageView iv_fragment2_teacher;
    private LinearLayout ll_fragment2_teacher;
    private Activity activity;
    private RelativeLayout ll_itemfragment2_all;
    /**
     * Entity last passed to setData; the item click, check-in and give-up handlers all read its
     * classId or pass it on.
     */
    private DataEntity mData;
    /**
     * Owning fragment; after a successful give-up its classList is rewritten and setUI is called
     * on it.
     */
    private FragmentS mFragment;
    private int times = 0;

    public Part_fragmentS_class(FragmentS mFragment, Activity activity) {
        this.activity = activity;
        this.mFragment = mFragment;
        // Inflated with a null parent, so the caller attaches the view where it needs it.
        view = View.inflate(activity, R.layout.item_fragment2, null);
        initView();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        tv_fragment2_classname = (TextView) view.findViewById(R.id.tv_fragment2_classname);
        tv_fragment2_teachername = (TextView) view.findViewById(R.id.tv_fragment2_teachername);
        tv_fragment2_address = (TextView) view.findViewById(R.id.tv_fragment2_address);
        tv_fragment2_studytime = (TextView) view.findViewById(R.id.tv_fragment2_studytime);
        tv_fragment2_checkin = (TextView) view.findViewById(R.id.tv_fragment2_checkin);
        iv_fragment2_cancle = (ImageView) view.findViewById(R.id.iv_fragment2_cancle);
        tv_fragment2_classnum = (TextView) view.findViewById(R.id.tv_fragment2_classnum);
        tv_fragment2_studentnum = (TextView) view.findViewById(R.id.tv_fragment2_studentnum);
        ll_fragment2_teacher = (LinearLayout) view.findViewById(R.id.ll_fragment2_teacher);
        iv_fragment2_teacher = (ImageView) view.findViewById(R.id.iv_fragment2_teacher);
        ll_itemfragment2_all = (RelativeLayout) view.findViewById(R.id.ll_itemfragment2_all);
        /**
         * 按教师版/学生版切换显示布局
         */
        if (MyApplication.getInstance().PACKAGE_APP == MyApplication.APP_TEACHER) {
            tv_fragment2_classnum.setVisibility(View.VISIBLE);
            tv_fragment2_studentnum.setVisibility(View.VISIBLE);
            ll_fragment2_teacher.setVisibility(View.VISIBLE);
            iv_fragment2_teacher.setVisibility(View.VISIBLE);
            tv_fragment2_checkin.setVisibility(View.GONE);
            iv_fragment2_cancle.setVisibility(View.GONE);
            ll_itemfragment2_all.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole entity goes under the "data" key, which requires DataEntity to be
                    // Serializable or Parcelable for putExtra to accept it.
                    Intent intent = new Intent(activity, ClassDetialActivity.class);
                    intent.putExtra("data", mData);
                    activity.startActivity(intent);
                }
            });
        } else {
            tv_fragment2_studentnum.setVisibility(View.GONE);
            tv_fragment2_checkin.setVisibility(View.VISIBLE);
            iv_fragment2_cancle.setVisibility(View.GONE);
            ll_itemfragment2_all.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the current user's id from preferences as studentId, plus the class id
                    // of this item.
                    Intent intent = new Intent(activity, StudyTimeForTActivity.class);
                    intent.putExtra("studentId", SPreference.getId(activity.getBaseContext()));
                    intent.putExtra("classId", mData.getClassId());
                    activity.startActivity(intent);
                }
            });
        }

        /**
         * 签到点击事件
         */
        tv_fragment2_checkin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 点击后暂时禁用签到按钮，30秒后恢复
                 */
                tv_fragment2_checkin.setEnabled(false);
                // The Timer fires on its own background thread, so enabling the button is posted
                // back with runOnUiThread, because views may only be changed on the main thread;
                // timer.cancel ends that thread after the single run.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_fragment2_checkin.setEnabled(true);
                            }
                        });
                    }
                }, 30000L);
                // The request goes out right after the button is disabled, and the button comes
                // back after 30000 ms whatever the response is, so a slow reply does not keep it
                // locked.
                checkin(mData.getClassId());
            }
        });
        iv_fragment2_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSrueDialog();

            }
        });

    }


    /**
     * 签到请求
     *
     * @param classId 班级id
     */
    private void checkin(String classId) {
        String url = "https://api.example/index.php/sign/studentToSign";
        // The token key is the URL path "sign/studentToSign" with the slash removed; cancleClass
        // builds its key the same way.
        String api_token = TokenUtils.getToken("signstudentToSign");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("classId", classId);
        params.put("uid", SPreference.getId(activity));
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    // The code field is read as a string and compared to literals: 200 means
                    // signed in, -450 already signed in, -400 signing has ended, -300 the teacher
                    // has not opened signing, and any other value shows the generic failure toast.
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        ToastUtil.showToast("签到成功");
                    } else if ("-450".equals(code)) {
                        ToastUtil.showToast("已经签到请勿重复签到");
                    } else if ("-400".equals(code)) {
                        ToastUtil.showToast("签到已经结束");
                    } else if ("-300".equals(code)) {
                        ToastUtil.showToast("老师尚未发布签到");
                    } else {
                        ToastUtil.showToast("签到失败，请稍后再试");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("签到失败，请稍后再试");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Network or HTTP failure shows the same message, so the user cannot tell it apart
                // from a server refusal.
                ToastUtil.showToast("签到失败，请稍后再试");

            }
        });
    }

    /**
     * 删除课程
     */
    private Dialog cancleDialog;

    /**
     * 删除弹出框
     */
    public void showSrueDialog() {
        // A new dialog is built on every call, with the pop_out_user layout reused for the delete
        // prompt.
        cancleDialog = new Dialog(activity, R.style.dialog);
        View view = View.inflate(activity, R.layout.pop_out_user, null);
        cancleDialog.setContentView(view);
        initDialogVeiw(view);
        cancleDialog.setCanceledOnTouchOutside(true);
        // Dims the activity window to 0.5 while the dialog is open. Each way of closing it puts 1f
        // back: touching outside or pressing back goes through onCancel, and the two buttons
        // restore it themselves, because dismiss() does not call the cancel listener.
        Utility.setWindowBackground(activity, 0.5f);
        cancleDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Utility.setWindowBackground(activity, 1f);
            }
        });
        cancleDialog.show();
    }

    protected void initDialogVeiw(View iview) {
        TextView tv_title, tv_desc;
        tv_title = (TextView) iview.findViewById(R.id.tv_title);
        tv_title.setText("删除课程");
        tv_desc = (TextView) iview.findViewById(R.id.tv_desc);
        tv_desc.setText("确定要删除该课程吗?");
        final TextView tv_pop_sure, tv_pop_cancle;
        tv_pop_sure = (TextView) iview.findViewById(R.id.tv_pop_sure);
        tv_pop_cancle = (TextView) iview.findViewById(R.id.tv_pop_cancle);
        tv_pop_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The request runs asynchronously; the dialog closes at once without waiting for
                // the server's reply.
                cancleClass();
                cancleDialog.dismiss();
                Utility.setWindowBackground(activity, 1f);
                cancleDialog = null;
            }
        });
        tv_pop_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                cancleDialog.dismiss();
                Utility.setWindowBackground(activity, 1f);
                cancleDialog = null;
            }
        });
    }

    /**
     * 取消课程
     */
    private void cancleClass() {
        String url = "https://api.example/index.php/classes/giveup";
        // Token key is the path "classes/giveup" with the slash removed.
        String api_token = TokenUtils.getToken("classesgiveup");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("studentId", SPreference.getId(activity));
        params.put("classId", mData.getClassId());
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        String datastr = GsonUtils.getStr(result, "data");
                        // Sets the global isLoad flag before the body is parsed into a list.
                        MyApplication.isLoad = true;
                        // The whole response is parsed as ClassInfo. Clearing the list and then
                        // calling addAll keeps the fragment's list object the same while swapping
                        // its contents. If data is null the old list stays, and setUI still
                        // redraws it unchanged.
                        ClassInfo info = GsonUtils.toBean(result, ClassInfo.class);
                        if (info.getData() != null) {
                            mFragment.classList.clear();
                            mFragment.classList.addAll(info.getData());
                        }
                        mFragment.setUI(mFragment.classList);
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
    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setData(DataEntity info) {
        // Stored first so that the click handlers see this entity even if a later setText call
        // throws.
        mData = info;
        tv_fragment2_classname.setText(info.getBookTitle());
        tv_fragment2_teachername.setText(info.getName());
        tv_fragment2_address.setText(info.getAddress());
        // Wrapped in parentheses, for example a count of 12 shows as "(12)".
        tv_fragment2_studentnum.setText("(" + info.getStudentnum() + ")");
        tv_fragment2_classnum.setText(info.getClassnum());
        //时间数据拼接
        List<String> timeList = info.getTime();
        // Each slot gets two trailing spaces, so ["Mon 8:00", "Wed 10:00"] becomes "Mon 8:00  Wed
        // 10:00  ". A null or empty list gives "", which clears the field.
        StringBuilder builder = new StringBuilder();
        if (timeList != null && timeList.size() != 0) {
            for (int i = 0; i < timeList.size(); i++) {
                builder.append(timeList.get(i) + "  ");
            }
        }
        tv_fragment2_studytime.setText(builder.toString());
    }

}
