/*
 * Shows the teacher's class list as a scrolling page with a fixed profile header, re-fetching the
 * classes from the server every time the fragment starts. onCreateView adds the header as child 0
 * of the content layout; getClassData then posts a request and hands the result to setUI, which
 * rebuilds every child after the header. The field classList is shared between the network
 * callbacks and setUI, and a scroll listener fades a title bar in as the page scrolls.
 */
package com.zalritor.xiaogu.teacher.fragment;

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

import com.zalritor.xiaogu.common.base.BaseFragment;
import com.zalritor.xiaogu.common.bean.ClassInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.loadingDialog.SpotsDialog;
import com.zalritor.xiaogu.common.part.Part_fragmentS_class;
import com.zalritor.xiaogu.common.part.Part_fragmentT_info;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.Util;
import com.zalritor.xiaogu.common.views.MyScrollView;
import com.zalritor.xiaogu.teacher.R;
import com.zalritor.xiaogu.teacher.activities.AddClassTActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FragmentT extends BaseFragment {


    /**
     * Loading dialog shared by the callbacks and onPause; onPause cancels it and sets it to null,
     * so every use first checks for null.
     */
    private SpotsDialog fragmentDialog;

    /**
     * 控件
     */
    private LinearLayout ll_fragment2_content;
    private MyScrollView  slv_content;
    private RelativeLayout rl_titel_show;
    private TextView tv_title_name;

    /**
     * 班级列表
     */
    private List<ClassInfo.DataEntity> classList = new ArrayList<>();

    /**
     * 个人信息
     */
    private Part_fragmentT_info info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Creates the dialog and binds the views before the header is added, because the header
        // goes into ll_fragment2_content, which iniView assigns.
        View view = View.inflate(getContext(), R.layout.fragment2, null);
        fragmentDialog = new SpotsDialog(getActivity());
        iniView(view);

        info = new Part_fragmentT_info(getActivity());
        View headView = info.getView();
        // The header must stay at index 0; setUI keeps child 0 and removes everything after it.
        ll_fragment2_content.addView(headView);
        return view;
    }

    @Override
    public void onStart() {
        // Runs on every start, so returning from AddClassTActivity reloads the list; the request
        // is asynchronous, so info.setData runs before any response arrives.
        getClassData();

        info.setData(null);

        super.onStart();
    }

    /**
     * 获取班级数据
     */
    private void getClassData() {
        String url = "https://api.school.example/index.php/classes/course/";
        String api_token = TokenUtils.getToken("classescourse");
        RequestParams params = new RequestParams();
        params.put("api_token",api_token);
        // The stored user id is sent under the studentId key together with type "1".
        params.put("studentId", SPreference.getId(getActivity()));
        params.put("type", "1");
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // Emptied before parsing, so a JSON error leaves an empty list for the catch block
                // to redraw.
                classList.clear();
                try {
                    if (fragmentDialog != null  && fragmentDialog.isShowing()) {
                        fragmentDialog.dismiss();
                    }
                    String code = GsonUtils.getStr(result, "code");
                    if ("200".equals(code)) {
                        ClassInfo info = GsonUtils.toBean(result, ClassInfo.class);
                        // A null or empty data array adds nothing, and setUI still runs to draw
                        // just the footers.
                        if (info.getData() != null && info.getData().size() != 0){
                            classList.addAll(info.getData());
                        }
                        setUI(classList);
                    }
                }catch (JSONException e) {
                    if (fragmentDialog != null){
                        fragmentDialog.dismiss();
                    }
                    e.printStackTrace();
                    // On a parse error the page is redrawn from classList, which may be empty or
                    // hold only rows added before the exception.
                    setUI(classList);
                }

            }

            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showToast("联网失败，请检查网络");
                if (fragmentDialog != null  && fragmentDialog.isShowing()) {
                    fragmentDialog.dismiss();
                }
                if (fragmentDialog != null) {
                    fragmentDialog.dismiss();
                }
                // The list is not cleared here, so the classes from the last successful load stay
                // on screen.
                setUI(classList);
            }
        });
    }

    /**
     * 填充数据
     * @param classList
     */
    private void setUI(List<ClassInfo.DataEntity> classList) {
        // The callback can arrive after the fragment has detached, when there is no activity to
        // inflate views with, so nothing is drawn then.
        if (getActivity() == null) {
            return;
        }
        // Example: a header, 3 classes and 2 footers make 6 children, so 5 views are removed from
        // index 1 and the header remains.
        if (ll_fragment2_content.getChildCount() > 1){
            ll_fragment2_content.removeViews(1,ll_fragment2_content.getChildCount()-1);
        }
        if (classList.size() != 0){
            for (int i = 0; i < classList.size(); i++) {
                // Each class gets a new Part_fragmentS_class; its view is added before setData
                // fills it.
                Part_fragmentS_class major = new Part_fragmentS_class(null, getActivity());
                View view = major.getView();
                ll_fragment2_content.addView(view);
                major.setData(classList.get(i));
            }
        }
        View footView = View.inflate(getActivity(),R.layout.item_fragment_foot,null);
        LinearLayout ll_foot_addclass = (LinearLayout) footView.findViewById(R.id.ll_foot_addclass);
        TextView tv_function = (TextView) footView.findViewById(R.id.tv_function);
        tv_function.setText("创建班级");
        ll_foot_addclass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Class creation depends on a stored university preference; when it is empty only
                // a toast appears and no screen opens.
                String university = SPreference.getPreference(getActivity(), "university");
                 if(TextUtils.isEmpty(university)){
                     ToastUtil.showToast("抱歉,您所在的学校未购买课程.");
                 }else {
                     Intent intent = new Intent();
                     intent.putExtra("university",university);
                     intent.setClass(getActivity(), AddClassTActivity.class);
                     startActivity(intent);
                 }

            }
        });
        // Footers are appended after the class rows on each rebuild, so the page always ends with
        // the create-class footer and then the framgent1add layout.
        ll_fragment2_content.addView(footView);
        View footwhite = View.inflate(getActivity(), R.layout.framgent1add, null);
        ll_fragment2_content.addView(footwhite);
    }

    private void iniView(View view) {
        ll_fragment2_content = (LinearLayout) view.findViewById(R.id.ll_fragment2_content);

        rl_titel_show = (RelativeLayout) view.findViewById(R.id.rl_titel_show);
        tv_title_name = (TextView) view.findViewById(R.id.tv_title_name);

        slv_content = (MyScrollView) view.findViewById(R.id.slv_content);
        // The title bar starts fully transparent and invisible text, so it does not show over the
        // header before any scrolling.
        rl_titel_show.getBackground().setAlpha(0);
        tv_title_name.setTextColor(Color.argb(0,255,255,255));
        slv_content.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // The fade ends at 151 dp, converted to pixels by Util.dip2px.
                int px = Util.dip2px(getContext(),151);
                // Under 100 px of scroll the bar is hidden and reset to transparent.
                if(scrollY<100){
                    rl_titel_show.setVisibility(View.GONE);
                    rl_titel_show.getBackground().setAlpha(0);
                    tv_title_name.setTextColor(Color.argb(0,255,255,255));
                }else{
                    if(px >scrollY){
                        // The 100.0f factors cancel, so alpha is scrollY / px; if px is 453 and
                        // scrollY is 226, alpha ≈ 0.499 and the bar gets 124 of 255.
                        float alpha = scrollY * 100.0f / px / 100.0f;
                        System.out.println("alpha" + alpha);
                        System.out.println("255*alpha" + (255 * alpha));
                        rl_titel_show.getBackground().setAlpha((int)(255 * alpha));
                        tv_title_name.setTextColor(Color.argb((int)(255 * alpha),255,255,255));
                    }else{
                        // At or past the fade end the bar and title are fully opaque.
                        rl_titel_show.getBackground().setAlpha(255);
                        tv_title_name.setTextColor(Color.argb(255,255,255,255));
                    }
                    rl_titel_show.setVisibility(View.VISIBLE);
                }


            }
        });

    }

    @Override
    public void onPause() {
        if (fragmentDialog != null) {
            fragmentDialog.cancel();
            fragmentDialog = null;
        }
        // Leaves the title bar background opaque while the fragment is paused; the scroll listener
        // sets it again on the next scroll.
        rl_titel_show.getBackground().setAlpha(255);
        super.onPause();
    }
}
