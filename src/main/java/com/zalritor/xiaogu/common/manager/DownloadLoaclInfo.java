package com.zalritor.xiaogu.common.manager;

import com.zalritor.xiaogu.common.bean.CatchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Download state of one article: its media URLs and the local paths they are saved to.
 */
public class DownloadLoaclInfo {
	/** 文章id */
	private long id;
	/** DownloadManager.STATE_NONE or STATE_FINISH */
	private int state = DownloadManager.STATE_NONE;
	private List<String> downloadUrl;
	private List<String> path;
	private long currentLength;
	/** Files downloaded so far */
	int finished;

	/**
	 * Paths are DownloadManager.DOWNLOAD_DIR + "/" + name, one for each URL, in the same order.
	 */
	public static DownloadLoaclInfo create(CatchInfo info) {
		DownloadLoaclInfo downloadInfo = new DownloadLoaclInfo();
		downloadInfo.id = info.getArticalid();
		downloadInfo.downloadUrl = info.getUrlList() == null ? new ArrayList<String>() : info.getUrlList();
		downloadInfo.path = new ArrayList<String>();
		if (info.getDownloadnameList() != null) {
			for (String name : info.getDownloadnameList()) {
				downloadInfo.path.add(DownloadManager.DOWNLOAD_DIR + "/" + name);
			}
		}
		return downloadInfo;
	}

	public long getId() {
		return id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public List<String> getDownloadUrl() {
		return downloadUrl;
	}

	public List<String> getPath() {
		return path;
	}

	public long getCurrentLength() {
		return currentLength;
	}

	public void setCurrentLength(long currentLength) {
		this.currentLength = currentLength;
	}
}
