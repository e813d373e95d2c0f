/*
 * Sums the Content-Length of a list of URLs on a background thread and hands the total to a
 * callback once every URL has been tried.
 */
package com.zalritor.xiaogu.common.utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class SizeUtils {
    /**
     * Accumulates across every call on this instance, since getTotleSize never resets it.
     */
    private int total = 0;//总大小

    /**
     * Returns at once; notifyDone runs on the worker thread after the loop, not on the caller's
     * thread.
     */
    public void getTotleSize(final List<String> urlList, final DownLoadObserver observer) {
        new Thread() {
            public void run() {
                for (String urlS : urlList) {
                    try {
                        URL url = new URL(urlS);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setConnectTimeout(5000);
                        urlConnection.setRequestMethod("GET");
                        int responseCode = urlConnection.getResponseCode();
                        // Only 200 responses count; other codes, a length of -1 and any exception
                        // add nothing, and the loop moves on.
                        if (HttpURLConnection.HTTP_OK == responseCode) {
                            int contentLength = urlConnection.getContentLength();//总大小
                            // -1: 服务器没有给出长度
                            if (contentLength != -1) {
                                total += contentLength;
                            }
                        }
                        urlConnection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                observer.notifyDone(total);
            }
        }.start();
    }

    public interface DownLoadObserver {
        void notifyDone(int totalSize);
    }

}
