/*
 * Groups a chapter title with its list of article entries.
 */
package com.zalritor.xiaogu.common.bean;

import java.util.List;

/**
 * 课程下的文章信息
 */
public class ChapterInfo extends BaseBean {
    private String title;

    /**
     * Articles in this chapter. Each holds an id, titles, a thumbnail URL and a comment count as a
     * String.
     */
    private List<InnerEntity> inner;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setInner(List<InnerEntity> inner) {
        this.inner = inner;
    }

    public String getTitle() {
        return title;
    }

    public List<InnerEntity> getInner() {
        return inner;
    }

    @Override
    public String toString() {
        // The inner list prints through each InnerEntity's default Object.toString, because
        // InnerEntity does not override it, so only class names and hashes appear.
        return "ChapterInfo{" + "title='" + title + '\'' + ", inner=" + inner + '}';
    }

    /**
     * One article in the chapter. articleId is the value needed to look up the full article.
     */
    public static class InnerEntity {
        private String commentNum;
        private String subtitle;
        private String title;
        private String articleId;
        private String miniImgUrl;

        public void setCommentNum(String commentNum) {
            this.commentNum = commentNum;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setArticleId(String articleId) {
            this.articleId = articleId;
        }

        public void setMiniImgUrl(String miniImgUrl) {
            this.miniImgUrl = miniImgUrl;
        }

        public String getCommentNum() {
            return commentNum;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public String getArticleId() {
            return articleId;
        }

        public String getMiniImgUrl() {
            return miniImgUrl;
        }
    }
}
