package com.zalritor.xiaogu.common.bean;

import java.util.List;

/**
 * Bundles a book's header, in book_info, with its list of entries, in book_list. Each entry
 * carries a concept id, a title and a lock flag, all held as Strings. Field and accessor names
 * keep their underscores so that they match the wire names.
 */
public class BookInfo extends BaseBean{

    /**
     * Header data (title, image URL, description). Stays null until setBook_info is called.
     */
    private BookInfoEntity book_info;

    /**
     * The book's entries in the order received; nothing here sorts them.
     */
    private List<BookListEntity> book_list;

    public void setBook_info(BookInfoEntity book_info) {
        this.book_info = book_info;
    }

    public void setBook_list(List<BookListEntity> book_list) {
        this.book_list = book_list;
    }

    public BookInfoEntity getBook_info() {
        return book_info;
    }

    public List<BookListEntity> getBook_list() {
        return book_list;
    }

    /**
     * Title, cover image URL and description of the book.
     */
    public static class BookInfoEntity {
        private String bookTitle;
        private String bookImg;
        private String des;

        public void setBookTitle(String bookTitle) {
            this.bookTitle = bookTitle;
        }

        public void setBookImg(String bookImg) {
            this.bookImg = bookImg;
        }

        public void setDes(String des) {
            this.des = des;
        }

        public String getBookTitle() {
            return bookTitle;
        }

        public String getBookImg() {
            return bookImg;
        }

        public String getDes() {
            return des;
        }
    }

    /**
     * One entry in the book. isLock is a String, not a boolean, so any check against it has to
     * compare string values.
     */
    public static class BookListEntity {
        private String conceptId;
        private String conceptTitle;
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
