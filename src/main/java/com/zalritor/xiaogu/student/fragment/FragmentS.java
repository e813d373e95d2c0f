/*
 * Builds a student home page as a vertical list: a header part at the top, one row per enrolled
 * class, then a "join class" footer and a blank spacer. Each onStart sends three POST requests
 * (recent watch records, study hours, class list), and their callbacks fill the header text and
 * rebuild the class rows. The loading dialog is shown only by the recent-watch request and is
 * dismissed by its success callback or by any class-list callback. The fields classList,
 * recentList and data are shared between these callbacks and the click listeners. Scrolling fades
 * in a title bar between 100 scroll pixels and 151dp.
 */
package com.zalritor.xiaogu.student.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.activities.RecentActivity;
import com.zalritor.xiaogu.common.base.BaseFragment;
import com.zalritor.xiaogu.common.bean.ClassInfo;
import com.zalritor.xiaogu.common.bean.RecentInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.loadingDialog.SpotsDialog;
import com.zalritor.xiaogu.common.part.Part_fragmentS_class;
import com.zalritor.xiaogu.common.part.Part_fragmentS_info;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.Util;
import com.zalritor.xiaogu.common.views.MyScrollView;
import com.zalritor.xiaogu.student.activities.AddClassSActivity;
import com.zalritor.xiaogu.student.activities.StudyTimeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentS extends BaseFragment {
    /**
     * Filled only by getClassData's success callback and drawn by setUI. The field is public and
     * is passed to setUI as an argument.
     */
    public List<ClassInfo.DataEntity> classList = new ArrayList<>();//课程列表
    /**
     * Created in iniView, so it is null until onCreateView has called iniView.
     */
    public Part_fragmentS_info info;
    private LinearLayout ll_fragment2_content;
    private MyScrollView slv_content;
    private RelativeLayout rl_titel_show;
    private TextView tv_title_name;
    private List<RecentInfo> recentList;
    private SpotsDialog fragmentDialog;
    /**
     * Study hours string from the last successful getLearnLong response. It stays empty until
     * then, which disables the study-time click.
     */
    private String data = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment2, null);
        recentList = new ArrayList<>();
        fragmentDialog = new SpotsDialog(getActivity());
        // Must run before the listeners below, because it creates info and adds its view as child
        // 0 of the content list.
        iniView(view);
        info.tv_head_currentlearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), RecentActivity.class);
                startActivity(intent);
            }
        });

        info.tv_headself_learntime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), StudyTimeActivity.class);
                // Until getLearnLong succeeds, data is empty and a tap does nothing; the intent is
                // built but never started.
                if (!"".equals(data)) {
                    intent.putExtra("data", data);
                    startActivity(intent);

                }
            }
        });


        return view;
    }

    @Override
    public void onStart() {
        // Read once here for the two user requests; getClassData reads the id again itself.
        String id = SPreference.getId(getActivity());
        getRecentWatch(id);//最近观看
        getLearnLong(id);//学习时长
        // The three requests run at the same time, so their callbacks can arrive in any order.
        getClassData();
        super.onStart();
    }

    /**
     * 获取学习时长
     */
    public void getLearnLong(String userId) {
        String url = "https://api.example/index.php/book/studys";
        String token = TokenUtils.getToken("bookstudys");
        RequestParams params = new RequestParams();
        params.put("api_token", token);
        params.put("userId", userId);
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        // Kept in the field, not a local, so the click listener can pass it to
                        // StudyTimeActivity. A data of "12" shows "学习时长:12小时".
                        data = GsonUtils.getStr(result, "data");
                        info.tv_headself_learntime.setText("学习时长:" + data + "小时");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A failure changes nothing: the header keeps its old text and data keeps its last
            // value.
            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
    }


    /**
     * 获取最近观看
     */
    public void getRecentWatch(String userId) {
        String url = "https://api.example/index.php/article/watch_record";
        String token = TokenUtils.getToken("articlewatch_record");
        RequestParams params = new RequestParams();
        params.put("api_token", token);
        params.put("userId", userId);
        // This is the only place the dialog is shown; getClassData's callbacks may dismiss it
        // first.
        if (fragmentDialog != null && !fragmentDialog.isShowing()) {
            fragmentDialog.show();
        }
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (fragmentDialog != null && fragmentDialog.isShowing()) {
                    fragmentDialog.dismiss();
                }
                try {
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        // This local shadows the data field, so the study-hours value is not
                        // touched here.
                        String data = GsonUtils.getStr(result, "data");
                        setRecentData(data);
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
     * Parses the "data" array into RecentInfo beans, then updates the header text.
     */
    private void setRecentData(String data) {
        try {
            JSONArray array = new JSONArray(data);
            // Cleared before refilling so repeated onStart calls don't pile up old records. If
            // parsing throws partway, the items parsed so far stay and showData still runs.
            recentList.clear();
            for (int i = 0; i < array.length(); i++) {
                RecentInfo info = (RecentInfo) GsonUtils.jsonToBean(array.getString(i), RecentInfo.class);
                recentList.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showData();
    }

    private void showData() {
        if (recentList == null || recentList.size() == 0) {
            info.tv_head_currentlearn.setText("最近观看:暂无观看");
        } else {
            // Shows the title of the last element; with 3 records that is index 2.
            info.tv_head_currentlearn.setText("最近观看:" + recentList.get(recentList.size() - 1).getArticle_info().getTitle());
        }
    }

    public void getClassData() {
        String url = "https://api.example/index.php/classes/course/";
        String api_token = TokenUtils.getToken("classescourse");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        params.put("studentId", SPreference.getId(getActivity()));
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                System.out.println("我的课程" + result);
                // Cleared before parsing, so a JSONException renders only the footer. A non-200
                // code also clears the list but skips setUI, so the old rows stay on screen.
                // onFailure does not clear the list and redraws its previous contents.
                classList.clear();
                try {
                    if (fragmentDialog != null && fragmentDialog.isShowing()) {
                        fragmentDialog.dismiss();
                    }
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        ClassInfo info = GsonUtils.toBean(result, ClassInfo.class);
                        // A null or empty data list leaves classList empty, but setUI still runs
                        // to redraw the footer.
                        if (info.getData() != null && info.getData().size() != 0) {
                            classList.addAll(info.getData());
                        }
                        setUI(classList);
                    }
                } catch (JSONException e) {
                    if (fragmentDialog != null) {
                        fragmentDialog.dismiss();
                    }
                    e.printStackTrace();
                    setUI(classList);
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast("联网失败，请检查网络");
                if (fragmentDialog != null && fragmentDialog.isShowing()) {
                    fragmentDialog.dismiss();
                }
                setUI(classList);

            }
        });
    }

    /**
     * Rebuilds every row after the header from the given list, then appends the footer and the
     * spacer.
     */
    public void setUI(List<ClassInfo.DataEntity> classList) {
        // Removes every child except index 0, the header added in iniView, so each call replaces
        // rows instead of stacking them. This needs iniView to have run first so the child count
        // is at least 1.
        ll_fragment2_content.removeViews(1, ll_fragment2_content.getChildCount() - 1);
        if (classList.size() != 0) {
            for (int i = 0; i < classList.size(); i++) {
                Part_fragmentS_class major = new Part_fragmentS_class(this, getActivity());

                // Each row is added to the list before setData fills it.
                View view = major.getView();
                ll_fragment2_content.addView(view);
                major.setData(classList.get(i));
            }
        }
        View footView = View.inflate(getActivity(), R.layout.item_fragment_foot, null);
        LinearLayout ll_foot_addclass = (LinearLayout) footView.findViewById(R.id.ll_foot_addclass);
        TextView tv_function = (TextView) footView.findViewById(R.id.tv_function);
        tv_function.setText("加入班级");
        ll_foot_addclass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or missing "university" preference blocks joining and shows a toast
                // instead.
                String university = SPreference.getPreference(getActivity(), "university");
                if (!TextUtils.isEmpty(university)) {
                    Intent intent = new Intent(getContext(), AddClassSActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast("你所在的学校暂未购买课程");
                }
            }
        });
        ll_fragment2_content.addView(footView);
        // A blank view appended after the footer, below all other content.
        View footwhite = View.inflate(getActivity(), R.layout.framgent1add, null);
        ll_fragment2_content.addView(footwhite);

    }

    private void iniView(View view) {
        ll_fragment2_content = (LinearLayout) view.findViewById(R.id.ll_fragment2_content);
        info = new Part_fragmentS_info(getActivity());
        View headView = info.getView();
        ll_fragment2_content.addView(headView);
        slv_content = (MyScrollView) view.findViewById(R.id.slv_content);
        rl_titel_show = (RelativeLayout) view.findViewById(R.id.rl_titel_show);
        tv_title_name = (TextView) view.findViewById(R.id.tv_title_name);
        // The title bar starts fully transparent; both alpha values range from 0 to 255.
        rl_titel_show.getBackground().setAlpha(0);//0~255透明度值
        tv_title_name.setTextColor(Color.argb(0, 255, 255, 255));//0~255透明度值
        slv_content.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // The fade ends at 151dp, converted to pixels for the current screen density.
                int px = Util.dip2px(getContext(), 151.0F);
                // Near the top the bar is hidden and its transparency reset, so returning upward
                // clears it.
                if (scrollY < 100) {
                    rl_titel_show.setVisibility(View.GONE);
                    rl_titel_show.getBackground().setAlpha(0);
                    tv_title_name.setTextColor(Color.argb(0, 255, 255, 255));
                } else {
                    if (px > scrollY) {
                        // The fade fraction is scrollY / px. With px = 453 and scrollY = 226:
                        // 22600 / 453 ≈ 49.89, divided by 100 gives ≈ 0.499, so both alphas become
                        // (int)(255 × 0.499) = 127.
                        float alpha = scrollY * 100.0F / px;
                        alpha = alpha / 100.0F;

                        System.out.println("alpha" + alpha);
                        System.out.println("255*alpha" + 255 * alpha);
                        rl_titel_show.getBackground().setAlpha((int) (255 * alpha));
                        tv_title_name.setTextColor(Color.argb((int) (255 * alpha), 255, 255, 255));
                    } else {
                        // Past 151dp the bar and its title are fully opaque.
                        rl_titel_show.getBackground().setAlpha(255);//0~255透明度值
                        tv_title_name.setTextColor(Color.argb(255, 255, 255, 255));
                    }
                    rl_titel_show.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void onResume() {
        info.setData(null);
        super.onResume();
    }

    @Override
    public void onPause() {
        if (fragmentDialog != null) {
            // Cancels the dialog so it is not left showing after the fragment leaves the
            // foreground. The callbacks check isShowing before dismissing it again.
            fragmentDialog.cancel();
        }
        // The background is left fully opaque on pause; the next scroll event recalculates its
        // alpha.
        rl_titel_show.getBackground().setAlpha(255);
        super.onPause();
    }
}
