/*
 * Holds a course title with its list of entries, each having a concept id, a title and a String
 * lock flag. It is the same shape as BookInfo.BookListEntity but a separate type.
 */
package com.zalritor.xiaogu.common.bean;

import java.util.List;

public class MyCourseInfo extends BaseBean{
    private String title;

    private List<DataEntity> data;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public String getTitle() {
        return title;
    }

    public List<DataEntity> getData() {
        return data;
    }

    @Override
    public String toString() {
        // The data list prints each DataEntity with the default Object.toString, since DataEntity
        // does not override it.
        return "MyCourseInfo{" + "title='" + title + '\'' + ", data=" + data + '}';
    }

    public static class DataEntity extends BaseBean{
        private String conceptId;
        private String conceptTitle;
        /**
         * Held as a String; any check has to compare its string value.
         */
        private String isLock;

        public void setConceptId(String conceptId) {
            this.conceptId = conceptId;
        }

        public void setConceptTitle(String conceptTitle) {
            this.conceptTitle = conceptTitle;
        }

        public void setIsLock(String isLock) {
            this.isLock = isLock;
        }

        public String getConceptId() {
            return conceptId;
        }

        public String getConceptTitle() {
            return conceptTitle;
        }

        public String getIsLock() {
            return isLock;
        }
    }
}
