/*
 * Shows the user's attendance and study figures one course at a time, as pages the user moves
 * through only with arrow buttons. init wires the buttons, disables the left arrow, blocks touch
 * swiping and registers a page listener. getStudyInfo then fetches the list into infos, sets
 * MyPagerAdapter and fills the three summary fields from the first course. The arrow handlers in
 * onClick move currentposition by one and call setCurrentItem, and onPageSelected copies the
 * selected course's video count, article count and total time into the summary fields. The buttons
 * and the page listener share currentposition, which tracks the page shown.
 */
package com.zalritor.xiaogu.student.activities;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritor.xiaogu.R;
import com.zalritor.xiaogu.common.base.BaseActivity;
import com.zalritor.xiaogu.common.bean.StudyInfo;
import com.zalritor.xiaogu.common.http.HttpUtils;
import com.zalritor.xiaogu.common.http.RequestParams;
import com.zalritor.xiaogu.common.httpcallback.BaseHttpCallBack;
import com.zalritor.xiaogu.common.utils.GsonUtils;
import com.zalritor.xiaogu.common.utils.SPreference;
import com.zalritor.xiaogu.common.utils.TokenUtils;
import com.zalritor.xiaogu.common.utils.ViewInject;
import com.zalritor.xiaogu.common.views.SerizableViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * @Description: 学习时长界面
 */
