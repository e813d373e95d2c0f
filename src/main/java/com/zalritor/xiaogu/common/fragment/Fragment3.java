/*
 * Shows a news-style page: an endlessly looping banner carousel in the list header, four category
 * tabs, and the article list of the selected tab, plus a search button and pull-to-refresh. On
 * creation the banner and the article list come from cached responses when present, and from the
 * server otherwise; the category names are always fetched. The server's list answer holds four
 * arrays that setData copies into four lists, and the type field chooses which list backs the
 * ListView and which list taps open. A shared Handler advances the carousel every five seconds
 * between onResume and onPause, and touching the carousel pauses it.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.activities.ArticleDetailActivity;
import com.zalritor.xiaogu.common.activities.SearchActivity;
import com.zalritor.xiaogu.common.activities.WebViewActivity;
import com.zalritor.xiaogu.common.adapter.ListAdapter;
import com.zalritor.xiaogu.common.base.BaseFragment;
import com.zalritor.xiaogu.common.bean.ZixunListInfo;
import com.zalritor.xiaogu.common.bean.Zixunbanner;
import com.zalritor.xiaogu.common.bean.Zixunname;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.loadingDialog.SpotsDialog;
import com.zalritor.xiaogu.common.pulltoreflash.XListView;
import com.zalritor.xiaogu.common.statics.ImageLoaderOptions;
import com.zalritor.xiaogu.common.utils.CatchUtils;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.views.InsideViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class Fragment3 extends BaseFragment implements View.OnClickListener,XListView.IXListViewListener{

	
	/**
	 * Banner pager. Its adapter reports Integer.MAX_VALUE pages, so swiping wraps around, and each
	 * page maps to a banner by position modulo the banner count.
	 */
	private InsideViewPager viewPager;

	/**
	 * Holds one dot per banner; initFocusIndicatorContainer creates the dots and onPageSelected
	 * recolours them.
	 */
	private LinearLayout ll_focus_indicator_container;

	/**
	 * Read only by AutoRunnable.run. It is true between start and stop, so a run that fires after
	 * stop does nothing.
	 */
	private boolean flag;

	private AutoRunnable autoRunnable;
	/**
	 * Drives only the carousel timer; the refresh delay goes through mHandler.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Filled only by setBannerData. The pager adapter, the dots and the banner click all index
	 * into this list by page position modulo its size.
	 */
	private List<Zixunbanner.DataEntity> bannerList = new ArrayList<Zixunbanner.DataEntity>();
	private XListView lv_fragment3_content;
	/**
	 * 当前选中的文章类别 1~4
	 */
	private int type = 1;
	
	/**
	 * Created in initView and used only to delay the pull-to-refresh reload.
	 */
	private Handler mHandler;
	
	private RadioButton rb_find_exp;
	private RadioButton rb_find_shits;
	private RadioButton rb_find_show;
	private RadioButton rb_find_case;
	/**
	 * Loading dialog for the article list. onPause cancels it and sets it to null, after which the
	 * null checks skip it until onCreateView makes a new one.
	 */
	private SpotsDialog fragmentDialog;
	
	/**
	 * Both counters are raised together on each refresh.
	 */
	private int mIndex = 0;
	private int mRefreshIndex = 0;

	/**
	 * Index of the dot currently highlighted. onPageSelected whitens it before colouring the new
	 * one, and setBannerData resets it to 0 to match the first dot that
	 * initFocusIndicatorContainer colours.
	 */
	int oldIndex = 0;
	
	/**
	 * Builds the view, then fills it cache-first: a saved banner answer or saved list data is
	 * parsed at once, and no request is sent for it. A network call goes out only when that cache
	 * is empty. initView must run before setBannerData and setData, since both use the pager and
	 * the list that it looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getContext(), R.layout.fragment3, null);
		fragmentDialog = new SpotsDialog(getActivity());
		autoRunnable = new AutoRunnable();
		String fragment3Banner = CatchUtils.getFragment3Banner(getActivity());
		getArticleNames();
		initView(view);
		if(TextUtils.isEmpty(fragment3Banner)){
			getBannerData();
		}else{
			Zixunbanner info = GsonUtils.toBean(fragment3Banner, Zixunbanner.class);
			setBannerData(info);
		}
		String fragment3Data = CatchUtils.getFragment3Data(getActivity());
		if(TextUtils.isEmpty(fragment3Data)){
			getArticleList();
		}else{
			setData(fragment3Data);
		}
		return view;
	}
	/**
	 * 初始化布局
	 * @param view
	 */
	private void initView(View view) {
		mHandler = new Handler();
		ImageView iv_fragment3_search = (ImageView) view.findViewById(R.id.iv_fragment3_search);
		iv_fragment3_search.setOnClickListener(this);
		lv_fragment3_content = (XListView) view.findViewById(R.id.lv_fragment3_content);
		// This header holds the carousel, the dots and the four tabs, so it is passed to
		// initViewPager and initArticleName before they look up their views.
		View viewHead = LayoutInflater.from(getActivity()).inflate(R.layout.item_fragment_listview_haed, null);
		//轮播
		initViewPager(viewHead);
		setPullToReflash(lv_fragment3_content, viewHead);
		//文章分类
		initArticleName(viewHead);
	}
	
	/**
	 * Turns on pull-to-refresh with this fragment as listener and keeps pull-to-load off. It adds
	 * the header and a footer, both non-selectable, so taps on them reach no item listener.
	 */
	private void setPullToReflash(XListView mListView, View viewHead) {
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(getTime());
		lv_fragment3_content.addHeaderView(viewHead, null, false);
		View footview = View.inflate(getContext(), R.layout.framgent1add, null);
		lv_fragment3_content.addFooterView(footview, null, false);
		// This first listener forwards to setListOnItemClick for the list of the current type.
		// That call replaces this listener with one that opens the tapped article.
		lv_fragment3_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (type) {
				case 1:
					setListOnItemClick(articleList1);
					break;
				case 2:
					setListOnItemClick(articleList2);
					break;
				case 3:
					setListOnItemClick(articleList3);
					break;
				case 4:
					setListOnItemClick(articleList4);
					break;
				}
			}
		});
	}
	/**
	 * The shared listener is attached before rb_find_exp is checked, so the initial check already
	 * runs it: type becomes 1, list 1 backs the ListView and its click listener is set, even while
	 * that list is still empty.
	 */
	private void initArticleName(View viewHead){
		rb_find_exp = (RadioButton) viewHead.findViewById(R.id.rb_find_exp);
		rb_find_shits = (RadioButton) viewHead.findViewById(R.id.rb_find_shits);
		rb_find_show = (RadioButton) viewHead.findViewById(R.id.rb_find_show);
		rb_find_case = (RadioButton) viewHead.findViewById(R.id.rb_find_case);
		
		rb_find_exp.setOnCheckedChangeListener(checked);
		rb_find_shits.setOnCheckedChangeListener(checked);
		rb_find_show.setOnCheckedChangeListener(checked);
		rb_find_case.setOnCheckedChangeListener(checked);
		rb_find_exp.setChecked(true);
	}
	/**
	 * 获取banner的数据
	 */
	private void getBannerData(){
		// Each request passes TokenUtils a different key string and sends the result as api_token.
		String url = "https://api.example/index.php/article/zx_banner/";
		String api_token = TokenUtils.getToken("articlezx_banner");
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		HttpUtils.post(url, params,  new BaseHttpCallBack<String>() {
			
			@Override
			public void onSuccess(String result) {
				// 页面已关闭 (fragment 已脱离 activity): 不再保存和显示
				if(getActivity() == null){
					return;
				}
				try {
					String code = GsonUtils.getStr(result, "code");
					if("200".equals(code)){
						// The whole response is cached, not only its data field, because
						// onCreateView parses the cached text with the same Zixunbanner mapping.
						CatchUtils.saveFragment3Banner(getActivity(), result);
						Zixunbanner info = GsonUtils.toBean(result, Zixunbanner.class);
						setBannerData(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int errorCode, String msg) {
				ToastUtil.showToast(msg);
			}
		});
	}
	
	/**
	 * 设置banner
	 * @param info
	 */
	private void setBannerData(Zixunbanner info){
		// An answer without banners returns early, leaving the previous banners, dots and adapter
		// in place.
		List<Zixunbanner.DataEntity> data = info.getData();
		if(data == null || data.size() == 0){
			return;
		}
		// Clearing first keeps reloads from stacking banners. Resetting oldIndex to 0 keeps
		// onPageSelected from looking up a dot index beyond the new count.
		bannerList.clear();
		oldIndex = 0;
		for(Zixunbanner.DataEntity enttity : data){
			bannerList.add(enttity);
		}
		initFocusIndicatorContainer(bannerList.size());
		// A fresh adapter is set each time, so the pager rebuilds its pages from the new list.
		viewPager.setAdapter(new MainAdapter());
		// Starting at size × 10000 puts the pager far from page 0, so the user can also swipe
		// backwards. Because the position is a multiple of the size, the pager shows banner 0;
		// with 3 banners it starts at 30000, and 30000 % 3 = 0.
		viewPager.setCurrentItem(bannerList.size() * 10000);
	}
	/**
	 * 获取文章类别
	 */
	private void getArticleNames(){
		final String url = "https://api.example/index.php/article/category/";
		String api_token = TokenUtils.getToken("articlecategory");
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
			
			@Override
			public void onSuccess(String result) {
				// Each array entry is parsed on its own, and only its catname is kept, in server
				// order.
				List<String> nameList = new ArrayList<String>();
				try {
					String code = GsonUtils.getStr(result, "code");
					if("200".equals(code)){
						String data = GsonUtils.getStr(result, "data");
						JSONArray array = new JSONArray(data);
						for(int i=0; i<array.length(); i++){
							Zixunname zixunname = GsonUtils.toBean(array.getString(i), Zixunname.class);
							nameList.add(zixunname.getCatname());
						}
						// Only the first four category names are used; a tab without a category
						// keeps no name.
						RadioButton[] tabs = {rb_find_exp, rb_find_shits, rb_find_show, rb_find_case};
						for (int i = 0; i < tabs.length && i < nameList.size(); i++) {
							tabs[i].setText(nameList.get(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int errorCode, String msg) {
				ToastUtil.showToast(msg);
			}
		});
	}
	
	private List<ZixunListInfo.BaseInfo> articleList1 = new ArrayList<ZixunListInfo.BaseInfo>();
	private List<ZixunListInfo.BaseInfo> articleList2 = new ArrayList<ZixunListInfo.BaseInfo>();
	private List<ZixunListInfo.BaseInfo> articleList3 = new ArrayList<ZixunListInfo.BaseInfo>();
	private List<ZixunListInfo.BaseInfo> articleList4 = new ArrayList<ZixunListInfo.BaseInfo>();
	
	/**
	 * 获取文章列表
	 */
	private void getArticleList(){
		// The list data fetched here becomes the cache that onCreateView reads.
		String url = "https://api.example/index.php/article/article_list/";
		String api_token = TokenUtils.getToken("articlearticle_list");
		RequestParams params = new RequestParams();
		params.put("api_token", api_token);
		// The dialog is shown only for the article list; any answer or onFailure dismisses it.
		if(fragmentDialog != null && !fragmentDialog.isShowing()){
			
			fragmentDialog.show();
		}
		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {
			
			@Override
			public void onSuccess(String result) {
				// 页面已关闭 (fragment 已脱离 activity): 不再保存和显示
				if(getActivity() == null){
					return;
				}
				try {
					String code = GsonUtils.getStr(result, "code");
					// The dialog is dismissed before the code check, so a non-200 answer also
					// closes it.
					if(fragmentDialog != null && fragmentDialog.isShowing()){
						fragmentDialog.dismiss();
					}
					if("200".equals(code)){
						String data = GsonUtils.getStr(result, "data");
						// Only the data field is cached, the same text setData parses next, so
						// cached and fresh lists go through one path.
						CatchUtils.saveFragment3Data(getActivity(), data);
						System.out.println("列表数据" + data);
						setData(data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(fragmentDialog != null && fragmentDialog.isShowing()){
						
						fragmentDialog.dismiss();
					}
				}
				
			}
			
			@Override
			public void onFailure(int errorCode, String msg) {
				ToastUtil.showToast("联网失败，请检查网络");
				if(fragmentDialog != null && fragmentDialog.isShowing()){
					
					fragmentDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Parses the data text and copies its four arrays into the four lists in tab order:
	 * getEntrepreneurship to 1, getEmployment to 2, getStudyabroad to 3, getDeceased to 4. It then
	 * sets a new adapter over the list of the current type. When parsing yields null, the old
	 * lists are kept but are still bound again.
	 */
	private void setData(String data){
		ZixunListInfo listInfo = GsonUtils.toBean(data, ZixunListInfo.class);
		if(listInfo !=null){
			// The lists are cleared before adding, so a refresh replaces their items instead of
			// appending to them.
			articleList1.clear();
			articleList2.clear();
			articleList3.clear();
			articleList4.clear();
			System.out.println(listInfo.getEntrepreneurship());
			System.out.println(listInfo.getEmployment());
			System.out.println(listInfo.getStudyabroad());
			System.out.println(listInfo.getDeceased());
			articleList1.addAll(listInfo.getEntrepreneurship());
			articleList2.addAll(listInfo.getEmployment());
			articleList3.addAll(listInfo.getStudyabroad());
			articleList4.addAll(listInfo.getDeceased());
		}
		if(fragmentDialog != null && fragmentDialog.isShowing()){
			
			fragmentDialog.dismiss();
		}
		// The new ListAdapter wraps the same list object that the click listener holds, so taps
		// resolve against the items shown.
		switch (type) {
		case 1:
			lv_fragment3_content.setAdapter(new ListAdapter(getActivity(), articleList1));
			break;
		case 2:
			lv_fragment3_content.setAdapter(new ListAdapter(getActivity(), articleList2));
			break;
		case 3:
			lv_fragment3_content.setAdapter(new ListAdapter(getActivity(), articleList3));
			break;
		case 4:
			lv_fragment3_content.setAdapter(new ListAdapter(getActivity(), articleList4));
			break;
		}
	}
	/**
	 * 给listview设置点击事件
	 */
	private void setListOnItemClick(final List<ZixunListInfo.BaseInfo> articleList){
		// Each call replaces the previous item listener, and the new one captures the given list.
		// It therefore has to be called again whenever the tab changes, as the tab listener does.
		lv_fragment3_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the two rows above the first article, so two is subtracted:
				// position 2 opens item 0.
				ZixunListInfo.BaseInfo baseInfo = articleList.get(position -2);
				Intent intent = new Intent();
				// An article with a URL opens in WebViewActivity with the whole item; any other
				// opens ArticleDetailActivity with only its article id.
				if(!TextUtils.isEmpty(baseInfo.getArticleUrl())){
					intent.setClass(getActivity(), WebViewActivity.class);
					intent.putExtra("info", baseInfo);
				}else{
					intent.setClass(getActivity(), ArticleDetailActivity.class);
					intent.putExtra("article_id", baseInfo.getArticleId());
				}
				startActivity(intent);
			}
		});
	}
	/**
	 * 分类选择
	 */
	private CompoundButton.OnCheckedChangeListener checked = new CompoundButton.OnCheckedChangeListener() {
		
		// Unchecking a button also fires this listener, so only the newly checked button acts. It
		// sets type, binds that tab's list and points the item click listener at the same list.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				switch (buttonView.getId()) {
				case R.id.rb_find_exp:
					type = 1;
					lv_fragment3_content.setAdapter(new ListAdapter(getActivity(), articleList1));
					setListOnItemClick(articleList1);
					break;
				case R.id.rb_find_shits:
					type = 2;
					lv_fragment3_content.setAdapter(new ListAdapter(getActivity(), articleList2));
					setListOnItemClick(articleList2);
					break;
				case R.id.rb_find_show:
					type = 3;
					lv_fragment3_content.setAdapter(new ListAdapter(getActivity(), articleList3));
					setListOnItemClick(articleList3);
					break;
				case R.id.rb_find_case:
					type = 4;
					lv_fragment3_content.setAdapter(new ListAdapter(getActivity(), articleList4));
					setListOnItemClick(articleList4);
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * Only the search icon is wired to this listener; a tap opens SearchActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_fragment3_search:
			Intent intent = new Intent();
			intent.setClass(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	
	public void initViewPager(View view) {

		viewPager = (InsideViewPager) view.findViewById(R.id.ivp);
		ll_focus_indicator_container = (LinearLayout) view.findViewById(R.id.ll_focus_indicator_container);

		// A down event stops the carousel and an up event restarts it, so it does not flip pages
		// while the user drags. Every branch asks the parents not to intercept the gesture, so the
		// enclosing list does not take the horizontal swipe. Each path returns false, leaving the
		// pager to handle the touch itself.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				PointF downP = new PointF();
				PointF curP = new PointF();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						autoRunnable.stop();
						((ViewGroup) v).requestDisallowInterceptTouchEvent(true);    //拦截
						if (downP.x == curP.x && downP.y == curP.y) {
							return false;    //不拦截触摸事件
						}
						break;

			
					case MotionEvent.ACTION_UP:
						autoRunnable.start();
						((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
						if (downP.x == curP.x && downP.y == curP.y) {
							return false;
						}
						break;
					case MotionEvent.ACTION_MOVE:
						((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
						if (downP.x == curP.x && downP.y == curP.y) {
							return false;
						}
						break;
				}
				return false;    //不拦截触摸事件
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The page number wraps to a banner index; for example, with 4 banners, page 40002
				// gives dot 2.
				int i = position % bannerList.size();
				((ImageView) ll_focus_indicator_container.getChildAt(oldIndex)).setImageResource(R.mipmap.dot_white);//上一次显示的图片索引
				ImageView curSelImg = (ImageView) ll_focus_indicator_container.getChildAt(i);
				// The active dot is blue for teachers and green otherwise.
				if(MyApplication.getInstance().isTeacher()){
					curSelImg.setImageResource(R.mipmap.dot_blue);//当前显示图片索引
				}else{
					curSelImg.setImageResource(R.mipmap.dot_green);//当前显示图片索引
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

	/**
	 * Its page count is Integer.MAX_VALUE, so swiping never reaches an end. Each page is a new
	 * ImageView for banner position % size.
	 */
	private class MainAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final
			ImageView iv = new ImageView(getActivity());
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			if(bannerList.size() != 0){
				
				int index = position % bannerList.size();
				// The index is stored as the tag so the click handler opens the banner that the
				// page showed.
				iv.setTag(index);// 存储索引到控件
				// The loop visits every banner but calls displayImage only for the entry at index.
				for(int i=0; i<bannerList.size(); i++){
					String picture = bannerList.get(i).getArticleImgUrl();
					if (i == index) {
						ImageLoader.getInstance().displayImage(picture, iv, ImageLoaderOptions.pager_options);
					}
				}
			}
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int index = (Integer) iv.getTag();
					Intent intent = new Intent();
					intent.setClass(getActivity(), ArticleDetailActivity.class);
					intent.putExtra("article_id", bannerList.get(index).getArticleId());
					startActivity(intent);
				}
			});
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are removed from the container as the pager discards them, so only the pages
			// it keeps exist at once.
			container.removeView((View) object);
		}
	}

	// 根据图片数量,初始化 表示图片总数的 容器
	private void initFocusIndicatorContainer(int number) {
		// Old dots are removed first, so a banner reload leaves exactly number dots; each dot gets
		// its index as its view id.
		ll_focus_indicator_container.removeAllViews();

		for (int i = 0; i < number; i++) {
			ImageView dot = new ImageView(MyApplication.getContext());
			dot.setId(i);

			ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
			dot.setScaleType(scaleType);

			// Sized in pixels: 25 × 25, with 5 pixels of padding on each side.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25, 25);

			dot.setLayoutParams(params);
			dot.setPadding(5, 5, 5, 5);
			
			// The first dot starts green, matching the pager's start at banner 0 and oldIndex 0.
			if (i == 0) {
				dot.setImageResource(R.mipmap.dot_green);// 默认第一张图片被选中
			} else {
				dot.setImageResource(R.mipmap.dot_white);
			}
			ll_focus_indicator_container.addView(dot);
		}
	}
	/**
	 * 自动轮播
	 */
	private class AutoRunnable implements Runnable {

		/**
		 * Each run removes any other queued copies of itself, then advances one page and posts
		 * itself again, so repeated start calls still give one tick every 5000 ms.
		 */
		@Override
		public void run() {
			if (flag) {
				handler.removeCallbacks(this);
				int currentItem = viewPager.getCurrentItem();
				currentItem++;
				viewPager.setCurrentItem(currentItem);
				handler.postDelayed(this, 5000);
			}
		}

		/**
		 * Posting without removing means a second start queues another run; whichever fires first
		 * clears the rest.
		 */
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
	 * After a 2500 ms delay, all three requests are sent again and the refresh header closes at
	 * once, without waiting for their answers.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mIndex = ++mRefreshIndex;
				getBannerData();
				getArticleNames();
				getArticleList();
				onLoad();
			}
		}, 2500);
	}

	/**
	 * Empty; pull-to-load is switched off in setPullToReflash.
	 */
	@Override
	public void onLoadMore() {
		
	}
	/**
	 * The carousel starts ticking each time the fragment resumes; autoRunnable is created in
	 * onCreateView.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(autoRunnable != null){
			
			autoRunnable.start();
		}
	}

	/**
	 * The dialog is cancelled before the superclass call and the carousel is stopped after it, so
	 * neither outlives the pause.
	 */
	@Override
	public void onPause() {
		if(fragmentDialog!=null){
			fragmentDialog.cancel();
			fragmentDialog =null;
		}
		super.onPause();
		if(autoRunnable != null){
			
			autoRunnable.stop();
		}
	}
	
	/**
	 * Closes both the header and footer indicators and stamps the refresh time.
	 */
	private void onLoad() {
		lv_fragment3_content.stopRefresh();
		lv_fragment3_content.stopLoadMore();
		lv_fragment3_content.setRefreshTime(getTime());
	}
	
	/**
	 * Builds a new formatter on each call, giving month-day and 24-hour time for the refresh
	 * header.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}
}
