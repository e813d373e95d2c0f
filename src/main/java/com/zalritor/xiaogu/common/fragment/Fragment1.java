/*
 * Builds the home screen inside a pull-to-refresh XScrollView: a banner carousel with dot
 * indicators, a book gallery, one part per career and a footer. onCreateView renders the JSON
 * cached by CatchUtils unless that cache is empty or MyApplication.isLoad is set, in which case it
 * fetches. A successful fetch saves the data to the cache, clears isLoad and renders it through
 * setData. The banner pager reports a near-endless page count and maps each page to a banner by
 * modulo. AutoRunnable advances it every 5000 ms while flag is true; a touch stops it and lifting
 * the finger restarts it.
 */
package com.zalritor.xiaogu.common.fragment;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.activities.ArticleDetailActivity;
import com.zalritor.xiaogu.common.activities.BookInfoActivity;
import com.zalritor.xiaogu.common.base.BaseFragment;
import com.zalritor.xiaogu.common.bean.Fragment1Info;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.loadingDialog.SpotsDialog;
import com.zalritor.xiaogu.common.part.Part_fragment1_book;
import com.zalritor.xiaogu.common.part.Part_fragment1_career;
import com.zalritor.xiaogu.common.pulltoreflash.XScrollView;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.utils.CatchUtils;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.views.InsideViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * 首页
 */
