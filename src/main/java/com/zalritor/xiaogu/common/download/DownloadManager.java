/*
 * A single lazily created manager that links the article cache table to the separate download
 * manager in the manager package. Adding an article writes a cache row only if no row with the
 * same id exists. Starting an article first totals the size of the URLs taken from its content,
 * then in the size callback either starts or pauses a download described by a CatchInfo holding
 * those URLs and their local names.
 */
package com.zalritor.xiaogu.common.download;

import com.zalritor.xiaogu.common.bean.CatchInfo;
import com.zalritor.xiaogu.common.bean.DownLoadInfo;
import com.zalritor.xiaogu.common.utils.SizeUtils;
import com.zalritor.xiaogu.common.utils.ToastUtil;
import com.zalritor.xiaogu.common.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章缓存管理类
 */
public class DownloadManager {

    private List<String> urlList;

    private com.zalritor.xiaogu.common.manager.DownloadManager mDownloadManager;

    private static DownloadManager downloadManager;

    /**
     * Loaded from the cache table once, when the instance is built, and not refreshed by later
     * inserts or deletes.
     */
    private List<ArticleFile> articleFilesAll;//内存中的所有下载项

    /**
     * Emptied on creation, so it holds only the articles added through addToDownloadTask during
     * this instance's life.
     */
    private List<ArticleFile> articleFilesUnDone;//内存中正在下载和暂停的下载项

    /**
     * Holds the total from the latest size callback and is overwritten by each start call.
     */
    private int totleSize = 0;//文章总大小

    private DownloadManager() {
        articleFilesAll = new ArrayList<ArticleFile>();
        articleFilesUnDone = new ArrayList<ArticleFile>();
        mDownloadManager = com.zalritor.xiaogu.common.manager.DownloadManager.getInstance();
        iniData();
    }

    private void iniData(){
        articleFilesAll.clear();
        articleFilesAll.addAll(ArticleCacheHelper.getAll());
        articleFilesUnDone.clear();
    }
    /**
     * Created on the first call and reused for every later call.
     */
    public static DownloadManager getInstance() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
        }
        return downloadManager;
    }

    /**
     * 文章加入下载队列
     */
    public boolean addToDownloadTask(ArticleFile articleFile) {
        boolean isAdded = false;
        // article_id must parse as a long; otherwise Long.parseLong throws NumberFormatException
        // before anything is saved.
        if (ArticleCacheHelper.isExist(Long.parseLong(articleFile.article_id))) {
           ArticleFile articleFileInDB= ArticleCacheHelper.get(Long.parseLong(articleFile.article_id));
            // Only "1" counts as downloaded; any other stored state is reported as still queued.
            if ("1".equals(articleFileInDB.offline_state)){
                ToastUtil.showToast("该文章已下载");
            }else {
                ToastUtil.showToast("该文章已在下载队列中");
            }
        } else {
            // The new row keeps whatever offline_state the caller set on articleFile.
            ArticleCacheHelper.insert(articleFile,false);
            articleFilesUnDone.add(articleFile);
            isAdded = true;
            ToastUtil.showToast("已加入下载队列");
        }
        return isAdded;
    }
    public void changeState(String state,DownLoadInfo info){
        ArticleCacheHelper.updateState(state,info.id);
    }

    public ArticleFile get(String articleid){
        ArticleFile articleFile = ArticleCacheHelper.get(Long.parseLong(articleid));
        return articleFile;
    }
    /**
     * isStart true starts the download and false pauses it; both wait until the total size of the
     * content's URLs is known.
     */
    public void start(ArticleFile articleFile, final boolean isStart) {
        final CatchInfo info = new CatchInfo();
        info.setArticalid(articleFile.article_id);
        final SizeUtils sizeUtils = new SizeUtils();
        urlList = UrlUtils.getUrlList(articleFile.content);

        sizeUtils.getTotleSize(urlList,new SizeUtils.DownLoadObserver() {
            @Override
            public void notifyDone(int totalSize) {
                totleSize = totalSize;
                info.setSize(totleSize);
                System.out.println("totleSize------------------------>" + totleSize);
                // The URL list is extracted again inside the callback instead of reading the
                // urlList field, which a later start call can overwrite.
                List<String> urlList = UrlUtils.getUrlList(articleFile.content);
                info.setUrlList(urlList);
                List<String> locationNames = UrlUtils.getLocationName(articleFile.content);
                info.setDownloadnameList(locationNames);
                if (isStart){
                    mDownloadManager.download(info);
                }else {
                    pause(info);
                }

            }
        });
    }

    public void pause(CatchInfo catchInfo) {
        mDownloadManager.pause(catchInfo);
    }

    /**
     * Reads the table again rather than returning the in-memory list.
     */
    public  List<ArticleFile> getAllFiles(){
        return ArticleCacheHelper.getAll();
    }

    /**
     * Removes only the cache row; neither in-memory list nor the download manager is changed here.
     */
    public void deleteArticle(long articleId) {

        ArticleCacheHelper.delete(articleId);
    }
}
