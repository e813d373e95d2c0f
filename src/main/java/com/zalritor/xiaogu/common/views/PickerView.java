package com.zalritor.xiaogu.common.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: the texts are drawn in a column with the selected one in the middle, larger and
 * darker, the others smaller and fainter with distance. Dragging turns the wheel (it wraps
 * around); on release the nearest text snaps to the middle and the listener gets it.
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	/** Rows visible in the view's height. */
	private static final int VISIBLE_ROWS = 5;

	private List<String> dataList = new ArrayList<String>();
	private int selected;
	/** Drag offset of the wheel in pixels; positive moves the texts down. */
	private float offset;
	private float lastY;
	private ValueAnimator settleAnimator;
	private onSelectListener selectListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xFF333333);
	}

	/**
	 * Shows these texts and selects the middle one.
	 */
	public void setData(List<String> data) {
		dataList = data == null ? new ArrayList<String>() : data;
		selected = dataList.size() / 2;
		offset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		selectListener = listener;
	}

	/**
	 * Selects the first entry equal to text; does nothing if there is none. The listener is not
	 * called.
	 */
	public void setSelected(String text) {
		int index = dataList.indexOf(text);
		if (index >= 0) {
			stopSettle();
			selected = index;
			offset = 0;
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dataList.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				stopSettle();
				lastY = event.getY();
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				offset += event.getY() - lastY;
				lastY = event.getY();
				normalize();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				offset += event.getY() - lastY;
				normalize();
				settle();
				if (selectListener != null) {
					selectListener.onSelect(dataList.get(selected));
				}
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * Moves the selection so that the offset stays within half a row of the middle.
	 */
	private void normalize() {
		float row = rowHeight();
		int size = dataList.size();
		while (offset > row / 2) {
			offset -= row;
			selected = (selected - 1 + size) % size;
		}
		while (offset < -row / 2) {
			offset += row;
			selected = (selected + 1) % size;
		}
	}

	private void settle() {
		stopSettle();
		if (offset == 0) {
			return;
		}
		settleAnimator = ValueAnimator.ofFloat(offset, 0);
		settleAnimator.setDuration(150);
		settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		settleAnimator.start();
	}

	private void stopSettle() {
		if (settleAnimator != null) {
			settleAnimator.cancel();
			settleAnimator = null;
		}
	}

	private float rowHeight() {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			height = (int) (40 * getResources().getDisplayMetrics().density * VISIBLE_ROWS);
		}
		return (float) height / VISIBLE_ROWS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = dataList.size();
		if (size == 0) {
			return;
		}
		float row = rowHeight();
		float maxTextSize = row * 0.6f;
		float minTextSize = maxTextSize * 0.5f;
		float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		int range = VISIBLE_ROWS / 2 + 1;
		// Short lists are not repeated on screen.
		int before = Math.min(range, (size - 1) / 2);
		int after = Math.min(range, size - 1 - before);
		for (int k = -before; k <= after; k++) {
			String text = dataList.get(((selected + k) % size + size) % size);
			float y = centerY + k * row + offset;
			float distance = Math.abs(y - centerY) / (row * (VISIBLE_ROWS / 2f));
			float scale = Math.max(0f, 1f - distance * distance);
			paint.setTextSize(minTextSize + (maxTextSize - minTextSize) * scale);
			paint.setAlpha((int) (40 + 215 * scale));
			Paint.FontMetrics metrics = paint.getFontMetrics();
			float baseline = y - (metrics.ascent + metrics.descent) / 2f;
			canvas.drawText(text, centerX, baseline, paint);
		}
	}
}
