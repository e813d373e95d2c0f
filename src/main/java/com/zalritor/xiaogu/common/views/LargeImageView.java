/*
 * Loads a picture off the main thread and shows it scrolled vertically. setInputStream reads and
 * decodes on a new thread, then posts the strips to the main thread, where show() installs them
 * unless a newer call has started, as counted by generation. strips, imageWidth and imageHeight
 * change only inside show(). onDraw scales each strip by the view width over imageWidth and stacks
 * them from scrollPos. Touch moves scrollPos directly while dragging and hands off to an
 * OverScroller fling, which a frame runnable follows.
 */
package com.zalritor.xiaogu.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a (possibly very tall) picture at the view's width and scrolls it vertically. The stream
 * is read and decoded on a background thread; the picture is decoded in horizontal strips, scaled
 * down to at most the screen width, so that no single bitmap is too large to draw. A tap calls the
 * OnClickListener.
 */
public class LargeImageView extends View {
	/** Height of one decoded strip in bitmap pixels. */
	private static final int STRIP_HEIGHT = 1024;
	/** Upper bound for the pixels of the whole decoded picture. */
	private static final long MAX_PIXELS = 12L * 1024 * 1024;

	/**
	 * Posts decode results back to the main thread, where the drawing state is changed.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect src = new Rect();
	private final RectF dst = new RectF();
	private List<Bitmap> strips = new ArrayList<Bitmap>();
	private int imageWidth;
	private int imageHeight;
	/** Increases with every setInputStream, so that a stale decode is dropped. */
	private int generation;

