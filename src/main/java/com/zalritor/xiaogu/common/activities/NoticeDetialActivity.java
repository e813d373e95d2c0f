/*
 * Displays one notice passed in the launching Intent under "notice". It shows the notice's class,
 * its text after a styled label, a friendly publish time and the publisher's avatar loaded through
 * the shared image loader.
 */
package com.zalritor.xiaogu.common.activities;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.MyNotice;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.utils.TimeUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.common.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NoticeDetialActivity extends BaseActivity {
    @ViewInject(R.id.iv_noticedetial_back)
    private LinearLayout iv_noticedetial_back;
    @ViewInject(R.id.tv_att_content)
    private TextView tv_att_content;
    @ViewInject(R.id.tv_att_class)
    private TextView tv_att_class;
    @ViewInject(R.id.tv_att_time)
    private TextView tv_att_time;
    @ViewInject(R.id.civ_attn_img)
    private CircleImageView civ_attn_img;

    @Override
    public int getLayoutId() {
        return R.layout.activity_noticedetial;
    }

    @Override
    public void init() {
        // The launcher must put a MyNotice under "notice"; every line below reads from this
        // object.
        MyNotice notice = (MyNotice) getIntent().getSerializableExtra("notice");
        System.out.println(notice);
        iv_noticedetial_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_att_class.setText(notice.getClassnum());
        // The first 7 characters are the label prefix, styled apart from the notice text
        SpannableString spannableString = new SpannableString("发布通知:  " + notice.getNotice());
        // length is taken after concatenation, so the second span runs from the end of the label
        // to the end of the notice text. A 10-character notice gives length 17 and a span from 7
        // to 17.
        int length = spannableString.length();
        spannableString.setSpan(new TextAppearanceSpan(this, R.style.style2), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new TextAppearanceSpan(this, R.style.style3), 7, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_att_content.setText(spannableString);
        tv_att_time.setText(TimeUtils.friendly_time(notice.getTime()));
        // The avatar is loaded asynchronously by the shared ImageLoader, using the list display
        // options.
        ImageLoader.getInstance().displayImage(
                notice.getReleaseheadImgUrl(),
                civ_attn_img, ImageLoaderOptions.list_options);

    }
}