public class Fragment1 extends BaseFragment implements XScrollView.IXScrollViewListener {
    private InsideViewPager viewPager;
    private List<Fragment1Info.BannerEntity> bannerList = new ArrayList();
    private LinearLayout ll_focus_indicator_container, ll_content;
    private AutoRunnable autoRunnable;
    private Handler mHandler;
    /**
     * onRefresh increments mRefreshIndex and copies it into mIndex.
     */
    private int mIndex = 0, mRefreshIndex = 0;
    private XScrollView mScrollView;
    /**
     * setData overwrites index for each career part, so it ends up holding the last career index.
     */
    private int index;
    /**
     * onStop nulls the dialog, and getData shows it only when it is non-null, so requests made
     * after onStop run without a dialog until onCreateView creates a new one.
     */
    private SpotsDialog fragmentDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment1, null);
        fragmentDialog = new SpotsDialog(getActivity());
        mHandler = new Handler();
        autoRunnable = new AutoRunnable();
        initView(view);
        // The cache wins only when it is non-empty and isLoad is false; otherwise the screen
        // starts empty and waits for the network.
        String data = CatchUtils.getFragment1(getActivity());
        if (!TextUtils.isEmpty(data) && !MyApplication.isLoad) {
            setData(data);
        } else {
            getData();
        }
        return view;
    }

    private void initView(View rootView) {
        mScrollView = (XScrollView) rootView.findViewById(R.id.mScrollView);
        mScrollView.setPullRefreshEnable(true);
        mScrollView.setPullLoadEnable(false);
        mScrollView.setAutoLoadEnable(true);
        mScrollView.setIXScrollViewListener(this);
        mScrollView.setRefreshTime(getTime());
        View view = View.inflate(getContext(), R.layout.layout_fragment1_content, null);
        ll_content = (LinearLayout) view.findViewById(R.id.ll_fragment1_content);
        viewPager = (InsideViewPager) view.findViewById(R.id.vp);
        ll_focus_indicator_container = (LinearLayout) view.findViewById(R.id.ll_focus_indicator_container);
        // Asks the pager's parent not to intercept touches, so horizontal swipes stay with the
        // pager.
        viewPager.getParent().requestDisallowInterceptTouchEvent(true);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PointF downP = new PointF();
                PointF curP = new PointF();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stopping on touch-down keeps auto-advance from moving the page under the
                        // finger; ACTION_UP restarts it with a fresh 5000 ms delay.
                        autoRunnable.stop();
                        ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
                        if (downP.x == curP.x && downP.y == curP.y) {
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
                        if (downP.x == curP.x && downP.y == curP.y) {
                        }
                        break;
                    case MotionEvent.ACTION_UP: {
                        autoRunnable.start();
                        ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);

                        if (downP.x == curP.x && downP.y == curP.y) {

                        }
                        break;
                    }

                }

                // Returning false leaves the event unconsumed, so the ViewPager still handles the
                // swipe itself.
                return false;
            }
        });

        mScrollView.setView(view);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps the virtual page to a real banner index, e.g. with 3 banners page 30001
                // gives 1. The previous dot turns white, and the new one turns blue for a teacher
                // and green otherwise.
                int i = position % bannerList.size();
                ((ImageView) ll_focus_indicator_container.getChildAt(oldIndex))
                        .setImageResource(R.mipmap.dot_white);
                ImageView curSelImg = (ImageView) ll_focus_indicator_container.getChildAt(i);
                if (MyApplication.getInstance().isTeacher()) {
                    curSelImg.setImageResource(R.mipmap.dot_blue);
                } else {
                    curSelImg.setImageResource(R.mipmap.dot_green);

                }
                oldIndex = i;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onStop() {
        // The dialog is cancelled and dropped here so a later response does not touch a dialog
        // from a stopped screen.
        if (fragmentDialog != null) {
            fragmentDialog.cancel();
            fragmentDialog = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // 视图销毁后轮播不再翻页
        autoRunnable.stop();
        super.onDestroyView();
    }

    /**
     * Rebuilds the dots from scratch: each is 25 by 25 pixels with 5 pixels of padding and has its
     * index as id. Only the first starts green.
     */
    private void initFocusIndicatorContainer(int number) {
        ll_focus_indicator_container.removeAllViews();
        for (int i = 0; i < number; i++) {
            ImageView dot = new ImageView(MyApplication.getContext());
            dot.setId(i);
            //图片的缩放类型跟layout父控件一样大 (布局时的缩放类型)
            ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
            dot.setScaleType(scaleType);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25, 25);
            dot.setLayoutParams(params);
            dot.setPadding(5, 5, 5, 5);
            if (i == 0) {
                dot.setImageResource(R.mipmap.dot_green);
            } else {
                dot.setImageResource(R.mipmap.dot_white);
            }
            ll_focus_indicator_container.addView(dot);
        }
    }

    @Override
    public void onRefresh() {
        //使用handler实现延时刷新
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // onLoad runs right after the request is sent, so the refresh indicator stops
                // before the response arrives.
                mIndex = ++mRefreshIndex;
                getData();
                onLoad();
            }
        }, 2500);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * 获取首页数据
     */
    private void getData() {
        String url = "https://api.sample.example/index.php/home/get_info/";
        String api_token = TokenUtils.getToken("homeget_info");
        RequestParams params = new RequestParams();
        params.put("api_token", api_token);
        // The dialog is shown only if it exists and is not already showing, so overlapping
        // requests share one dialog.
        if (fragmentDialog != null && !fragmentDialog.isShowing()) {
            fragmentDialog.show();
        }
        params.put("userId", SPreference.getId(getActivity()));
        HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                // 页面已关闭 (fragment 已脱离 activity): 不再保存和显示
                if (getActivity() == null) {
                    return;
                }
                try {
                    String code = GsonUtils.getStr(result, "code");
                    System.out.println("code" + code);
                    // The dialog is dismissed before the code is checked, so it closes for any
                    // code, not just "200".
                    if (fragmentDialog != null && fragmentDialog.isShowing()) {
                        fragmentDialog.dismiss();
                    }
                    if ("200".equals(code)) {
                        String data = GsonUtils.getStr(result, "data");
                        // Only the "data" part is cached, and it is the same string setData parses
                        // now and onCreateView reuses later.
                        CatchUtils.saveFragment1(getActivity(), data);
                        // Clearing isLoad makes the next onCreateView use the cache instead of
                        // fetching.
                        MyApplication.isLoad = false;
                        setData(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (fragmentDialog != null && fragmentDialog.isShowing()) {
                        fragmentDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (fragmentDialog != null && fragmentDialog.isShowing()) {
                    fragmentDialog.dismiss();
                }
                System.out.println("获取首页错误数据" + msg);

            }
        });
    }

    private void setData(String data) {
        final Fragment1Info info = GsonUtils.toBean(data, Fragment1Info.class);

        // An empty or missing banner list keeps the banners from the previous render.
        if (info.getBanner() != null && info.getBanner().size() != 0) {
            setBanner(info.getBanner());
        }

        // 书籍
        if (info.getBook() != null && info.getBook().size() != 0) {
            // ll_content is cleared only when books are present; the career parts and the footer
            // below are always appended after whatever it holds.
            ll_content.removeAllViews();
            Part_fragment1_book content = new Part_fragment1_book(getActivity());
            View view = content.getView();
            ll_content.addView(view);
            // 书籍内容
            content.setData(info);
            // 点击书籍进入书籍简介
            content.item_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // "0" opens the book info screen, "1" shows a not-enabled-at-your-school
                    // toast, and any other value, including null, shows a coming-soon toast. The
                    // gallery position indexes info.getBook() directly.
                    String isLock = info.getBook().get(position).getIsLock();
                    if ("0".equals(isLock)) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), BookInfoActivity.class);
                        intent.putExtra("bookId", info.getBook().get(position).getBookId());
                        intent.putExtra("booktitle", info.getBook().get(position).getBookTitle());
                        startActivity(intent);

                    } else if ("1".equals(isLock)) {
                        ToastUtil.showToast("您所在学校未开通此课程");
                    } else {
                        ToastUtil.showToast("更多书籍即将上线");

                    }

                }
            });
        }
        // 职业
        List<Fragment1Info.CareerEntity> careerList = info.getCareer();
        // Unlike banner and book, the career list is not null-checked, so the data must contain
        // it.
        if (careerList.size() != 0) {
            for (int i = 0; i < careerList.size(); i++) {
                index = i;
                Part_fragment1_career part = new Part_fragment1_career(i,
                        getActivity());
                View view = part.getView();
                part.setData(careerList.get(i));
                ll_content.addView(view);
            }
        }
        // The footer layout is appended last on every render.
        View view = View.inflate(getContext(), R.layout.framgent1add, null);
        ll_content.addView(view);

    }

    private void setBanner(List list) {
        bannerList.clear();
        bannerList.addAll(list);
        // oldIndex is reset to 0 to match the new dots, where the first one starts green.
        oldIndex = 0;
        initFocusIndicatorContainer(bannerList.size());
        viewPager.setAdapter(new MainAdapter());
        // Starts at size × 10000 so the first banner shows (e.g. 3 banners gives 30000, and 30000
        // % 3 = 0) and there are many pages to swipe back through.
        viewPager.setCurrentItem(bannerList.size() * 10000);
    }

    private void onLoad() {
        mScrollView.stopRefresh();
        mScrollView.stopLoadMore();
        mScrollView.setRefreshTime(getTime());
    }

    private String getTime() {
        // The refresh label uses month-day and 24-hour time, e.g. "03-07 14:05".
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * The count of Integer.MAX_VALUE makes the pages effectively endless; each page gets a new
     * ImageView whose tag holds its real banner index.
     */
    private class MainAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView iv = new ImageView(getActivity());
            //缩放整个布局类型
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // When bannerList is empty, the page gets no tag and no image.
            if (bannerList.size() != 0) {
                int index = position % bannerList.size();


                iv.setTag(index);
                // The loop shows only the entry whose i equals index, so each page loads the
                // picture for its own banner.
                for (int i = 0; i < bannerList.size(); i++) {
                    String picture = bannerList.get(i).getArticleImgUrl();

                    if (i == index) {
                        ImageLoader.getInstance().displayImage(picture, iv, ImageLoaderOptions.pager_options);

                    }
                }
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The banner index is read back from the tag set at creation, not from the
                    // pager position.
                    int index = (int) iv.getTag();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ArticleDetailActivity.class);
                    intent.putExtra("article_id", bannerList.get(index).getArticleId());
                    startActivity(intent);

                }
            });
            container.addView(iv);

            return iv;
        }
    }

    /**
     * flag is shared by start, stop and run; run moves the page and reposts itself only while it
     * is true.
     */
    boolean flag;

    private class AutoRunnable implements Runnable {
        @Override
        public void run() {
            if (flag) {
                // Removing pending posts first keeps the runnable queued once, even if start was
                // called more than once.
                handler.removeCallbacks(this);

                int currentItem = viewPager.getCurrentItem();

                currentItem++;
                viewPager.setCurrentItem(currentItem);
                handler.postDelayed(this, 5000);
            }
        }

        public void start() {
            flag = true;
            handler.postDelayed(this, 5000);
        }

        public void stop() {
            flag = false;
            handler.removeCallbacks(this);
        }
    }

    /**
     * This handler drives the carousel; mHandler is used only for the delayed refresh.
     */
    Handler handler = new Handler();
    /**
     * oldIndex holds the index of the highlighted dot. onPageSelected whitens it before it
     * highlights the new one.
     */
    int oldIndex = 0;
}
