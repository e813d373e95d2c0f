/*
 * Hosts a two-page pager whose tab titles come from pageTitles. Each page comes from the teacher
 * or the student question-list fragment, depending on the current user's role. init clears the
 * app-wide new-question flag, sets the title and back button, and hands a PagerAdapter to
 * setViewPager, which wires the pager and the tab strip together. A result code of 20 from a
 * launched screen rebuilds the adapter and rewires the pager in the same way.
 */
package com.zalritor.xiaogu.common.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.common.views.SerizableViewPager;
import com.zalritor.xiaogu.student.fragment.MyQuestionListFragment;
import com.zalritor.xiaogu.teacher.fragment.MyQuestionListTFragment;

public class MyQuestionActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.pagerSlidingTabStrip)
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    @ViewInject(R.id.iv_artuclelist_back)
    private ImageView iv_artuclelist_back;
    @ViewInject(R.id.tv_nodownload)
    private TextView tv_nodownload;
    @ViewInject(R.id.tv_artuclelist_title)
    private TextView tv_artuclelist_title;
    /**
     * The array length sets the page count, and each entry is the tab title for its position, so
     * adding a title adds a page index passed to getItem.
     */
    private String[] pageTitles = new String[]{"提问", "回答"};
    @ViewInject(R.id.viewPager)
    private SerizableViewPager viewPager;
    protected PagerAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_article_list;
    }

    @Override
    public void init() {
        MyApplication.getInstance().havenewquestion = false;
        tv_artuclelist_title.setText("我的问答");
        iv_artuclelist_back.setOnClickListener(this);
        tv_nodownload.setVisibility(View.GONE);
        tv_nodownload.setText("暂时没有问答");
        adapter = new PagerAdapter(getSupportFragmentManager(),
                pageTitles);
        setViewPager(adapter);
    }

    private void setViewPager(PagerAdapter adapter) {

        viewPager.setAdapter(adapter);
        // A limit of 2 is at least the page count, so both pages stay alive once created.
        viewPager.setOffscreenPageLimit(2);
        // Swiping between pages is disabled; only the tab strip switches pages
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        viewPager.setVisibility(View.VISIBLE);
        // The listener does nothing. Because setViewPager adds a new one on every call,
        // onActivityResult clears the listeners before calling it again.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The strip reads the titles and count from the pager's adapter, so the adapter must be
        // set before this call.
        pagerSlidingTabStrip.setViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked; only resultCode 20 triggers the rebuild, and every
        // result is still passed to the superclass.
        if (resultCode == 20) {
            adapter = new PagerAdapter(getSupportFragmentManager(), pageTitles);
            viewPager.clearOnPageChangeListeners();
            setViewPager(adapter);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class PagerAdapter extends FragmentPagerAdapter {
        private String[] titles;

        public PagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment instance;

            // The role is checked each time the adapter creates a page; both fragment factories
            // receive the position and the pager itself.
            if (MyApplication.getInstance().isTeacher()) {
                instance = MyQuestionListTFragment.getInstance(
                        position, viewPager);
            } else {
                instance = MyQuestionListFragment.getInstance(
                        position, viewPager);
            }
            return instance;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }

    /**
     * The back button is the only view given this listener, so any click here finishes the
     * activity.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

}
