package com.zalritor.xiaogu.common.manager;

import android.os.Environment;

import com.zalritor.xiaogu.common.MyApplication;
import com.zalritor.xiaogu.common.bean.CatchInfo;
import com.zalritor.xiaogu.common.download.ArticleCacheHelper;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton that tracks download info and tasks per article, both keyed by article id.
 */
public class DownloadManager {

    /**
     * Built once when the class loads, so MyApplication must already have a context by the first
     * access.
     */
    public static String DOWNLOAD_DIR =   Environment.getExternalStorageDirectory().getPath() +"/"+ MyApplication.getContext().getPackageName() + "/download";

    /**
     * Eager instance, so the download directory is created as soon as the class is first used.
     */
    private static DownloadManager mInstance = new DownloadManager();
    /** 下载信息集合 */
    private HashMap<Long, DownloadLoaclInfo> downloadInfoMap = new HashMap<Long, DownloadLoaclInfo>();
    /** 下载任务集合 */
    private HashMap<Long, DownloadTask> downloadTaskMap = new HashMap<Long, DownloadTask>();
    /** 下载句柄集合: 每篇文章正在下载的文件, 暂停时取消 */
    private HashMap<Long, List<HttpHandler<File>>> handlerMap = new HashMap<Long, List<HttpHandler<File>>>();
    /** 接口回调 */
    private OnDownStateListener downStateListener;
    private boolean isDownloading = false;

    /** 接口回调 */
    public void setDownStateListener(OnDownStateListener downStateListener) {
        this.downStateListener = downStateListener;
    }

    public static final int STATE_NONE = 0;
    public static final int STATE_FINISH = 1;

    /** 下载状态改变监听事件 */
    public interface OnDownStateListener {
        void downStateChange(DownloadLoaclInfo downLoadInfo);
    }

