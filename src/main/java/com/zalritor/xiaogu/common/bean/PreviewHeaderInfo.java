/*
 * Holds the header of one preview: class number, teacher photo URL and name, title, content body
 * and publish time, all as Strings. toString prints every field. It does not implement
 * Serializable, unlike PreviewSimpleBean, which has the same fields except that it drops
 * previewContent and adds previewId.
 */
package com.zalritor.xiaogu.common.bean;

public class PreviewHeaderInfo {

    private String classNum;
    private String headUrl;
    private String teacherName;
    private String previewTitle;
    /**
     * The full body text; PreviewSimpleBean has no such field.
     */
    private String previewContent;
    private String publishTime;

    public String getClassNum() {
        return classNum;
    }

    public void setClassNum(String classNum) {
        this.classNum = classNum;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getPreviewTitle() {
        return previewTitle;
    }

    public void setPreviewTitle(String previewTitle) {
        this.previewTitle = previewTitle;
    }

    public String getPreviewContent() {
        return previewContent;
    }

    public void setPreviewContent(String previewContent) {
        this.previewContent = previewContent;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    @Override
    public String toString() {
        return "PreviewHeaderInfo{" +
                "classNum='" + classNum + '\'' +
                ", headUrl='" + headUrl + '\'' +
                ", teacherName='" + teacherName + '\'' +
                ", previewTitle='" + previewTitle + '\'' +
                ", previewContent='" + previewContent + '\'' +
                ", publishTime='" + publishTime + '\'' +
                '}';
    }
}
