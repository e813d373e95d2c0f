/*
 * A mutable holder for one cached article. Its fields mirror the cache table's columns one for
 * one, and downloadPercent is the only field kept in memory alone. Counts and dates are stored as
 * strings, while time is a boxed Long so it can stay null until the row is read back from the
 * table.
 */
package com.zalritor.xiaogu.common.download;

public class ArticleFile {
    /**
     * This field has no column, so it starts at 0 on every object built from a row.
     */
    public int downloadPercent;//下载进度

    public String article_id;//文章id
    public String articleType;//文章类型
    public String title;//文章标题
    public String subtitle;//文章副标题
    public String articleImgUrl;
    public String miniImgUrl;
    public String commentNum;//评论数
    public String loveNum;//喜爱数
    public String label;//标签
    public String publishTime;//发表时间
    public String location;//地址
    public String urlOrigin;//读原文
    public String articleOrigin;//版权信息
    public String scanNum;//浏览数
    public String outline;
    public String content;
    /**
     * DownloadManager treats "1" as downloaded and any other value as still queued;
     * getArticlesByState filters on 0 and 1.
     */
    public String offline_state;

    /**
     * Filled when the row is read back; insert writes its own clock value to the table and leaves
     * this field unchanged.
     */
    public Long time;//保存时间

    public ArticleFile() {
    }

    /**
     * Parameters do not follow the table's column order; time comes first and content near the
     * end, so match arguments by name. downloadPercent is left at 0.
     */
    public ArticleFile(Long time, String article_id, String articleType, String title,
                          String subtitle, String articleImgUrl, String miniImgUrl,
                          String commentNum, String loveNum, String label,
                          String publishTime, String location, String urlOrigin, String articleOrigin,
                          String scanNum, String outline, String content, String offline_state) {
        this.time = time;
        this.article_id = article_id;
        this.articleType = articleType;
        this.title = title;
        this.subtitle = subtitle;
        this.articleImgUrl = articleImgUrl;
        this.miniImgUrl = miniImgUrl;
        this.commentNum = commentNum;
        this.loveNum = loveNum;
        this.label = label;
        this.publishTime = publishTime;
        this.location = location;
        this.urlOrigin = urlOrigin;
        this.articleOrigin = articleOrigin;
        this.scanNum = scanNum;
        this.outline = outline;
        this.content = content;
        this.offline_state = offline_state;

    }

    @Override
    public String toString() {
        // Prints every field, including the full content text, so the output can be long for large
        // articles.
        return "ArticleFile{" +
                "downloadPercent=" + downloadPercent +
                ", article_id='" + article_id + '\'' +
                ", articleType='" + articleType + '\'' +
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
                ", content='" + content + '\'' +
                ", offline_state='" + offline_state + '\'' +
                ", time='" + time + '\'' +
                '}';
    }
}
