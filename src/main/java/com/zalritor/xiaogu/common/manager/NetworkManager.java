/*
 * Answers whether the device has an active network and of which kind, using the system
 * connectivity service. Building an instance stores its context in a static field that all the
 * static checks share, so one instance must be built before they can report anything but false.
 * Each check gets the active network info through one helper and then tests its type and its
 * connected flag.
 */
package com.zalritor.xiaogu.common.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalritor.xiaogu.common.utils.ToastUtil;

/**
 * Describe: 网络状态判断
 */
public class NetworkManager {

    public String TAG = this.getClass().getName();
    private static Context context;

    public NetworkManager(Context context) {
        // The static field is written from the constructor, so the context passed most recently is
        // the one every static check uses.
        this.context = context;
    }

    /**
     * 判断网络是否已连接
     */
    public static boolean isConnected() {
        boolean result = true;
        NetworkInfo networkInfo = getActiveNetWorkInfo(context);
        if (networkInfo != null && networkInfo.isConnected()) {
            final int netType = networkInfo.getType();
            // Only mobile and Wi-Fi count as connected, and any other type of active network gives
            // false even while it is connected.
            switch (netType) {
                case ConnectivityManager.TYPE_MOBILE:
                    result = true;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    result = true;
                    break;
                default:
                    result = false;
                    break;
            }
        } else {
            // A missing context, a missing service, no active network or a network that is not
            // connected all end here.
            result = false;
        }
        return result;
    }

    /**
     * 判断wifi是否是连接型
     */
    public static boolean isWifiConnected() {
        NetworkInfo networkInfo = getActiveNetWorkInfo(context);
        // All three conditions must hold, so a Wi-Fi network that is still connecting gives false.
        if (networkInfo != null && (networkInfo.getType()
                == ConnectivityManager.TYPE_WIFI) && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * 当前网络是否为移动连接
     */
    public static boolean isMobileConnected() {
        NetworkInfo networkInfo = getActiveNetWorkInfo(context);
        if (networkInfo != null && (networkInfo.getType()
                == ConnectivityManager.TYPE_MOBILE) && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * 获取连接管理服务
     */
    private static NetworkInfo getActiveNetWorkInfo(Context context) {
        // Stays null when the context or the service is missing, and callers treat null as "not
        // connected".
        NetworkInfo activeNetwork = null;
        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                activeNetwork = connectivityManager.getActiveNetworkInfo();
            }
        }
        return activeNetwork;
    }

    /**
     * 显示网络链接失败提示
     */
    public static void showNetWorkFailToast() {
        ToastUtil.showToast("网络不可用~");
    }
}
