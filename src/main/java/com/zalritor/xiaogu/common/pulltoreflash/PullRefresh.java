package com.zalritor.xiaogu.common.pulltoreflash;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The pull-to-refresh part shared by XListView and XScrollView: the header and footer views, their
 * state and animations, and the pull gesture. The view attaches header and footer, tells how its
 * top and bottom are detected, and passes the refresh and load-more calls to its listener.
 */
abstract class PullRefresh {

	/** Finger movement per pixel of header or footer stretch. */
	private static final float OFFSET_RATIO = 1.8f;
	private static final int ANIMATION_DURATION = 250;

	boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private boolean autoLoadEnable;
	private boolean refreshing;
	private boolean loading;

	/** The header; its height follows the pull, with its content at the bottom. */
	private final FrameLayout headerContainer;
	private final TextView headerHint;
	private final TextView headerTime;
	private final int headerContentHeight;
	private ValueAnimator headerAnimator;

	/** The footer, hidden until load-more is enabled; the view gives it footerHeight. */
	final LinearLayout footerContent;
	final int footerHeight;
	private final TextView footerHint;
	private int footerStretch;
	private final int loadThreshold;
	private ValueAnimator footerAnimator;

	private float lastY = -1;
	/** Set while this gesture stretches the header or footer instead of scrolling the view. */
	private boolean pulling;

	PullRefresh(Context context) {
		headerContentHeight = dp(context, 60);
		footerHeight = headerContentHeight * 3 / 4;
		loadThreshold = dp(context, 50);

		headerContainer = new FrameLayout(context);
		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerHint = newText(context, 14);
		headerHint.setText("下拉刷新");
		headerContent.addView(headerHint);
		headerTime = newText(context, 12);
		headerTime.setVisibility(View.GONE);
		headerContent.addView(headerTime);
		headerContainer.addView(headerContent, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, headerContentHeight, Gravity.BOTTOM));

		footerContent = new LinearLayout(context);
		footerContent.setGravity(Gravity.CENTER);
		footerHint = newText(context, 14);
		footerHint.setText("查看更多");
		footerContent.addView(footerHint);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerContent.setVisibility(View.GONE);
	}

	private static TextView newText(Context context, int sp) {
		TextView text = new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		text.setTextColor(0xFF999999);
		text.setGravity(Gravity.CENTER);
		return text;
	}

	private static int dp(Context context, float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	/** Whether the view shows its very top, so a pull down opens the header. */
	abstract boolean atTop();

	/** Whether the header is in view, so an open header follows the finger. */
	boolean headerInView() {
		return atTop();
	}

	/** Whether the view shows its very bottom, so a pull up stretches the footer. */
	abstract boolean atBottom();

	/** Called after each step of a header pull. */
	void headerPulled() {
	}

	/** Hands an event to the view's own touch handling. */
	abstract void passOn(MotionEvent ev);

	abstract void onRefresh();

	abstract void onLoadMore();

	/** Adds the header to the parent with no height, as pulls set it. */
	void addHeaderTo(LinearLayout parent) {
		parent.addView(headerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
	}

	void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable && !refreshing) {
			setHeaderHeight(0);
		}
	}

	void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (!enable) {
			loading = false;
			footerHint.setText("查看更多");
			setFooterStretch(0);
		}
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	void setAutoLoadEnable(boolean enable) {
		autoLoadEnable = enable;
	}

	void setRefreshTime(String time) {
		headerTime.setText("最近更新：" + time);
		headerTime.setVisibility(View.VISIBLE);
	}

	void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerHint.setText("下拉刷新");
			resetHeader();
		}
	}

	void stopLoadMore() {
		if (loading) {
			loading = false;
			footerHint.setText("查看更多");
		}
	}

	/** Whether a load-more may start now. */
	boolean canLoad() {
		return pullLoadEnable && !loading;
	}

	/** Whether reaching the end should load more by itself now. */
	boolean canAutoLoad() {
		return autoLoadEnable && canLoad();
	}

	/** Starts a gesture at this touch down. */
	void down(MotionEvent ev) {
		lastY = ev.getRawY();
		pulling = false;
	}

	/** Handles a touch on the view: true when a pull takes it, false to leave it to the view. */
	boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				down(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				float delta = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				int headerHeight = headerHeight();
				if (pullRefreshEnable && (headerHeight > 0 ? headerInView() : delta > 0 && atTop())) {
					startPulling(ev);
					setHeaderHeight(headerHeight + (int) (delta / OFFSET_RATIO));
					headerPulled();
					return true;
				}
				if (canLoad() && atBottom() && (footerStretch > 0 || delta < 0)) {
					startPulling(ev);
					setFooterStretch(footerStretch - (int) (delta / OFFSET_RATIO));
					return true;
				}
				if (pulling) {
					// Back to scrolling: the view starts a new gesture here.
					pulling = false;
					passOnAs(ev, MotionEvent.ACTION_DOWN);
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
				return wasPulling;
			default:
				break;
		}
		return false;
	}

	private void startPulling(MotionEvent ev) {
		if (!pulling) {
			pulling = true;
			stopAnimator(headerAnimator);
			stopAnimator(footerAnimator);
			// The view forgets the touch, so it neither scrolls nor clicks a list row for it.
			passOnAs(ev, MotionEvent.ACTION_CANCEL);
		}
	}

	private void passOnAs(MotionEvent ev, int action) {
		MotionEvent copy = MotionEvent.obtain(ev);
		copy.setAction(action);
		passOn(copy);
		copy.recycle();
	}

	private void startRefresh() {
		refreshing = true;
		headerHint.setText("正在刷新...");
		onRefresh();
	}

	void startLoadMore() {
		if (!canLoad()) {
			return;
		}
		loading = true;
		footerHint.setText("正在加载...");
		onLoadMore();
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
