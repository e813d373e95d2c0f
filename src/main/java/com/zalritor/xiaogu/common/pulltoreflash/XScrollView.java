package com.zalritor.xiaogu.common.pulltoreflash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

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

	private IXScrollViewListener listener;
	private PullRefresh pull;
	private LinearLayout contentLayout;

	private int touchSlop;
	private float downY;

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
		setFillViewport(true);
		pull = new PullRefresh(context) {
			@Override
			boolean atTop() {
				return getScrollY() == 0;
			}

			@Override
			boolean atBottom() {
				View child = getChildAt(0);
				return child != null && getScrollY() + getHeight() >= child.getBottom() + getPaddingBottom();
			}

			@Override
			void passOn(MotionEvent ev) {
				XScrollView.super.onTouchEvent(ev);
			}

			@Override
			void onRefresh() {
				if (listener != null) {
					listener.onRefresh();
				}
			}

			@Override
			void onLoadMore() {
				if (listener != null) {
					listener.onLoadMore();
				}
			}
		};

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		pull.addHeaderTo(layout);

		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(contentLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		layout.addView(pull.footerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		pull.footerContent.setMinimumHeight(pull.footerHeight);

		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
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
		pull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		pull.setPullLoadEnable(enable);
	}

	public void setAutoLoadEnable(boolean enable) {
		pull.setAutoLoadEnable(enable);
	}

	public void setIXScrollViewListener(IXScrollViewListener listener) {
		this.listener = listener;
	}

	public void setRefreshTime(String time) {
		pull.setRefreshTime(time);
	}

	/** Ends a refresh: the header closes. */
	public void stopRefresh() {
		pull.stopRefresh();
	}

	/** Ends a load-more: the footer can load again. */
	public void stopLoadMore() {
		pull.stopLoadMore();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getRawY();
				pull.down(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				float moved = ev.getRawY() - downY;
				// ScrollView takes no vertical drags when its content fits: the pulls are taken here.
				if (pull.pullRefreshEnable && getScrollY() == 0 && moved > touchSlop) {
					return true;
				}
				if (pull.canLoad() && pull.atBottom() && -moved > touchSlop) {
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
		return pull.onTouchEvent(ev) || super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (pull != null && pull.canAutoLoad() && pull.atBottom()) {
			pull.startLoadMore();
		}
	}
}
