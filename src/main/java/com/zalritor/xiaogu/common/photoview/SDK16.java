/*
 * Static helper marked for API level 16, exposing postOnAnimation for a view and runnable.
 */
package com.zalritor.xiaogu.common.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * @remark SDK-16代码
 */
@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runable) {
    }
}