public class StudyTimeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 空视图提示
	 */
	@ViewInject(R.id.tv_empty)
	private TextView tv_empty;

	/**
	 * 返回按钮
	 */
	@ViewInject(R.id.iv_addinfo_back)
	private ImageView iv_addinfo_back;

	/**
	 * 学习视图ViewPager
	 */
	@ViewInject(R.id.vp_studenttiem_show)
	private SerizableViewPager vp_studenttiem_show;

	/**
	 * 查看上一个课程信息
	 */
	@ViewInject(R.id.iv_nextleft)
	private ImageView iv_nextleft;

	/**
	 * 查看下一个课程信息
	 */
	@ViewInject(R.id.iv_nextright)
	private ImageView iv_nextright;

	/**
	 * 显示学习时长信息的View
	 */
	@ViewInject(R.id.ll_show)
	private LinearLayout ll_show;

	/**
	 * Appended once from the response, then read by the adapter, the page listener and the arrow
	 * handlers.
	 */
	private List<StudyInfo> infos = new ArrayList<>();

	/**
	 * 当前显示的课程
	 */
	private int currentposition = 0;

	/**
	 * 观看视频次数
	 */
	@ViewInject(R.id.tv_learnlong_vodios)
	private TextView tv_learnlong_vodios;

	/**
	 * 观看文章次数
	 */
	@ViewInject(R.id.tv_learnlong_artial)
	private TextView tv_learnlong_artial;

	/**
	 * 总时间长
	 */
	@ViewInject(R.id.tv_learnlong_timelong)
	private TextView tv_learnlong_timelong;

	@Override
	public int getLayoutId() {
		return R.layout.activity_studytime;
	}

	@Override
	public void init() {
		//返回按钮的点击事件
		iv_addinfo_back.setOnClickListener(this);
		//请求课程学习信息
		getStudyInfo();
		iv_nextleft.setOnClickListener(this);
		iv_nextleft.setEnabled(false);
		// ImageView alpha here is on a 0–255 scale, so 30 is nearly transparent and 255 is opaque.
		// The left arrow starts faded because page 0 is shown first.
		iv_nextleft.setAlpha(30);
		iv_nextright.setOnClickListener(this);

		// Keeps up to two pages on each side of the current page alive in the pager.
		vp_studenttiem_show.setOffscreenPageLimit(2);
		//ViewPager中是否可以左右滑动
		vp_studenttiem_show.setOnTouchListener(new View.OnTouchListener() {

			// Returning true consumes every touch, so pages change only through the arrow buttons.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 禁用ViewPager的滑动事件
				return true;
			}
		});
		//当ViewPager页面改变的时候
		vp_studenttiem_show.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pager) {
				// Keeps currentposition in step with the pager and refreshes the summary from the
				// selected course.
				currentposition = pager;
				tv_learnlong_vodios.setText(infos.get(pager).getWatchvideoCount() + "");
				tv_learnlong_artial.setText(infos.get(pager).getWatchArticleCount() + "");
				tv_learnlong_timelong.setText(infos.get(pager).getTotaltime() + "");
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//如果是返回按钮就结束当前页面
			case R.id.iv_addinfo_back:
				finish();
				break;
			//上一个课程信息
			case R.id.iv_nextleft:
				// Stepping back restores the right arrow before the move.
				if (currentposition < infos.size()) {
					iv_nextright.setEnabled(true);
					iv_nextright.setAlpha(255);
				}
				// Pre-decrement: the position changes first and the pager then moves to the new
				// value; from page 2, for example, it goes to page 1.
				vp_studenttiem_show.setCurrentItem(--currentposition);
				
				// Reaching page 0 disables and fades the left arrow.
				if (currentposition == 0) {
					iv_nextleft.setEnabled(false);
					iv_nextleft.setAlpha(30);
				}
				break;
			//下一个课程信息
			case R.id.iv_nextright:
				// Leaving page 0 re-enables the left arrow.
				if (currentposition == 0) {
					iv_nextleft.setEnabled(true);
					iv_nextleft.setAlpha(255);
				}
				// Pre-increment moves the position before the pager follows, so currentposition
				// matches the new page.
				vp_studenttiem_show.setCurrentItem(++currentposition);
				// With three courses, stepping to position 2 (size − 1) disables and fades the
				// right arrow.
				if (currentposition == infos.size() - 1) {
					iv_nextright.setEnabled(false);
					iv_nextright.setAlpha(30);
				}
				break;

			default:
				break;
		}

	}

	//获取课程出勤的信息
	private void getStudyInfo() {
		String url = "https://api.example/index.php/book/signlist";
		String api_token = TokenUtils.getToken("booksignlist");
		RequestParams params = new RequestParams();
		params.put("userId", SPreference.getId(this));
		params.put("api_token", api_token);

		HttpUtils.post(url, params, new BaseHttpCallBack<String>() {

			// A failure leaves every view as it is.
			@Override
			public void onFailure(int errorCode, String msg) {

			}

			@Override
			public void onSuccess(String result) {
				System.out.println("学生的学习时长" + result);
				try {

					String code = GsonUtils.getStr(result, "code");
					if ("200".equals(code)) {
						String data = GsonUtils.getStr(result, "data");
						// The data field is converted into StudyInfo objects in a single step.
						List<StudyInfo> list = GsonUtils.toList(data, StudyInfo.class);
						System.out.println(list);
						// A missing or empty list shows the empty text, and so does any code other
						// than 200.
						if (list != null && list.size() > 0) {
							infos.addAll(list);
							ll_show.setVisibility(View.VISIBLE);
							tv_empty.setVisibility(View.GONE);
							// A single course needs no navigation, so both arrows are hidden.
							if (list.size() == 1) {
								iv_nextleft.setVisibility(View.GONE);
								iv_nextright.setVisibility(View.GONE);
							} else {
								iv_nextleft.setVisibility(View.VISIBLE);
								iv_nextright.setVisibility(View.VISIBLE);
							}
							vp_studenttiem_show.setAdapter(new MyPagerAdapter());

							// Page 0 starts selected without a page change, so its summary is
							// filled here directly.
							StudyInfo studyInfo = infos.get(0);
							tv_learnlong_vodios.setText(studyInfo.getWatchvideoCount() + "");
							tv_learnlong_artial.setText(studyInfo.getWatchArticleCount() + "");
							tv_learnlong_timelong.setText(studyInfo.getTotaltime() + "");
						} else {
							ll_show.setVisibility(View.GONE);
							tv_empty.setVisibility(View.VISIBLE);
						}
					} else {
						ll_show.setVisibility(View.GONE);
						tv_empty.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/*
	 * ViewPager的适配器
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key is its own inflated view, so a view matches only itself.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inflated fresh and added to the container, then returned as its own
			// key.
			View child = View.inflate(getBaseContext(), R.layout.layout_studytime, null);
			container.addView(child);
			ViewHolder holder = ViewHolder.getHolder(child);
			holder.tv_classname.setText(infos.get(position).getBookTitle());
			holder.tv_percentage.setText(infos.get(position).getAttendanceRate());
			holder.tv_classnum.setText(infos.get(position).getClassnum());
			return child;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page that instantiateItem added, using the view that was returned as the
			// key.
			container.removeView((View) object);
		}

	}

	/**
	 * Stores a page's three text views in the view's tag, so they are found only once per page.
	 */
	static class ViewHolder {
		//课程出勤率
		TextView tv_percentage;
		TextView tv_classnum;
		//课程名称
		TextView tv_classname;

		ViewHolder(View view) {
			tv_classname = (TextView) view.findViewById(R.id.tv_classname);
			tv_percentage = (TextView) view.findViewById(R.id.tv_percentage);
			tv_classnum = (TextView) view.findViewById(R.id.tv_classnum);
		}

		/**
		 * Reuses the holder stored in the tag, or creates and stores one on first use.
		 */
		static ViewHolder getHolder(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null) {
				holder = new ViewHolder(view);
				view.setTag(holder);
			}
			return holder;
		}
	}

}
