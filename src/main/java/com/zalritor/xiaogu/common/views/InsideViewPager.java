package com.zalritor.xiaogu.common.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * ViewPager placed inside a vertical scroller: while a finger is down it keeps the parents from
 * taking the gesture, and gives it back only when the finger clearly moves vertically, so
 * horizontal swipes page and vertical ones scroll the parent.
 */
public class InsideViewPager extends ViewPager {
	private float downX;
	private float downY;
	private final int touchSlop;

	public InsideViewPager(Context context) {
		this(context, null);
	}

	public InsideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ViewParent parent = getParent();
		if (parent != null) {
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downX = ev.getX();
					downY = ev.getY();
					parent.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_MOVE:
					float dx = Math.abs(ev.getX() - downX);
					float dy = Math.abs(ev.getY() - downY);
					if (dy > touchSlop && dy > dx) {
						parent.requestDisallowInterceptTouchEvent(false);
					}
					break;
				default:
					break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
