package com.zalritor.xiaogu.common.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalritor.xiaogu.common.swipemenulistview.SwipeMenuListView;

/**
 * SwipeMenuListView inside a ViewPager page. While a pager is set with setNestedpParent, that
 * pager is kept from taking the list's touch gestures (so a left swipe opens a row menu instead of
 * turning the page); with null the pager may take horizontal swipes as usual.
 */
public class MySwipMenuLv extends SwipeMenuListView {
	private ViewPager nestedParent;

	public MySwipMenuLv(Context context) {
		super(context);
	}

	public MySwipMenuLv(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySwipMenuLv(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setNestedpParent(ViewPager nestedParent) {
		this.nestedParent = nestedParent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Checked after the event has gone through, since the caller's OnTouchListener chooses the
		// pager while handling it.
		int action = ev.getActionMasked();
		if (nestedParent != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
			nestedParent.requestDisallowInterceptTouchEvent(true);
		}
		return handled;
	}
}
