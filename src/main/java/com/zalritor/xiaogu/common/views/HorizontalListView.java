/*
 * Keeps only the adapter views that cover the visible part of a horizontally scrolled content
 * strip as children. A scroll change goes through setScrollPos into fill(). fill() trims children
 * off either side into per-type pools, adds new ones from the adapter (reusing pooled views),
 * clamps scrollPos and lays the children out. Child i is adapter item firstPosition + i, placed at
 * firstLeft plus the widths of the children before it. Each gesture starts in dispatchTouchEvent
 * and becomes a drag past the horizontal touch slop. It ends in an OverScroller fling, or in an
 * item click when there was no drag. Adapter changes only set a flag, and the next onLayout drops
 * all children and rebuilds from firstPosition.
 */
package com.zalritor.xiaogu.common.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontally scrolling list. Only the items in view exist as children; items leaving the view
 * are kept for reuse as convertView. A tap on an item calls the OnItemClickListener with the
 * adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	/**
	 * Registered with observer in setAdapter; measure, layout, fill and onTouchEvent do nothing
	 * with it while it is null.
	 */
	private ListAdapter adapter;
	/**
	 * Set by the observer and consumed by the next onLayout, which then rebuilds every child.
	 */
	private boolean dataChanged;
	/** Adapter position of the first child. */
	private int firstPosition;
	/** Left edge of the first child in content coordinates. */
	private int firstLeft;
	/** Content x shown at the left edge of the view. */
	private int scrollPos;
	/** Largest scrollPos, known once the last item has been laid out. */
	private int maxScroll = Integer.MAX_VALUE;
	/**
	 * Pools of detached item views, indexed by the adapter's view type; obtainView takes from the
	 * end of a pool, so the view put back last is reused first.
	 */
	private final List<List<View>> recycled = new ArrayList<List<View>>();

	private final OverScroller scroller;
	/**
	 * Obtained on each ACTION_DOWN and released in endGesture; dispatchTouchEvent feeds it every
	 * event, including those a child handled before the drag began.
	 */
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minimumVelocity;
	private final int maximumVelocity;
	private float downX;
	private float downY;
	private float lastX;
	/**
	 * True once the gesture moves past the slop mostly horizontally, or at once if it began during
	 * a fling; onInterceptTouchEvent then takes the events from the children.
	 */
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	/**
	 * Runs once per animation frame: moves to the scroller's current x through setScrollPos, which
	 * refills and clamps, and posts itself again until the scroller has finished.
	 */
	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				setScrollPos(scroller.getCurrX());
				if (!scroller.isFinished()) {
					ViewCompat.postOnAnimation(HorizontalListView.this, this);
				}
			}
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Children and pools belong to the old adapter, so they are dropped together with the
		// scroll state.
		scroller.forceFinished(true);
		removeAllViewsInLayout();
		recycled.clear();
		firstPosition = 0;
		firstLeft = 0;
		scrollPos = 0;
		maxScroll = Integer.MAX_VALUE;
		dataChanged = false;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		// Items have no selection state.
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Items have no selection state.
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// With an EXACTLY height the superclass result stands; otherwise the first item is
		// measured with unlimited height and padding is added, capped by an AT_MOST size. Example:
		// item 120, padding 8 + 8, AT_MOST 100 gives min(136, 100) = 100.
		if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			// Wrap the height of the first item.
			View child = obtainView(0);
			measureItem(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			// The measuring view goes into the pool, so fill can reuse it as convertView.
			recycle(0, child);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		// firstPosition and firstLeft survive the rebuild, so the list reappears where it was
		// unless the adapter shrank below firstPosition.
		if (dataChanged || changed) {
			// Items or sizes may have changed: rebuild from the first visible position.
			dataChanged = false;
			removeAllViewsInLayout();
			recycled.clear();
			if (firstPosition >= adapter.getCount()) {
				firstPosition = 0;
				firstLeft = 0;
				scrollPos = 0;
			}
			maxScroll = Integer.MAX_VALUE;
		}
		fill();
	}

	/**
	 * Drags and fling frames both arrive here; fill applies the 0 and maxScroll bounds.
	 */
	private void setScrollPos(int x) {
		scrollPos = x;
		fill();
		invalidate();
	}

	/**
	 * Adds and removes children so that the visible part of the content is covered, clamps the
	 * scroll position and places the children.
	 */
	private void fill() {
		if (adapter == null) {
			return;
		}
		// Before the first layout the width is 0; onLayout calls fill again once the size is
		// known.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			return;
		}
		int count = adapter.getCount();
		if (scrollPos < 0) {
			scrollPos = 0;
		}
		// The second pass trims and extends again after this pass has changed scrollPos (the clamp
		// to maxScroll) or firstLeft (the reset to 0), so the children match the final values.
		for (int pass = 0; pass < 2; pass++) {
			// Drop children that have moved out of view.
			while (getChildCount() > 0 && firstLeft + getChildAt(0).getMeasuredWidth() <= scrollPos) {
				removeFirst();
			}
			// After removeViewInLayout, firstPosition + getChildCount() is the removed child's
			// position, which recycle needs to look up its view type.
			while (getChildCount() > 0 && contentRight() - getChildAt(getChildCount() - 1).getMeasuredWidth() >= scrollPos + width) {
				View last = getChildAt(getChildCount() - 1);
				removeViewInLayout(last);
				recycle(firstPosition + getChildCount(), last);
			}
			// Extend to the right.
			int right = contentRight();
			int position = firstPosition + getChildCount();
			while (right < scrollPos + width && position < count) {
				View child = addItem(position, -1);
				right += child.getMeasuredWidth();
				position++;
			}
			// Reaching the last item fixes the real limit. Example: width 1000 and three items of
			// 300 give right 900 and maxScroll max(0, -100) = 0, so a list narrower than the view
			// cannot scroll.
			if (position >= count) {
				maxScroll = Math.max(0, right - width);
				if (scrollPos > maxScroll) {
					scrollPos = maxScroll;
				}
			}
			// Extend to the left.
			while (firstLeft > scrollPos && firstPosition > 0) {
				View child = addItem(firstPosition - 1, 0);
				firstPosition--;
				firstLeft -= child.getMeasuredWidth();
			}
			if (firstPosition == 0 && firstLeft > 0) {
				// Nothing before the first item.
				firstLeft = 0;
			}
		}
		// Content x maps to view x by subtracting scrollPos and adding the left padding. Example:
		// firstLeft 600, scrollPos 750 and padding 0 place the first child at -150, partly hidden.
		int x = firstLeft - scrollPos + getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private int contentRight() {
		int right = firstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			right += getChildAt(i).getMeasuredWidth();
		}
		return right;
	}

	private void removeFirst() {
		View first = getChildAt(0);
		removeViewInLayout(first);
		recycle(firstPosition, first);
		firstLeft += first.getMeasuredWidth();
		firstPosition++;
	}

	/**
	 * index -1 appends and 0 prepends; addViewInLayout does not request another layout, which
	 * matters since this runs inside onLayout and fling frames.
	 */
	private View addItem(int position, int index) {
		View child = obtainView(position);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, params, true);
		measureItem(child, MeasureSpec.makeMeasureSpec(
				Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.AT_MOST));
		return child;
	}

	/**
	 * Negative or not yet pooled types get a null convertView, so the adapter builds a new view.
	 */
	private View obtainView(int position) {
		int type = adapter.getItemViewType(position);
		View convertView = null;
		if (type >= 0 && type < recycled.size() && !recycled.get(type).isEmpty()) {
			List<View> views = recycled.get(type);
			convertView = views.remove(views.size() - 1);
		}
		return adapter.getView(position, convertView, this);
	}

	/**
	 * Negative view types are never pooled; the pool list grows to cover the largest type seen.
	 */
	private void recycle(int position, View view) {
		int type = adapter.getItemViewType(position);
		if (type < 0) {
			return;
		}
		while (recycled.size() <= type) {
			recycled.add(new ArrayList<View>());
		}
		recycled.get(type).add(view);
	}

	/**
	 * A positive width or height in the LayoutParams is used exactly; otherwise width is unbounded
	 * and height follows the given spec.
	 */
	private void measureItem(View child, int heightSpec) {
		LayoutParams params = child.getLayoutParams();
		int widthSpec = params != null && params.width > 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (params != null && params.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Starting here rather than in onTouchEvent records the down point and stops a fling even
		// when a child takes the down event.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startGesture(ev);
		}
		if (velocityTracker != null) {
			velocityTracker.addMovement(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returning dragging takes the rest of the gesture from the child once a drag is seen; an up
	 * or cancel without a drag ends the gesture here, since onTouchEvent may not receive it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (!dragging) {
					checkDrag(ev);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (!dragging) {
					endGesture();
				}
				break;
			default:
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (!dragging) {
					checkDrag(ev);
				}
				if (dragging) {
					// A finger moving left gives a positive delta. lastX moves only by the whole
					// pixels, carrying the fraction. Example: lastX 100, x 97.6 gives delta 2 and
					// lastX 98, keeping 0.4 px.
					int delta = (int) (lastX - ev.getX());
					if (delta != 0) {
						lastX -= delta;
						setScrollPos(Math.min(scrollPos + delta, maxScroll));
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					if (velocityTracker != null) {
						// Pixels per second, capped at the platform maximum; negated because the
						// content moves against the finger.
						velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
						int velocity = (int) velocityTracker.getXVelocity();
						if (Math.abs(velocity) > minimumVelocity) {
							scroller.fling(scrollPos, 0, -velocity, 0, 0,
									maxScroll == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : maxScroll, 0, 0);
							ViewCompat.postOnAnimation(this, flingRunnable);
						}
					}
				} else {
					clickAt(ev.getX(), ev.getY());
				}
				endGesture();
				break;
			case MotionEvent.ACTION_CANCEL:
				endGesture();
				break;
			default:
				break;
		}
		return true;
	}

	private void startGesture(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		lastX = downX;
		// A touch during a fling stops it and starts a drag.
		dragging = !scroller.isFinished();
		scroller.forceFinished(true);
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		} else {
			velocityTracker.clear();
		}
	}

	/**
	 * Only a mostly horizontal move past the slop starts a drag, leaving vertical moves to the
	 * parent. lastX restarts at the current x, so the slop distance does not jump the content.
	 */
	private void checkDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		if (dx > touchSlop && dx > dy) {
			dragging = true;
			lastX = ev.getX();
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void endGesture() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Child bounds are in the same coordinates as the event; a tap on a disabled item does
	 * nothing.
	 */
	private void clickAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int position = firstPosition + i;
				if (adapter.isEnabled(position)) {
					performItemClick(child, position, adapter.getItemId(position));
				}
				return;
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the pending frame and finishing the scroller keeps a fling from running after
		// detach.
		removeCallbacks(flingRunnable);
		scroller.forceFinished(true);
		super.onDetachedFromWindow();
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}
}