    /**
     * Creates the download directory if it is absent. The mkdirs result is only printed, so a
     * failure does not stop construction.
     */
    private DownloadManager() {
        File file = new File(DOWNLOAD_DIR);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            System.out.println("是否创建成功" + mkdirs);
        }
    }

    public static DownloadManager getInstance() {
        return mInstance;
    }

    /** 获得请求下载的数据类 */
    public DownloadLoaclInfo getDownloadInfo(CatchInfo info) {
        return downloadInfoMap.get(info.getArticalid());
    }
    /** 下载 */
    public void download(CatchInfo info) {

        // 判断是否该任务存在并且为可下载状态，如果条件成立，为该下载类型创建一个缓存文件的路径
        DownloadLoaclInfo downloadInfo = downloadInfoMap.get(info.getArticalid());
        // The first request for an article creates and registers its info. Later requests reuse
        // the same object until it has finished (then the article was deleted and is asked again).
        if (downloadInfo == null || downloadInfo.getState() == STATE_FINISH) {
            // 实例化自己封装的类
            downloadInfo = DownloadLoaclInfo.create(info);
            downloadInfoMap.put(downloadInfo.getId(), downloadInfo);
        }
        // Only STATE_NONE starts tasks, and STATE_FINISH is set only when every file has succeeded.
        // A repeated call before that finds the article's task and queues nothing.
        if (downloadInfo.getState() == STATE_NONE && !downloadTaskMap.containsKey(downloadInfo.getId())) { // 未下载
            List<String> downloadUrl = downloadInfo.getDownloadUrl();
            List<String> path = downloadInfo.getPath();

            // URL and path lists are paired by index, so path needs at least as many entries as
            // downloadUrl. The task map keeps one entry per id, so each pass replaces the previous
            // file's task.
            for(int i=0;i<downloadUrl.size();i++) {
                // 创建下载线程，启动
                DownloadTask downloadTask = new DownloadTask(downloadInfo,downloadUrl.get(i),path.get(i),i);
                // 缓存下载状态，添加到集合
                downloadTaskMap.put(downloadInfo.getId(), downloadTask);
                // 设置下载状态
                downloadInfo.setState(STATE_NONE);
                System.out.println("ThreadPoolManager.getInstance()"+ThreadPoolManager.getInstance());
                System.out.println("downloadTask"+downloadTask);
                // 添加到线程池---执行任务
                ThreadPoolManager.getInstance().execute(downloadTask);
            }
            // 没有要下载的文件: 直接完成
            if (downloadUrl.isEmpty()) {
                downloadInfo.setState(STATE_FINISH);
                ArticleCacheHelper.updateState("1", String.valueOf(downloadInfo.getId()));
            }
        }
    }

    /** 暂停: 取消该文章正在下载的文件; 再次下载时从已下载的部分继续 */
    public void pause(CatchInfo info) {

        downloadInfoMap.remove(info.getArticalid());
        downloadTaskMap.remove(info.getArticalid());
        synchronized (handlerMap) {
            List<HttpHandler<File>> handlers = handlerMap.remove(info.getArticalid());
            if (handlers != null) {
                for (HttpHandler<File> handler : handlers) {
                    handler.cancel();
                }
            }
        }
    }

    /** 下载线程 */
    class DownloadTask implements Runnable {

        private DownloadLoaclInfo downLoadInfo;
        private String downUrl;
        private String path;
        private int index;
        public DownloadTask(DownloadLoaclInfo downLoadInfo, String downUrl, String path, int index) {
            this.downLoadInfo = downLoadInfo;
            this.downUrl = downUrl;
            this.path = path;
            this.index = index;
        }

        public void run() {
            // 已暂停或已失败的文章不再开始
            if (downloadInfoMap.get(downLoadInfo.getId()) != downLoadInfo) {
                return;
            }
            ToastUtil.showToast("开始下载了");
            xUtils_Download(downLoadInfo,downUrl,path,index);
        }
    }
    /**
     * The handler of each started download is kept under its article id until the article
     * finishes, fails or is paused.
     */
    private void xUtils_Download(final DownloadLoaclInfo downloadInfo,String url,String path,final int index){
        HttpUtils httpUtils = new HttpUtils();

        System.out.println("isDownloading------------->"+isDownloading);
        System.out.println("url"+url);
        System.out.println("path"+path);
      // The two true flags ask xUtils to resume a partial target file and to rename it from the
      // server response.
      HttpHandler<File> handler =  httpUtils.download(url,path,true,true, new RequestCallBack<File>() {
            /** 本文件已计入的长度 */
            private long loaded;

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // current counts this file's bytes so far: only the part not yet counted is added
                downloadInfo.setCurrentLength(downloadInfo.getCurrentLength() + current - loaded);
                loaded = current;
                System.out.println(downloadInfo.getCurrentLength());
            }

            // Finish state, task removal, the listener and the cache update all happen only when
            // every file has succeeded.
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // 所有文件下载完成后才算整体完成
                if(++downloadInfo.finished == downloadInfo.getPath().size()) {
                    // 设置下载状态
                    downloadInfo.setState(STATE_FINISH);
                    // 从集合移除
                    downloadTaskMap.remove(downloadInfo.getId());
                    synchronized (handlerMap) {
                        handlerMap.remove(downloadInfo.getId());
                    }
                    // 接口回调，下载状态改变
                    if (downStateListener != null) {
                        downStateListener.downStateChange(downloadInfo);
                    }
                    // Stores state "1" for this article id in the article cache.
                    ArticleCacheHelper.updateState("1", String.valueOf(downloadInfo.getId()));
                }
            }

            // A failure drops the article from the cache and its info, so that it is not left as
            // downloading and can be downloaded again.
            @Override
            public void onFailure(HttpException e, String s) {
                downloadInfoMap.remove(downloadInfo.getId());
                downloadTaskMap.remove(downloadInfo.getId());
                synchronized (handlerMap) {
                    handlerMap.remove(downloadInfo.getId());
                }
                ArticleCacheHelper.delete(downloadInfo.getId());
                ToastUtil.showToast("下载失败");
                System.out.println("下载失败"+e+"下载失败"+s);
            }
        });
        synchronized (handlerMap) {
            if (!handlerMap.containsKey(downloadInfo.getId())) {
                handlerMap.put(downloadInfo.getId(), new ArrayList<HttpHandler<File>>());
            }
            handlerMap.get(downloadInfo.getId()).add(handler);
        }
    }
}
