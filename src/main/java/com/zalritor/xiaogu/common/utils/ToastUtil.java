/*
 * Shows long toasts on the UI thread through one shared Toast, reusing it so each new message
 * replaces the previous text instead of creating another toast.
 */
package com.zalritor.xiaogu.common.utils;

import android.widget.Toast;

import com.zalritor.xiaogu.common.MyApplication;

public class ToastUtil {
    private static Toast toast;

    public static void showToast(final String text){
        CommonUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (toast == null)
                    toast = Toast.makeText(MyApplication.getContext(),text , Toast.LENGTH_LONG);
                toast.setText(text);
                toast.show();
            }
        });

    }
}
