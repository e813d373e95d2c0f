package com.zalritor.xiaogu.common.bean;

/**
 * Holds one comment together with the commenter's name, photo URL, university, institute and
 * degree. Every field is a String.
 */
public class CommentInfo extends BaseBean{
    private String degree;
    /**
     * Kept as the raw string received; it is not parsed into a date here.
     */
    private String commentTime;
    private String headImgUrl;
    private String commentContent;
    private String name;
    private String university;
    private String institute;

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public void setInstitute(String institute) {
        this.institute = institute;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getName() {
        return name;
    }

    public String getUniversity() {
        return university;
    }

    public String getInstitute() {
        return institute;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getDegree() {
        return degree;
    }
}
