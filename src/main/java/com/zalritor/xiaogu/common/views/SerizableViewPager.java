package com.zalritor.xiaogu.common.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.io.Serializable;

/**
 * ViewPager that can be put into a Bundle with putSerializable (the question list fragments get
 * their host pager that way). It declares no fields of its own, so writing it out does not fail;
 * it cannot be read back after the process dies, since a View has no no-arg constructor.
 */
public class SerizableViewPager extends ViewPager implements Serializable {
	private static final long serialVersionUID = 1L;

	public SerizableViewPager(Context context) {
		super(context);
	}

	public SerizableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
