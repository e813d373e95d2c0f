/*
 * Shows one class's times as chips in a flow layout and sends that class back to the calling
 * screen when the row is tapped. The constructor inflates the layout and sets up the tap. setData
 * stores the class, splits its time string on commas and adds one chip for each piece.
 */
package com.zalritor.xiaogu.common.part;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.bean.ChioceClassInfo;
import com.zalritor.xiaogu.common.views.FlowLayout;

public class Part_addclass_time extends BasePart<ChioceClassInfo> {

    private Activity mActivity;
    private View view;
    private ChioceClassInfo mClassInfo;
    private ImageView iv_ischoice;
    private Intent mIntent;
    private LinearLayout ll_time, ll_all;

    public Part_addclass_time(Intent intent, Activity activity) {
        mActivity = activity;
        mIntent = intent;
        // The view is inflated with no parent, so whoever calls getView must attach it.
        view = View.inflate(activity, R.layout.part_classtime, null);
        initView();
    }

    private void initView() {
        ll_all = (LinearLayout) view.findViewById(R.id.ll_all);
        ll_time = (LinearLayout) view.findViewById(R.id.ll_time);
        iv_ischoice = (ImageView) view.findViewById(R.id.iv_ischoice);
        // Returns the item from the last setData under "time" with result code 20 and closes the
        // screen. The caller must match that code. Before setData, mClassInfo is null.
        ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_ischoice.setVisibility(View.VISIBLE);
                mIntent.putExtra("time", mClassInfo);
                mActivity.setResult(20, mIntent);
                mActivity.finish();
            }
        });
    }

    @Override
    public View getView() {
        return view;
    }


    @Override
    public void setData(ChioceClassInfo s) {
        mClassInfo = s;
        // For example, "Mon 9:00,Wed 14:00" gives two chips. An empty string still gives one empty
        // chip, because split returns a single empty element.
        String[] split = s.getTime().split(",");
        FlowLayout flowLayout = new FlowLayout(mActivity);
        loadData(flowLayout, split);
        // Every call adds a new FlowLayout below the earlier ones, so a second setData shows both
        // sets of chips.
        ll_time.addView(flowLayout);
    }

    private void loadData(final FlowLayout parent, String[] mVals) {
        parent.removeAllViews();
        // These padding values are raw pixels and are not scaled by screen density.
        parent.setPadding(20, 20, 20, 20);

        LayoutInflater mInflater = LayoutInflater.from(mActivity);
        for (int i = 0; i < mVals.length; i++) {
            // The chip is inflated against the parent so that it gets the parent's layout params,
            // and with attach set to false because addView below adds it.
            TextView tv = (TextView) mInflater.inflate(R.layout.tv, parent, false);
            tv.setText(mVals[i]);
            tv.setTextColor(Color.rgb(85, 85, 85));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setPadding(32, 16, 32, 16);
            tv.setGravity(Gravity.CENTER);
            // The tag holds the chip's index into the split array.
            tv.setTag(i);
            tv.setBackgroundResource(R.drawable.bg_grlycorner);
            parent.addView(tv);
        }

    }

}
