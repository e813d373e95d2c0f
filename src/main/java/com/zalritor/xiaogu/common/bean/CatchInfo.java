package com.zalritor.xiaogu.common.bean;

import java.util.List;

/**
 * One article to download: its id, total size in bytes, the media URLs and the local file names
 * (same order and length as the URLs).
 */
public class CatchInfo {
	/**
	 * Kept as a number: manager.DownloadManager keys its maps by Long.
	 */
	private Long articalid;
	private int size;
	private List<String> urlList;
	private List<String> downloadnameList;

	public Long getArticalid() {
		return articalid;
	}

	/**
	 * Takes the article id as text; it must be a decimal number.
	 */
	public void setArticalid(String articalid) {
		this.articalid = Long.parseLong(articalid);
	}

	public void setSize(int size) {
		this.size = size;
	}

	public List<String> getUrlList() {
		return urlList;
	}

	public void setUrlList(List<String> urlList) {
		this.urlList = urlList;
	}

	public List<String> getDownloadnameList() {
		return downloadnameList;
	}

	public void setDownloadnameList(List<String> downloadnameList) {
		this.downloadnameList = downloadnameList;
	}
}