	private int scrollPos;
	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minimumVelocity;
	private final int maximumVelocity;
	private float downY;
	private float lastY;
	private boolean dragging;

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				setScrollPos(scroller.getCurrY());
				if (!scroller.isFinished()) {
					ViewCompat.postOnAnimation(LargeImageView.this, this);
				}
			}
		}
	};

	public LargeImageView(Context context) {
		this(context, null);
	}

	public LargeImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LargeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minimumVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Reads the picture from the stream (which is closed afterwards) on a background thread and
	 * shows it from the top. May be called on the main thread with a network stream.
	 */
	public void setInputStream(final InputStream in) {
		// Each call captures its own number; only the result of the latest call is shown, and
		// older results are recycled.
		final int current = ++generation;
		// Read on the calling thread, before the work moves to the new thread.
		final int targetWidth = getResources().getDisplayMetrics().widthPixels;
		new Thread("LargeImageView") {
			@Override
			public void run() {
				List<Bitmap> result;
				try {
					result = decode(in, targetWidth);
				} catch (Throwable t) {
					// Includes OutOfMemoryError: the view then stays empty.
					t.printStackTrace();
					result = new ArrayList<Bitmap>();
				}
				final List<Bitmap> decoded = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A newer setInputStream has started, so these bitmaps would never be
						// drawn.
						if (current != generation) {
							recycle(decoded);
							return;
						}
						show(decoded);
					}
				});
			}
		}.start();
	}

	/**
	 * Old strips are recycled before being replaced. imageWidth is the widest strip and
	 * imageHeight the sum of strip heights, both in bitmap pixels.
	 */
	private void show(List<Bitmap> decoded) {
		recycle(strips);
		strips = decoded;
		imageWidth = 0;
		imageHeight = 0;
		for (Bitmap strip : strips) {
			imageWidth = Math.max(imageWidth, strip.getWidth());
			imageHeight += strip.getHeight();
		}
		scroller.forceFinished(true);
		scrollPos = 0;
		invalidate();
	}

	private static void recycle(List<Bitmap> bitmaps) {
		for (Bitmap bitmap : bitmaps) {
			bitmap.recycle();
		}
	}

	/**
	 * Decodes the picture into strips at most targetWidth wide; an empty list if it cannot be
	 * read.
	 */
	private static List<Bitmap> decode(InputStream in, int targetWidth) {
		List<Bitmap> result = new ArrayList<Bitmap>();
		byte[] data;
		try {
			data = readAll(in);
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		int width = bounds.outWidth;
		int height = bounds.outHeight;
		if (width <= 0 || height <= 0) {
			return result;
		}
		// Halves the size while half the width still reaches targetWidth or the pixel count is
		// over MAX_PIXELS. Example: 3000 x 9000 with targetWidth 1080: 1500 >= 1080 gives 2; then
		// 750 < 1080 and 1500 x 4500 = 6,750,000 is under MAX_PIXELS, so it stops at 2.
		int sampleSize = 1;
		while (width / (sampleSize * 2) >= targetWidth
				|| (long) (width / sampleSize) * (height / sampleSize) > MAX_PIXELS) {
			sampleSize *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		// RGB_565 uses two bytes per pixel and has no alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(data, 0, data.length, false);
			// Strips are cut in source pixels so each decoded strip is about STRIP_HEIGHT tall.
			// Example: sample 2 gives 2048 source rows, so a 9000-row picture yields five strips.
			int stripSource = STRIP_HEIGHT * sampleSize;
			for (int top = 0; top < height; top += stripSource) {
				Bitmap strip = decoder.decodeRegion(new Rect(0, top, width, Math.min(height, top + stripSource)), options);
				if (strip == null) {
					throw new IOException("region not decoded");
				}
				result.add(strip);
			}
			decoder.recycle();
			return result;
		} catch (Exception e) {
			// Some formats (GIF) have no region decoder: decode whole and cut it up.
			recycle(result);
			result.clear();
		}
		// Falls back to decoding the whole picture with the same sample size and format.
		Bitmap whole = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (whole == null) {
			return result;
		}
		if (whole.getHeight() <= STRIP_HEIGHT) {
			result.add(whole);
			return result;
		}
		// The last strip holds the remaining rows; the whole bitmap is recycled once the strips
		// are made.
		for (int top = 0; top < whole.getHeight(); top += STRIP_HEIGHT) {
			result.add(Bitmap.createBitmap(whole, 0, top, whole.getWidth(), Math.min(STRIP_HEIGHT, whole.getHeight() - top)));
		}
		whole.recycle();
		return result;
	}

	/**
	 * The stream is closed whether reading succeeds or fails, and a close error is ignored.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[16 * 1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Scale from bitmap pixels to view pixels. */
	private float scale() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Example: inner width 1080 and imageWidth 1500 give 0.72; before any picture the scale is
		// 1.
		return imageWidth == 0 ? 1f : (float) width / imageWidth;
	}

	private int maxScroll() {
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: 4500 bitmap rows at 0.72 are 3240 view pixels; with inner height 1800 the limit
		// is 1440.
		return Math.max(0, (int) (imageHeight * scale()) - viewHeight);
	}

	private void setScrollPos(int y) {
		scrollPos = Math.max(0, Math.min(y, maxScroll()));
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size changes the scale and the inner height, so the old position may be past the
		// new limit.
		scrollPos = Math.max(0, Math.min(scrollPos, maxScroll()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (strips.isEmpty()) {
			return;
		}
		float scale = scale();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float contentHeight = imageHeight * scale;
		// A picture shorter than the view is centred vertically.
		float top = getPaddingTop() - scrollPos + (contentHeight < viewHeight ? (viewHeight - contentHeight) / 2f : 0);
		for (Bitmap strip : strips) {
			float height = strip.getHeight() * scale;
			// Strips wholly above or below the view are skipped.
			if (top + height > 0 && top < getHeight()) {
				src.set(0, 0, strip.getWidth(), strip.getHeight());
				dst.set(getPaddingLeft(), top, getPaddingLeft() + strip.getWidth() * scale, top + height);
				canvas.drawBitmap(strip, src, dst, paint);
			}
			top += height;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				lastY = downY;
				// A touch during a fling stops it and counts as a drag at once, so lifting it is
				// not a tap.
				dragging = !scroller.isFinished();
				scroller.forceFinished(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Any vertical move past the slop starts a drag; lastY restarts at that point so
				// the slop distance does not jump the picture.
				if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
					dragging = true;
					lastY = event.getY();
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
				if (dragging) {
					setScrollPos(scrollPos + (int) (lastY - event.getY()));
					lastY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
					int velocity = (int) velocityTracker.getYVelocity();
					if (Math.abs(velocity) > minimumVelocity) {
						// The fling is bounded to the same 0..maxScroll range that setScrollPos
						// enforces.
						scroller.fling(0, scrollPos, 0, -velocity, 0, 0, 0, maxScroll());
						ViewCompat.postOnAnimation(this, flingRunnable);
					}
				} else {
					// An up without a drag counts as a tap.
					performClick();
				}
				releaseTracker();
				break;
			case MotionEvent.ACTION_CANCEL:
				releaseTracker();
				break;
			default:
				break;
		}
		return true;
	}

	private void releaseTracker() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(flingRunnable);
		scroller.forceFinished(true);
		super.onDetachedFromWindow();
	}
}
