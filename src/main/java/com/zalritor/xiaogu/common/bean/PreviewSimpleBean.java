/*
 * A preview's list-level summary: id, teacher photo and name, class number, title and publish
 * time. It implements Serializable, so it can go through Java serialization. With no
 * serialVersionUID declared, the default one computed from the class structure applies.
 */
package com.zalritor.xiaogu.common.bean;

import java.io.Serializable;

public class PreviewSimpleBean implements Serializable {
    /**
     * Identifies the preview; PreviewHeaderInfo carries no such id.
     */
    private String previewId;

    private String headUrl;
    private String classNum;
    private String teacherName;
    private String previewTitle;
    private String publishTime;

    public String getPreviewId() {
        return previewId;
    }

    public void setPreviewId(String previewId) {
        this.previewId = previewId;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getClassNum() {
        return classNum;
    }

    public void setClassNum(String classNum) {
        this.classNum = classNum;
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

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }
}
