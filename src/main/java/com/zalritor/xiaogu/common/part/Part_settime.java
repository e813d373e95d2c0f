/*
 * Inflates layout_settime once in the constructor, caches its two text views and container, and
 * fills the texts from a two-element array in setData; getView returns that same inflated view on
 * every call.
 */
package com.zalritor.xiaogu.common.part;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;

public class Part_settime extends BasePart<String[]> {
    private Activity activity;
    private View view;
    private TextView tv_settime_day, tv_settime_time;
    /**
     * Public, unlike the other views, so other classes can reach the whole container directly.
     */
    public RelativeLayout tl_settime_all;

    public Part_settime(Activity activity) {
        this.activity = activity;
        view = View.inflate(activity, R.layout.layout_settime, null);
        initView();
    }

    private void initView() {
        tv_settime_day = (TextView) view.findViewById(R.id.tv_settime_day);
        tv_settime_time = (TextView) view.findViewById(R.id.tv_settime_time);
        tl_settime_all = (RelativeLayout) view.findViewById(R.id.tl_settime_all);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setData(String[] data) {
        tv_settime_day.setText(data[0]);
        tv_settime_time.setText(data[1]);
    }
}
