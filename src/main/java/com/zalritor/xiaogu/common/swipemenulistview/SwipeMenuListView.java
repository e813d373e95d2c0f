/*
 * Turns a horizontal drag on a list row into a reveal offset for that row's menu.
 * onInterceptTouchEvent and onTouchEvent share touchState, touchRow, openRow and the down
 * coordinates. Each ACTION_DOWN runs handleDown, which picks the touched row and closes any other
 * open menu. checkSwipe then classifies the first move past the touch slop, and while in
 * STATE_SWIPE each move shifts the row. Up or cancel calls settle, which snaps the row open or
 * shut. MenuAdapter wraps the caller's adapter so that every row is a MenuRow, and one field,
 * openRow, tracks the open row.
 */
package com.zalritor.xiaogu.common.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * ListView whose rows hide a menu at their right edge: swiping a row to the left reveals the menu
 * built by the SwipeMenuCreator, a tap on a menu button calls the OnMenuItemClickListener with the
 * row's adapter position and the button's index, and a touch anywhere else closes the open menu.
 * <p>
 * Each row is a ViewGroup wrapping the adapter's view: child 0 is the adapter's view, child 1 a
 * horizontal LinearLayout whose child i is the button of menu item i (clickable even while the
 * menu is closed).
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * touchState is set to REST on each down, changes once to SWIPE or OTHER in checkSwipe, and
	 * returns to REST on up or cancel.
	 */
	private static final int STATE_REST = 0;
	private static final int STATE_SWIPE = 1;
	/** The gesture is not a swipe (the list scrolls or it went right on a closed row). */
	private static final int STATE_OTHER = 2;
	private static final int ANIMATION_DURATION = 200;

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	/**
	 * The row left open after a swipe, or null; it is cleared when that row closes, is rebound, or
	 * the adapter changes.
	 */
	private MenuRow openRow;
	/**
	 * The row under the current gesture's down point, or null when the down point is on no
	 * MenuRow.
	 */
	private MenuRow touchRow;
	private int touchState;
	/** Set when a touch only closes the open menu: the rest of that gesture is ignored. */
	private boolean swallowGesture;
	private float downX;
	private float downY;
	/**
	 * The row's offset when the swipe started; each move sets the offset to this minus the
	 * finger's travel since downX.
	 */
	private int downOffset;
	private final int touchSlop;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
		// With no adapter there are no rows to rebuild; rows created later build their menus in
		// bind.
		if (getAdapter() != null) {
			// Rebinds the rows in view, which rebuilds their menus.
			invalidateViews();
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old rows go with the old adapter, so references to them are dropped before the new
		// adapter is wrapped.
		openRow = null;
		touchRow = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A ViewGroup consults onInterceptTouchEvent on every down, so every gesture
				// passes here. Returning true for a down that only closes a menu keeps it from the
				// row's children, so no button or item click fires.
				handleDown(ev);
				if (swallowGesture) {
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Once a gesture is swallowed or swiping, moves are taken from the children, which
				// then receive a cancel.
				if (swallowGesture || touchState == STATE_SWIPE) {
					return true;
				}
				// Moves reach here while a child, such as a menu button, holds the touch;
				// checkSwipe decides whether to take the gesture over.
				if (touchState == STATE_REST && checkSwipe(ev)) {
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
		int action = ev.getActionMasked();
		// The rest of a closing gesture, including its up, is consumed, so the list neither
		// scrolls nor clicks; the flag clears when the gesture ends.
		if (swallowGesture) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				swallowGesture = false;
			}
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_MOVE:
				// When no child took the down, moves arrive here directly and skip the intercept
				// path, so the swipe check is repeated here.
				if (touchState == STATE_REST) {
					checkSwipe(ev);
				}
				if (touchState == STATE_SWIPE) {
					// Dragging left grows the offset: with downOffset 0 and the finger 60 px left
					// of downX, the offset becomes 60, clamped by setOffset to 0..menuWidth.
					touchRow.setOffset(downOffset - (int) (ev.getX() - downX));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Returning without calling super skips the list's own up handling, so no item
				// click follows a swipe.
				if (touchState == STATE_SWIPE) {
					touchState = STATE_REST;
					settle(touchRow);
					return true;
				}
				// A gesture that never became a swipe falls through to the list's normal up
				// handling, which may click the item.
				touchState = STATE_REST;
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void handleDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		touchState = STATE_REST;
		swallowGesture = false;
		touchRow = rowAt(downY);
		if (openRow != null) {
			// The menu covers x from width - offset to width. For example, a row width of 1080 and
			// an offset of 300 put the buttons at x >= 780.
			boolean onOpenMenu = touchRow == openRow && downX >= openRow.getWidth() - openRow.offset;
			if (!onOpenMenu) {
				openRow.smoothTo(0);
				openRow = null;
				swallowGesture = true;
			}
		}
		downOffset = touchRow != null ? touchRow.offset : 0;
	}

	/**
	 * Decides from a move whether the gesture swipes the touched row; if so, takes it over from
	 * the list and the parents.
	 */
	private boolean checkSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// A mostly vertical move past the slop is a scroll; the state becomes OTHER and the
		// gesture is never checked again.
		if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
			touchState = STATE_OTHER;
			return false;
		}
		// Within the slop, or no more horizontal than vertical: still undecided, so the next move
		// is checked again.
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		// No row, an empty menu, or a rightward drag on a closed row cannot swipe. For example, dx
		// = +20 at offset 0 gives OTHER, while dx = +20 on an open row starts closing it.
		if (touchRow == null || touchRow.menuWidth == 0 || (dx > 0 && touchRow.offset == 0)) {
			touchState = STATE_OTHER;
			return false;
		}
		touchState = STATE_SWIPE;
		touchRow.stopAnimation();
		// Rebasing downX and downOffset here keeps the distance already moved inside the slop from
		// appearing as a jump.
		downX = ev.getX();
		downOffset = touchRow.offset;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		// Clears the pressed row and any pending item click or long click.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		// The cancel goes to ListView's handler through super, not through this class's
		// onTouchEvent, so touchState stays SWIPE.
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	private void settle(MenuRow row) {
		// More than half revealed snaps open: with menuWidth 300, an offset of 151 opens the row
		// and 150 closes it.
		if (row.offset > row.menuWidth / 2) {
			row.smoothTo(row.menuWidth);
			openRow = row;
		} else {
			row.smoothTo(0);
			if (openRow == row) {
				openRow = null;
			}
		}
	}

	private MenuRow rowAt(float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// getTop and getBottom are relative to this list, the same frame as the event's
			// coordinates.
			if (child instanceof MenuRow && y >= child.getTop() && y < child.getBottom()) {
				return (MenuRow) child;
			}
		}
		return null;
	}

	private void onMenuButtonClick(MenuRow row, int index) {
		int position = row.position;
		SwipeMenu menu = row.menu;
		row.smoothTo(0);
		if (openRow == row) {
			openRow = null;
		}
		if (onMenuItemClickListener != null) {
			onMenuItemClickListener.onMenuItemClick(position, menu, index);
		}
	}

	/**
	 * Wraps the caller's adapter: every row view is put into a MenuRow.
	 */
	private class MenuAdapter implements WrapperListAdapter {
		/**
		 * Every call except getView is forwarded unchanged, so counts, ids, view types and
		 * observers remain the caller's.
		 */
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled MenuRow hands its inner content back to the wrapped adapter as
			// convertView; any other convertView is replaced by null.
			MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
			View content = adapter.getView(position, row == null ? null : row.content, parent);
			if (row == null) {
				row = new MenuRow(getContext());
			}
			row.bind(content, position);
			return row;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * One row: the adapter's view, moved left by offset, and the menu buttons right of it.
	 */
	private class MenuRow extends ViewGroup {
		private View content;
		private final LinearLayout menuView;
		private SwipeMenu menu;
		/**
		 * The creator the current menu was built with; bind rebuilds the menu when the list's
		 * creator changes.
		 */
		private SwipeMenuCreator builtWith;
		private int position;
		/** How far the menu is revealed, 0..menuWidth. */
		private int offset;
		private int menuWidth;
		private ValueAnimator animator;

		MenuRow(Context context) {
			super(context);
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			addView(menuView);
		}

		void bind(View newContent, int position) {
			if (newContent != content) {
				if (content != null) {
					removeView(content);
				}
				// The adapter may return a view that is still in another MenuRow, and a view can
				// have only one parent.
				if (newContent.getParent() instanceof MenuRow) {
					((MenuRow) newContent.getParent()).removeView(newContent);
				}
				content = newContent;
				addView(content, 0);
			}
			this.position = position;
			// The menu is built once per creator, not once per position, so the same buttons are
			// reused across rebinds.
			if (menu == null || builtWith != menuCreator) {
				buildMenu();
			}
			// A reused row starts closed.
			stopAnimation();
			setOffset(0);
			// openRow must not keep pointing at a row that now shows a different position.
			if (openRow == this) {
				openRow = null;
			}
		}

		private void buildMenu() {
			menuView.removeAllViews();
			menu = new SwipeMenu();
			builtWith = menuCreator;
			// With no creator the menu is empty, menuWidth stays 0, and checkSwipe refuses to
			// swipe the row.
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			menuWidth = 0;
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				final int index = i;
				SwipeMenuItem item = items.get(i);
				ImageView button = new ImageView(getContext());
				button.setScaleType(ImageView.ScaleType.CENTER);
				if (item.getBackground() != null) {
					button.setBackgroundDrawable(item.getBackground());
				}
				if (item.getIcon() != null) {
					button.setImageDrawable(item.getIcon());
				}
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onMenuButtonClick(MenuRow.this, index);
					}
				});
				// A negative width counts as 0; for example, widths 200 and -50 give a menuWidth
				// of 200.
				int width = Math.max(0, item.getWidth());
				menuView.addView(button, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
				menuWidth += width;
			}
		}

		void setOffset(int value) {
			// For example, with menuWidth 300, setOffset(420) gives 300 and setOffset(-10) gives
			// 0.
			offset = Math.max(0, Math.min(value, menuWidth));
			placeChildren();
		}

		/**
		 * Cancelling first stops two animators from competing over offset; no animator is created
		 * when the row is already at the target.
		 */
		void smoothTo(int target) {
			stopAnimation();
			if (target == offset) {
				return;
			}
			animator = ValueAnimator.ofInt(offset, target);
			animator.setDuration(ANIMATION_DURATION);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setOffset((Integer) animation.getAnimatedValue());
				}
			});
			animator.start();
		}

		void stopAnimation() {
			if (animator != null) {
				animator.cancel();
				animator = null;
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;
			if (content != null) {
				LayoutParams params = content.getLayoutParams();
				int heightSpec = params != null && params.height > 0
						? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : heightMeasureSpec;
				content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
				height = content.getMeasuredHeight();
			}
			// The menu is measured exactly menuWidth wide and as tall as the content, so the
			// buttons fill the row's height.
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			placeChildren();
		}

		/**
		 * Runs from both onLayout and setOffset, so a swipe moves the children without a full
		 * layout. For example, width 1080, offset 300 and menuWidth 300 give content -300..780 and
		 * menu 780..1080.
		 */
		private void placeChildren() {
			int width = getWidth();
			int height = getHeight();
			if (content != null) {
				content.layout(-offset, 0, width - offset, height);
			}
			menuView.layout(width - offset, 0, width - offset + menuWidth, height);
		}
	}
}
