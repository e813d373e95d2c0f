package com.zalritor.xiaogu.common.bean;

import java.util.List;

/**
 * Banners of the news page (article/zx_banner/), parsed from the whole response.
 */
public class Zixunbanner {
	private List<DataEntity> data;

	public List<DataEntity> getData() {
		return data;
	}

	public static class DataEntity {
		private String articleId;
		private String articleImgUrl;

		public String getArticleId() {
			return articleId;
		}

		public String getArticleImgUrl() {
			return articleImgUrl;
		}
	}
}
