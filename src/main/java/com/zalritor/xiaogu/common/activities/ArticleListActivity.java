/*
 * Hosts a two-tab pager of article lists for one book section. Each tab is an ArticleListFragment
 * built from bookId, the tab position and the section title. PagerSlidingTabStrip takes its labels
 * from the adapter's page titles.
 */
package com.zalritor.xiaogu.common.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.fragment.ArticleListFragment;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.common.views.SerizableViewPager;

/**
 * 首页职业板块的全部文章: 最热 / 最新 两个标签
 * 启动参数 "title" 板块标题, "bookId" 板块所属书籍
 */
public class ArticleListActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.pagerSlidingTabStrip)
	private PagerSlidingTabStrip pagerSlidingTabStrip;
	@ViewInject(R.id.iv_artuclelist_back)
	private ImageView iv_artuclelist_back;
	@ViewInject(R.id.tv_nodownload)
	private TextView tv_nodownload;
	@ViewInject(R.id.tv_artuclelist_title)
	private TextView tv_artuclelist_title;
	@ViewInject(R.id.viewPager)
	private SerizableViewPager viewPager;
	private String[] pageTitles = new String[]{"最热", "最新"};
	private String title;
	private String bookId;

	@Override
	public int getLayoutId() {
		return R.layout.activity_article_list;
	}

	@Override
	public void init() {
		title = getIntent().getStringExtra("title");
		bookId = getIntent().getStringExtra("bookId");
		tv_artuclelist_title.setText(title);
		iv_artuclelist_back.setOnClickListener(this);
		// This layout's empty-state text is hidden; the pager is shown instead.
		tv_nodownload.setVisibility(View.GONE);
		viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), pageTitles));
		// A limit of 2 keeps both pages in memory, so switching tabs does not recreate either
		// fragment's view.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setVisibility(View.VISIBLE);
		pagerSlidingTabStrip.setViewPager(viewPager);
	}

	class PagerAdapter extends FragmentPagerAdapter {
		private String[] titles;

		public PagerAdapter(FragmentManager fm, String[] titles) {
			super(fm);
			this.titles = titles;
		}

		/**
		 * The position doubles as the sort selector passed to the fragment.
		 */
		@Override
		public Fragment getItem(int position) {
			// 0 最热, 1 最新
			return ArticleListFragment.getInstance(bookId, position, title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from pageTitles, so positions 0 and 1 map to 最热 and 最新.
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}
	}

	/**
	 * Only the back button is registered, so any click here finishes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
