/*
 * Stores and reads per-screen cached strings through SPreference under fixed keys, and reports and
 * clears the app's external cache and files directories through DataCleanManager. The save and get
 * methods form pairs sharing one key each, so a get returns the last string saved by its partner.
 */
package com.zalritor.xiaogu.common.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.zalritor.xiaogu.common.manager.DataCleanManager;

public class CatchUtils {
    /**保存第一个Fragment的缓存数据*/
    public static void saveFragment1(Activity activity, String data) {
        // Each save overwrites the previous value under this key.
        SPreference.setPreference(activity, "FRAGMENT1", data);
    }

    public static String getFragment1(Activity activity) {
        String data = SPreference.getPreference(activity, "FRAGMENT1");
        return data;
    }

    /**保存Fragment3的Banner图片的缓存数据*/
    public static void saveFragment3Banner(Activity activity, String data) {
        // Banner and list data for the third screen use separate keys, so each is cached and
        // replaced on its own.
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
     * Shows the size of what clearCache clears: the external cache and the files directory.
     */
    public static void getCatchSize(final Activity mActivity, PackageManager pm, boolean isteacher, final TextView textView) {
        // The two folder sizes are summed before formatting, so the text shows one combined
        // figure.
        textView.setText(DataCleanManager.getFormatSize(DataCleanManager.getFolderSize(mActivity.getExternalCacheDir())
                + DataCleanManager.getFolderSize(mActivity.getFilesDir())));
    }

    public static void clearCache(Activity mActivity, PackageManager mPm) {
        // Clears the same two folders getCatchSize measures, so any size shown before this call is
        // stale afterwards.
        DataCleanManager.cleanExternalCache(mActivity);
        DataCleanManager.cleanFiles(mActivity);
    }
}
