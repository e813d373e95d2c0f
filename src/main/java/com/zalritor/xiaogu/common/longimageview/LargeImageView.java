package com.zalritor.xiaogu.common.longimageview;

import android.content.Context;
import android.util.AttributeSet;

import java.io.InputStream;

/**
 * Long picture view of LongImageActivity: the common.views.LargeImageView under the name and
 * method this screen uses.
 */
public class LargeImageView extends com.zalritor.xiaogu.common.views.LargeImageView {

	public LargeImageView(Context context) {
		super(context);
	}

	public LargeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LargeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Reads and shows the picture off the main thread; see setInputStream.
	 */
	public void setImage(InputStream in) {
		setInputStream(in);
	}
}
