/*
 * Draws the image as a circle by painting it through a BitmapShader instead of ImageView's own
 * drawing. Every image setter and any size change set dirty, and the next onDraw rebuilds the
 * bitmap and shader matrix for the padded content area, which later frames reuse. A drawable that
 * is not a bitmap is rendered into a new bitmap at its intrinsic size, or at the content size when
 * it has none.
 */
package com.zalritor.xiaogu.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cropped to the largest centred circle (centre-crop scaling).
 */
public class CircleImageView extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private Bitmap bitmap;
	private boolean dirty = true;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		dirty = true;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		dirty = true;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		dirty = true;
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		dirty = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		dirty = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn without an image or space for it; dirty stays set, so the shader is
		// built once both exist.
		if (width <= 0 || height <= 0 || getDrawable() == null) {
			return;
		}
		if (dirty) {
			setupShader(width, height);
			dirty = false;
		}
		if (bitmap == null) {
			return;
		}
		// The radius fits the shorter side, so a wide view shows a circle in its middle.
		float radius = Math.min(width, height) / 2f;
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, radius, paint);
	}

	private void setupShader(int width, int height) {
		bitmap = toBitmap(getDrawable(), width, height);
		if (bitmap == null) {
			paint.setShader(null);
			return;
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Centre crop, where the larger scale covers the whole area. For example, a 200x100 bitmap
		// in a 100x100 area scales by 1 and shifts left by 50, so its middle square shows.
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		float dx = (width - bitmap.getWidth() * scale) / 2f + getPaddingLeft();
		float dy = (height - bitmap.getHeight() * scale) / 2f + getPaddingTop();
		shaderMatrix.reset();
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(dx, dy);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
	}

	private static Bitmap toBitmap(Drawable drawable, int width, int height) {
		// A BitmapDrawable's own bitmap is used directly, with no copy made.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return result;
	}
}
