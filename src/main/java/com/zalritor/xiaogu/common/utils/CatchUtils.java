package com.zalritor.xiaogu.common.utils;

import android.app.Activity;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;
import android.widget.TextView;

import com.zalritor.xiaogu.common.manager.DataCleanManager;

import java.lang.reflect.Method;

/**
 * The cache entries are stored through SPreference under fixed keys. Renaming a key such as
 * "FRAGMENT1" leaves data saved under the old key unreachable.
 */
public class CatchUtils {
    /**保存第一个Fragment的缓存数据*/
    public static void saveFragment1(Activity activity, String data) {
        SPreference.setPreference(activity, "FRAGMENT1", data);
    }

    /**
     * For a key never saved, this returns whatever SPreference gives for a missing entry.
     */
    public static String getFragment1(Activity activity) {
        String data = SPreference.getPreference(activity, "FRAGMENT1");
        return data;
    }

    /**保存Fragment3的Banner图片的缓存数据*/
    public static void saveFragment3Banner(Activity activity, String data) {
        SPreference.setPreference(activity, "FRAGMENT3BANNER", data);
    }

    public static String getFragment3Banner(Activity activity) {
        String data = SPreference.getPreference(activity, "FRAGMENT3BANNER");
        return data;
    }

    /**保存Fragment3的数据缓存数据*/
    public static void saveFragment3Data(Activity activity, String data) {
        SPreference.setPreference(activity, "FRAGMENT3DATA", data);
    }

    public static String getFragment3Data(Activity activity) {
        String data = SPreference.getPreference(activity, "FRAGMENT3DATA");
        return data;
    }

    /**
     * Calls the hidden PackageManager.getPackageSizeInfo by reflection. If the method is absent or
     * the call throws, the trace is printed and textView keeps its old text.
     */
    public static void getCatchSize(final Activity mActivity, PackageManager pm, boolean isteacher, final TextView textView) {
        try {
            // 通过反射调用隐藏的getPackageSizeInfo获取缓存大小
            Method t = PackageManager.class.getMethod(
                    "getPackageSizeInfo", String.class,
                    IPackageStatsObserver.class);
            String packagename;
            // The size is read for the teacher or student package chosen by the flag, not taken
            // from the running activity.
            if (isteacher) {
                packagename = "com.zalritor.xiaogu.teacher";
            } else {
                packagename = "com.zalritor.xiaogu.student";
            }
            // The observer is called on a binder thread, so the TextView is only touched through
            // runOnUiThread.
            t.invoke(pm, packagename,new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats pStats,
                                                boolean succeeded) throws RemoteException {
                    // 一般缓存大小
                    long cachesize = pStats.cacheSize;
                    // 应用程序代码大小
                    long codeSize = pStats.codeSize;
                    // Only the cache size is shown; codeSize is logged but not added to the total.
                    long totalSize = cachesize;
                    System.out.println("cachesize" + cachesize);
                    System.out.println("codeSize" + codeSize);
                    System.out.println("totalSize" + totalSize);
                    final String formatSize = DataCleanManager.getFormatSize(totalSize);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(formatSize);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cacheAll(Activity mActivity, PackageManager mPm) {
        DataCleanManager.cleanExternalCache(mActivity);
        DataCleanManager.cleanFiles(mActivity);
    }
}
