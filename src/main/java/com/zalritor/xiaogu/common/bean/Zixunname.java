/*
 * Holds one article category: its type key, display name and English name, all Strings.
 */
package com.zalritor.xiaogu.common.bean;

public class Zixunname {
    /**
     * The same field name as in ArticleDetail, where it ties an article to a category.
     */
    private String articleType;
    private String catname;
    private String english;

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getArticleType() {
        return articleType;
    }

    public String getCatname() {
        return catname;
    }

    public String getEnglish() {
        return english;
    }
}
