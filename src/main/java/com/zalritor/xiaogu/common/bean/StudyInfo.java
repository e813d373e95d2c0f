/*
 * Holds one user's study progress for a book: ids for user, book, article and watch record, plus
 * time and count values. The watch time, video time and the two counters are ints, so an unset
 * value reads as 0. Total time, attendance rate, class number and the current time are Strings,
 * kept as received.
 */
package com.zalritor.xiaogu.common.bean;

public class StudyInfo {

    private String classnum;
    private String totaltime;
    private String bookwatchId;
    private String attendanceRate;

    /**
     * An int, so no setter call leaves it at 0 rather than null.
     */
    private int watchtime;
    private int videoTime;
    /**
     * Counts, not times. An unset value reads as 0, as with watchArticleCount.
     */
    private int watchvideoCount;
    private String articleId;
    private int watchArticleCount;
    private String bookId;
    /**
     * Held as a String; nothing here parses or formats it.
     */
    private String nowtime;
    private String userId;
    /**
     * Carried next to bookId so the title can be shown without a separate lookup.
     */
    private String bookTitle;

    public String getClassnum() {
        return classnum;
    }

    public void setClassnum(String classnum) {
        this.classnum = classnum;
    }

    public String getBookwatchId() {
        return bookwatchId;
    }

    public void setBookwatchId(String bookwatchId) {
        this.bookwatchId = bookwatchId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getWatchtime() {
        return watchtime;
    }

    public void setWatchtime(int watchtime) {
        this.watchtime = watchtime;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    public int getWatchvideoCount() {
        return watchvideoCount;
    }

    public void setWatchvideoCount(int watchvideoCount) {
        this.watchvideoCount = watchvideoCount;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public int getWatchArticleCount() {
        return watchArticleCount;
    }

    public void setWatchArticleCount(int watchArticleCount) {
        this.watchArticleCount = watchArticleCount;
    }

    public String getNowtime() {
        return nowtime;
    }

    public void setNowtime(String nowtime) {
        this.nowtime = nowtime;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    /**
     * A String, unlike the int watchtime and videoTime, so it can't be added to them without
     * parsing.
     */
    public String getTotaltime() {
        return totaltime;
    }

    public void setTotaltime(String totaltime) {
        this.totaltime = totaltime;
    }

    public String getAttendanceRate() {
        return attendanceRate;
    }

    public void setAttendanceRate(String attendanceRate) {
        this.attendanceRate = attendanceRate;
    }
}
