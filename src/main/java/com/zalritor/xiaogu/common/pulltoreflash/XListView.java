package com.zalritor.xiaogu.common.pulltoreflash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with pull-to-refresh: pulling down at the top reveals a header row, and releasing it
 * once fully shown calls onRefresh and keeps it shown until stopRefresh. When load-more is
 * enabled, a footer row loads more on a tap, on a pull up at the bottom, or (auto load) as soon as
 * the end of the list comes into view, until stopLoadMore.
 * <p>
 * The list adds exactly one header row of its own (position 0, before the caller's headers) and
 * one footer row (when the first adapter is set); neither is clickable.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private PullRefresh pull;
	private LinearLayout footerView;
	private boolean footerAdded;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		pull = new PullRefresh(context) {
			@Override
			boolean atTop() {
				View first = getChildAt(0);
				return getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= getListPaddingTop());
			}

			@Override
			boolean headerInView() {
				return getFirstVisiblePosition() == 0;
			}

			@Override
			boolean atBottom() {
				if (getAdapter() == null || getChildCount() == 0) {
					return false;
				}
				View last = getChildAt(getChildCount() - 1);
				return getLastVisiblePosition() == getCount() - 1 && last.getBottom() <= getHeight() - getListPaddingBottom();
			}

			@Override
			void headerPulled() {
				setSelection(0);
			}

			@Override
			void passOn(MotionEvent ev) {
				XListView.super.onTouchEvent(ev);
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

		LinearLayout header = new LinearLayout(context);
		pull.addHeaderTo(header);
		addHeaderView(header, null, false);

		footerView = new LinearLayout(context);
		footerView.addView(pull.footerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, pull.footerHeight));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (footerView != null && !footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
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

	public void setXListViewListener(IXListViewListener listener) {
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
	public boolean onTouchEvent(MotionEvent ev) {
		return pull.onTouchEvent(ev) || super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (pull != null && pull.canAutoLoad() && getAdapter() != null
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			pull.startLoadMore();
		}
	}
}
