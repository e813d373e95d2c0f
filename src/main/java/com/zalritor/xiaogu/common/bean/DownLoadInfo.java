package com.zalritor.xiaogu.common.bean;

/**
 * A plain holder whose public fields are set once, through the constructor.
 */
public class DownLoadInfo {
    public String img;
    public String title;
    public String desc;
    public String id;
    public String commentNum;
    public String offline_state;

    /**
     * The arguments start with id, unlike the field order, so the first String passed is the id,
     * not the image.
     */
    public DownLoadInfo(String id, String img, String title, String desc, String commentNum, String offline_state) {
        this.img = img;
        this.title = title;
        this.desc = desc;
        this.id = id;
        this.commentNum = commentNum;
        this.offline_state = offline_state;
    }
}
