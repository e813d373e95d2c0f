package com.zalritor.xiaogu.common.bean;

import java.util.Comparator;
import java.util.List;

/**
 * Holds one article and its body as a list of Content blocks. Every count, such as comments, likes
 * and views, is kept as a String, exactly as received, and is never parsed. Content blocks sort in
 * ascending displayOrder, either through their natural compareTo or through
 * DisplayOrderComparator.
 */
public class ArticleDetail extends BaseBean {
    private String articleType;
    private String title;
    private String subtitle;
    private String articleImgUrl;
    private String miniImgUrl;
    private String commentNum;
    private String loveNum;
    private String label;
    private String publishTime;
    private String location;
    private String urlOrigin;
    private String articleOrigin;
    private String scanNum;
    private String outline;
    /**
     * Body blocks of the article. Note that the outer getContent returns this list, while
     * Content.getContent returns a single String.
     */
    private List<Content> content;

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setArticleImgUrl(String articleImgUrl) {
        this.articleImgUrl = articleImgUrl;
    }

    public void setMiniImgUrl(String miniImgUrl) {
        this.miniImgUrl = miniImgUrl;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public void setLoveNum(String loveNum) {
        this.loveNum = loveNum;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setUrlOrigin(String urlOrigin) {
        this.urlOrigin = urlOrigin;
    }

    public void setArticleOrigin(String articleOrigin) {
        this.articleOrigin = articleOrigin;
    }

    public void setScanNum(String scanNum) {
        this.scanNum = scanNum;
    }

    public void setOutline(String outline) {
        this.outline = outline;
    }

    public void setContent(List<Content> content) {
        this.content = content;
    }

    public String getArticleType() {
        return articleType;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getArticleImgUrl() {
        return articleImgUrl;
    }

    public String getMiniImgUrl() {
        return miniImgUrl;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getLoveNum() {
        return loveNum;
    }

    public String getLabel() {
        return label;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getLocation() {
        return location;
    }

    public String getUrlOrigin() {
        return urlOrigin;
    }

    public String getArticleOrigin() {
        return articleOrigin;
    }

    public String getScanNum() {
        return scanNum;
    }

    public String getOutline() {
        return outline;
    }

    public List<Content> getContent() {
        return content;
    }

    @Override
    public String toString() {
        // Prints every field. The content list prints through Content.toString, so each block
        // appears in full.
        return "ArticleDetail{" +
                "articleType='" + articleType + '\'' +
                ", title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", articleImgUrl='" + articleImgUrl + '\'' +
                ", miniImgUrl='" + miniImgUrl + '\'' +
                ", commentNum='" + commentNum + '\'' +
                ", loveNum='" + loveNum + '\'' +
                ", label='" + label + '\'' +
                ", publishTime='" + publishTime + '\'' +
                ", location='" + location + '\'' +
                ", urlOrigin='" + urlOrigin + '\'' +
                ", articleOrigin='" + articleOrigin + '\'' +
                ", scanNum='" + scanNum + '\'' +
                ", outline='" + outline + '\'' +
                ", content=" + content +
                '}';
    }

    /**
     * One block of the article body, carrying an int display type and order, image fields and
     * text. Its natural ordering uses displayOrder alone, so Collections.sort on a list of blocks
     * puts them in ascending order.
     */
    public static class Content implements Comparable<Content>{
        private int displayType;
        /**
         * The sort key for both compareTo and DisplayOrderComparator. Two blocks with the same
         * value compare as equal.
         */
        private int displayOrder;
        private String imgUrl;
        private String realUrl;
        private String imgTitle;
        private String content;

        public void setDisplayType(int displayType) {
            this.displayType = displayType;
        }

        public void setDisplayOrder(int displayOrder) {
            this.displayOrder = displayOrder;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setRealUrl(String realUrl) {
            this.realUrl = realUrl;
        }

        public void setImgTitle(String imgTitle) {
            this.imgTitle = imgTitle;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getDisplayType() {
            return displayType;
        }

        public int getDisplayOrder() {
            return displayOrder;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getRealUrl() {
            return realUrl;
        }

        public String getImgTitle() {
            return imgTitle;
        }

        public String getContent() {
            return content;
        }

        @Override
        public String toString() {
            return "Content{" +
                    "displayType=" + displayType +
                    ", displayOrder=" + displayOrder +
                    ", imgUrl='" + imgUrl + '\'' +
                    ", realUrl='" + realUrl + '\'' +
                    ", imgTitle='" + imgTitle + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }

        @Override
        public int compareTo(Content p) {
            // Boxes this block's order and compares it with the other block's. For orders 3 and 1
            // this returns a positive value, so the block with order 1 sorts first.
            return Integer.valueOf(this.getDisplayOrder()).compareTo(p.getDisplayOrder());
        }

        /**
         * Sorts in the same ascending displayOrder as compareTo, but without boxing. Nested and
         * package-private, so only code in this package can use it.
         */
        static class DisplayOrderComparator implements Comparator<Content> {
            @Override
            public int compare(Content p1, Content p2) {
                int order1 = p1.getDisplayOrder();
                int order2 = p2.getDisplayOrder();
                // For orders 5 and 2, 5 > 2 gives 1. For 2 and 5 it gives -1. Equal orders give 0.
                return order1 == order2 ? 0 : order1 > order2 ? 1 : -1;
            }
        }
    }
}
