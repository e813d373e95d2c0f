/*
 * Builds two shared Universal Image Loader option sets once, at class load, for list images and
 * for pager images.
 */
package com.zalritor.xiaogu.common.statics;

import android.graphics.Bitmap;

import com.zalritor.xiaogu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ImageLoaderOptions {
    /**
     * Shows ic_default while loading, for an empty URI and on failure, and caches in memory and on
     * disk; displayer is called twice, and the builder keeps the later call, so images fade in
     * over 500 ms.
     */
    public static DisplayImageOptions list_options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.ic_default)
            .showImageForEmptyUri(R.mipmap.ic_default)
            .showImageOnFail(R.mipmap.ic_default)
            .cacheInMemory(true)
            .displayer(new SimpleBitmapDisplayer())
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(500))
            .build();
    /**
     * No memory cache or loading placeholder here; the old bitmap is cleared before loading,
     * NONE_SAFE leaves the size alone unless it is too large to draw, ARGB_8888 keeps full colour,
     * and the fade lasts 100 ms.
     */
    public static DisplayImageOptions pager_options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.ic_default_plus)
            .showImageOnFail(R.mipmap.ic_default_plus)
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .displayer(new SimpleBitmapDisplayer())
            .imageScaleType(ImageScaleType.NONE_SAFE)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .considerExifParams(true)
            .displayer(new FadeInBitmapDisplayer(100))
            .build();
}
