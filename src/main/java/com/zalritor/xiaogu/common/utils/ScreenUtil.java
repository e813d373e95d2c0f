/*
 * Reports the display width and height in pixels from the application context's DisplayMetrics,
 * reading them afresh on every call rather than caching them.
 */
package com.zalritor.xiaogu.common.utils;

import android.util.DisplayMetrics;

import com.zalritor.xiaogu.common.MyApplication;

public  class ScreenUtil {
    public static int getWidth(){
        DisplayMetrics dm = MyApplication.getContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getHeight(){
        DisplayMetrics dm = MyApplication.getContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
