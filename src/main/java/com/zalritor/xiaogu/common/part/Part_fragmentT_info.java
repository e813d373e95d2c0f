/*
 * Builds the teacher profile header the same way as the student version, but shows only a name,
 * school and college. Its six entries lead to collections, downloads, questions, settings,
 * authentication (which opens MyInfoActivity) and recent study. setData ignores its argument and
 * reads the badge flags from the application and the profile text from preferences. Opening the
 * authentication or questions page hides the matching badge in this view only.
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
import com.zalritor.xiaogu.common.activities.RecentActivity;
import com.zalritor.xiaogu.common.activities.SettingActivity;
import com.zalritor.xiaogu.common.bean.ClassInfo;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.views.CircleImageView;
import com.zalritor.xiaogu.student.activities.MyCollectActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Part_fragmentT_info extends BasePart<ClassInfo> implements OnClickListener {
    private CircleImageView civ_headself_icom;
    private TextView tv_headself_name, tv_headself_school, tv_headself_college;
    /**
     * Badges are private here, so only setData and onClick in this class change them.
     */
    private ImageView iv_headself_setting, iv_shownewmessage, iv_shownewquestion;
    private RelativeLayout rl_head_currentwatch, rl_head_mycollect, rl_head_mydownload, rl_head_attifcation, rl_head_myquestion;
    private View selfview;
    private Activity activity;

    public Part_fragmentT_info(Activity activity) {
        this.activity = activity;
        selfview = View.inflate(activity, R.layout.head_self_teacher, null);
        initView();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        iv_headself_setting = (ImageView) selfview.findViewById(R.id.iv_headself_setting);
        civ_headself_icom = (CircleImageView) selfview.findViewById(R.id.civ_headself_icom);

        tv_headself_name = (TextView) selfview.findViewById(R.id.tv_headself_name);
        tv_headself_school = (TextView) selfview.findViewById(R.id.tv_headself_school);
        tv_headself_college = (TextView) selfview.findViewById(R.id.tv_headself_college);
        rl_head_currentwatch = (RelativeLayout) selfview.findViewById(R.id.rl_head_currentwatch);
        rl_head_mycollect = (RelativeLayout) selfview.findViewById(R.id.rl_head_mycollect);
        rl_head_mydownload = (RelativeLayout) selfview.findViewById(R.id.rl_head_mydownload);
        rl_head_attifcation = (RelativeLayout) selfview.findViewById(R.id.rl_head_attifcation);
        rl_head_myquestion = (RelativeLayout) selfview.findViewById(R.id.rl_head_myquestion);
        iv_shownewmessage = (ImageView) selfview.findViewById(R.id.iv_shownewmessage);
        iv_shownewquestion = (ImageView) selfview.findViewById(R.id.iv_shownewquestion);
        // Six views share this listener, and onClick dispatches on their ids.
        iv_headself_setting.setOnClickListener(this);
        rl_head_mycollect.setOnClickListener(this);
        rl_head_mydownload.setOnClickListener(this);
        rl_head_attifcation.setOnClickListener(this);
        rl_head_currentwatch.setOnClickListener(this);
        rl_head_myquestion.setOnClickListener(this);
    }

    @Override
    public View getView() {
        return selfview;
    }

    @Override
    public void onClick(View v) {
        // The target class is set by the switch, and one startActivity call follows it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_head_mycollect://我的收藏
                intent.setClass(activity, MyCollectActivity.class);
                break;
            case R.id.rl_head_mydownload://离线下载
                intent.setClass(activity, MyDownLoadActivity.class);
                break;
            case R.id.rl_head_myquestion://我的问题
                intent.setClass(activity, MyQuestionActivity.class);
                iv_shownewquestion.setVisibility(View.GONE);
                break;
            case R.id.iv_headself_setting://设置
                intent.setClass(activity, SettingActivity.class);
                break;
            case R.id.rl_head_attifcation://用户认证
                // Authentication reuses the profile info screen and clears the message badge, as
                // the student header does for its info entry.
                intent.setClass(activity, MyInfoActivity.class);
                iv_shownewmessage.setVisibility(View.GONE);
                break;
            case R.id.rl_head_currentwatch://当前学习
                intent.setClass(activity, RecentActivity.class);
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
        String name = SPreference.getPreference(activity, "name");
        String university = SPreference.getPreference(activity, "university");
        String institute = SPreference.getPreference(activity, "institute");
        // Avatar URL from preferences, loaded asynchronously with the shared list options.
        ImageLoader.getInstance().displayImage(headImgUrl, civ_headself_icom,
                ImageLoaderOptions.list_options);
        // Writes the three raw preference values to standard output before they are checked.
        System.out.println("name" + name + "university" + university + "institute" + institute);
        // Empty or missing values leave the current text in place.
        if (!TextUtils.isEmpty(name)) {
            tv_headself_name.setText(name);
        }
        if (!TextUtils.isEmpty(university)) {
            tv_headself_school.setText(university);
        }
        if (!TextUtils.isEmpty(institute)) {
            tv_headself_college.setText(institute);
        }
    }

}
