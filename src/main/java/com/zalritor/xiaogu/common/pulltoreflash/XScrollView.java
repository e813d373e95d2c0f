package com.zalritor.xiaogu.common.pulltoreflash;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * ScrollView with pull-to-refresh around a content view given with setView: pulling down at the
 * top reveals a header, and releasing it once fully shown calls onRefresh and keeps it shown until
 * stopRefresh. When load-more is enabled, a footer under the content loads more on a tap, on a
 * pull up at the bottom, or (auto load) when the bottom is scrolled into view, until
 * stopLoadMore.
 * <p>
 * The view builds its own single child (header, content, footer), so a layout must not give it
 * children.
 */
public class XScrollView extends ScrollView {

	public interface IXScrollViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Finger movement per pixel of header or footer stretch. */
	private static final float OFFSET_RATIO = 1.8f;
	private static final int ANIMATION_DURATION = 250;

	private IXScrollViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private boolean autoLoadEnable;
	private boolean refreshing;
	private boolean loading;

	private LinearLayout contentLayout;
	private FrameLayout headerContainer;
	private TextView headerHint;
	private TextView headerTime;
	private int headerContentHeight;
	private ValueAnimator headerAnimator;

	private LinearLayout footerContent;
	private TextView footerHint;
	private int footerStretch;
	private int loadThreshold;
	private ValueAnimator footerAnimator;

	private int touchSlop;
	private float downY;
	private float lastY = -1;
	/** Set while this gesture stretches the header or footer instead of scrolling. */
	private boolean pulling;

	public XScrollView(Context context) {
		super(context);
		init(context);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerContentHeight = dp(60);
		loadThreshold = dp(50);
		setFillViewport(true);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		headerContainer = new FrameLayout(context);
		layout.addView(headerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerHint = newText(context, 14);
		headerHint.setText("下拉刷新");
		headerContent.addView(headerHint);
		headerTime = newText(context, 12);
		headerTime.setVisibility(GONE);
		headerContent.addView(headerTime);
		headerContainer.addView(headerContent, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, headerContentHeight, Gravity.BOTTOM));

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(contentLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		footerHint = newText(context, 14);
		footerHint.setText("查看更多");
		footerContent.addView(footerHint);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerContent.setVisibility(GONE);
		layout.addView(footerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		footerContent.setMinimumHeight(headerContentHeight * 3 / 4);

		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private static TextView newText(Context context, int sp) {
		TextView text = new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		text.setTextColor(0xFF999999);
		text.setGravity(Gravity.CENTER);
		return text;
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** Shows this view as the scrolled content, replacing any earlier one. */
	public void setView(View content) {
		contentLayout.removeAllViews();
		if (content != null) {
			contentLayout.addView(content, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable && !refreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (!enable) {
			loading = false;
			footerHint.setText("查看更多");
			setFooterStretch(0);
		}
		footerContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setAutoLoadEnable(boolean enable) {
		autoLoadEnable = enable;
	}

	public void setIXScrollViewListener(IXScrollViewListener listener) {
		this.listener = listener;
	}

	public void setRefreshTime(String time) {
		headerTime.setText("最近更新：" + time);
		headerTime.setVisibility(VISIBLE);
	}

	/** Ends a refresh: the header closes. */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerHint.setText("下拉刷新");
			resetHeader();
		}
	}

	/** Ends a load-more: the footer can load again. */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerHint.setText("查看更多");
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getRawY();
				lastY = downY;
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float moved = ev.getRawY() - downY;
				// ScrollView takes no vertical drags when its content fits: the pulls are taken here.
				if (pullRefreshEnable && getScrollY() == 0 && moved > touchSlop) {
					return true;
				}
				if (pullLoadEnable && !loading && atBottom() && -moved > touchSlop) {
					return true;
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float delta = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				int headerHeight = headerHeight();
				if (pullRefreshEnable && getScrollY() == 0 && (headerHeight > 0 || delta > 0)) {
					startPulling(ev);
					setHeaderHeight(headerHeight + (int) (delta / OFFSET_RATIO));
					return true;
				}
				if (pullLoadEnable && !loading && atBottom() && (footerStretch > 0 || delta < 0)) {
					startPulling(ev);
					setFooterStretch(footerStretch - (int) (delta / OFFSET_RATIO));
					return true;
				}
				if (pulling) {
					// Back to scrolling: the ScrollView starts a new drag here.
					pulling = false;
					MotionEvent down = MotionEvent.obtain(ev);
					down.setAction(MotionEvent.ACTION_DOWN);
					super.onTouchEvent(down);
					down.recycle();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				boolean wasPulling = pulling;
				pulling = false;
				if (headerHeight() > 0) {
					if (pullRefreshEnable && !refreshing && headerHeight() > headerContentHeight) {
						startRefresh();
					}
					resetHeader();
				}
				if (footerStretch > 0) {
					if (pullLoadEnable && footerStretch > loadThreshold) {
						startLoadMore();
					}
					resetFooter();
				}
				if (wasPulling) {
					return true;
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void startPulling(MotionEvent ev) {
		if (!pulling) {
			pulling = true;
			stopAnimator(headerAnimator);
			stopAnimator(footerAnimator);
			// The ScrollView forgets the touch, so it does not scroll for it.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
	}

	private boolean atBottom() {
		View child = getChildAt(0);
		return child != null && getScrollY() + getHeight() >= child.getBottom() + getPaddingBottom();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (autoLoadEnable && pullLoadEnable && !loading && atBottom()) {
			startLoadMore();
		}
	}

	private void startRefresh() {
		refreshing = true;
		headerHint.setText("正在刷新...");
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		footerHint.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int headerHeight() {
		return headerContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
		params.height = Math.max(0, height);
		headerContainer.setLayoutParams(params);
		if (!refreshing) {
			headerHint.setText(params.height > headerContentHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	/** Animates the header to its resting height: its full height while refreshing, else 0. */
	private void resetHeader() {
		int height = headerHeight();
		int target = refreshing ? Math.min(height, headerContentHeight) : 0;
		stopAnimator(headerAnimator);
		if (target == height) {
			return;
		}
		headerAnimator = ValueAnimator.ofInt(height, target);
		headerAnimator.setDuration(ANIMATION_DURATION);
		headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		headerAnimator.start();
	}

	private void setFooterStretch(int stretch) {
		footerStretch = Math.max(0, stretch);
		footerContent.setPadding(0, 0, 0, footerStretch);
		if (!loading) {
			footerHint.setText(footerStretch > loadThreshold ? "松开载入更多" : "查看更多");
		}
	}

	private void resetFooter() {
		stopAnimator(footerAnimator);
		footerAnimator = ValueAnimator.ofInt(footerStretch, 0);
		footerAnimator.setDuration(ANIMATION_DURATION);
		footerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setFooterStretch((Integer) animation.getAnimatedValue());
			}
		});
		footerAnimator.start();
	}

	private static void stopAnimator(ValueAnimator animator) {
		if (animator != null) {
			animator.cancel();
		}
	}
}
