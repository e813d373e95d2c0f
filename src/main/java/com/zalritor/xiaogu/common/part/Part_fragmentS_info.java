/*
 * Builds the student profile header. The constructor inflates the layout and routes six clickable
 * entries to this class as listener; onClick maps the clicked view's id to a target activity and
 * starts it. setData ignores its argument: it sets the new-message and new-question badges from
 * app-wide flags and fills the name, school, degree and number from stored preferences. onClick
 * hides a badge only on screen, so the next setData call can show it again.
 */
package com.zalritor.xiaogu.common.part;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.activities.MyDownLoadActivity;
import com.zalritor.xiaogu.common.activities.MyInfoActivity;
import com.zalritor.xiaogu.common.activities.MyQuestionActivity;
import com.zalritor.xiaogu.common.activities.SettingActivity;
import com.zalritor.xiaogu.common.bean.ClassInfo;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.views.CircleImageView;
import com.zalritor.xiaogu.student.activities.MyCollectActivity;
import com.zalritor.xiaogu.student.activities.MyCourseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Part_fragmentS_info extends BasePart<ClassInfo> implements OnClickListener {
    /**
     * Public and found in initView, but setData here does not fill them.
     */
    public TextView tv_headself_learntime, tv_head_currentlearn;
    private TextView tv_headself_name, tv_headself_school, tv_headself_college, tv_headself_major,
            tv_headself_bachler, tv_headself_number;
    private CircleImageView civ_headself_icom;
    private ImageView iv_head_setting;
    private Activity activity;
    private View view;
    /**
     * Public badge icons: setData shows or hides them from MyApplication flags, and opening the
     * matching page hides them again.
     */
    public ImageView iv_shownewmessage, iv_shownewquestion;
    private RelativeLayout rl_head_myinfo, rl_head_myclass, rl_head_mycollect, rl_head_mydownload, rl_head_myquestion;

    public Part_fragmentS_info(Activity activity) {
        this.activity = activity;
        view = View.inflate(activity, R.layout.head_self_student, null);
        initView();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        iv_head_setting = (ImageView) view.findViewById(R.id.iv_head_setting);
        civ_headself_icom = (CircleImageView) view.findViewById(R.id.civ_headself_icom);
        tv_headself_name = (TextView) view.findViewById(R.id.tv_headself_name);
        tv_headself_school = (TextView) view.findViewById(R.id.tv_headself_school);
        tv_headself_college = (TextView) view.findViewById(R.id.tv_headself_college);
        tv_headself_major = (TextView) view.findViewById(R.id.tv_headself_major);
        tv_headself_bachler = (TextView) view.findViewById(R.id.tv_headself_bachler);
        tv_headself_number = (TextView) view.findViewById(R.id.tv_headself_number);
        tv_headself_learntime = (TextView) view.findViewById(R.id.tv_headself_learntime);
        tv_head_currentlearn = (TextView) view.findViewById(R.id.tv_head_currentlearn);
        rl_head_myinfo = (RelativeLayout) view.findViewById(R.id.rl_head_myinfo);
        rl_head_myclass = (RelativeLayout) view.findViewById(R.id.rl_head_myclass);
        rl_head_mycollect = (RelativeLayout) view.findViewById(R.id.rl_head_mycollect);
        rl_head_mydownload = (RelativeLayout) view.findViewById(R.id.rl_head_mydownload);
        rl_head_myquestion = (RelativeLayout) view.findViewById(R.id.rl_head_myquestion);
        iv_shownewmessage = (ImageView) view.findViewById(R.id.iv_shownewmessage);
        iv_shownewquestion = (ImageView) view.findViewById(R.id.iv_shownewquestion);
        // All six entries share this listener; onClick tells them apart by view id.
        iv_head_setting.setOnClickListener(this);
        rl_head_myinfo.setOnClickListener(this);
        rl_head_myclass.setOnClickListener(this);
        rl_head_mycollect.setOnClickListener(this);
        rl_head_mydownload.setOnClickListener(this);
        rl_head_myquestion.setOnClickListener(this);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void onClick(View v) {
        // One Intent is created, and the switch only picks its target class before the single
        // startActivity call below.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_head_myinfo://我的信息
                intent.setClass(activity, MyInfoActivity.class);
                // Only the badge view is hidden; the app-wide havenewmessage flag is left as it
                // was.
                iv_shownewmessage.setVisibility(View.GONE);
                break;
            case R.id.iv_head_setting://设置
                intent.setClass(activity, SettingActivity.class);
                break;
            case R.id.rl_head_myclass://我的课程
                intent.setClass(activity, MyCourseActivity.class);
                break;
            case R.id.rl_head_mycollect://我的收藏
                intent.setClass(activity, MyCollectActivity.class);
                break;
            case R.id.rl_head_mydownload://离线下载
                intent.setClass(activity, MyDownLoadActivity.class);
                break;
            case R.id.rl_head_myquestion://我的问题
                intent.setClass(activity, MyQuestionActivity.class);
                // Same as the message badge: havenewquestion is not changed here.
                iv_shownewquestion.setVisibility(View.GONE);
                break;
            default:
                break;

        }
        activity.startActivity(intent);
    }

    @Override
    public void setData(ClassInfo info) {
        if (MyApplication.getInstance().havenewmessage) {
            iv_shownewmessage.setVisibility(View.VISIBLE);
        } else {
            iv_shownewmessage.setVisibility(View.GONE);
        }
        if (MyApplication.getInstance().havenewquestion) {
            iv_shownewquestion.setVisibility(View.VISIBLE);
        } else {
            iv_shownewquestion.setVisibility(View.GONE);
        }
        String headImgUrl = SPreference.getPreference(activity, "headImgUrl");
        String degree = SPreference.getPreference(activity, "degree");
        String name = SPreference.getPreference(activity, "name");
        String university = SPreference.getPreference(activity, "university");
        String institute = SPreference.getPreference(activity, "institute");
        String professional = SPreference.getPreference(activity, "professional");
        String userNo = SPreference.getPreference(activity, "userNo");
        // Loads the avatar asynchronously into the circular view, using the shared list display
        // options.
        ImageLoader.getInstance().displayImage(headImgUrl, civ_headself_icom,
                ImageLoaderOptions.list_options);
        // A null or empty preference skips the update, so the view keeps its layout default or the
        // value it showed before.
        if (!TextUtils.isEmpty(name)) {
            tv_headself_name.setText(name);
        }
        if (!TextUtils.isEmpty(university)) {
            tv_headself_school.setText(university);
        }
        if (!TextUtils.isEmpty(institute)) {
            tv_headself_college.setText(institute);
        }
        if (!TextUtils.isEmpty(professional)) {
            tv_headself_major.setText(professional);
        }
        if (!TextUtils.isEmpty(degree)) {
            tv_headself_bachler.setText(degree);
        }
        if (!TextUtils.isEmpty(userNo)) {
            // Prefixed with a label, for example userNo "12345" shows as "学位号 12345".
            tv_headself_number.setText("学位号 " + userNo);
        }
    }


}
