/*
 * Holds the three lists behind one screen: books, banners and career groups. Each career group has
 * a bookId and a title, plus a list of DataEntity items. Each item repeats its own bookId and
 * bookTitle next to the article data, so an item alone can tell which book it belongs to. Every
 * nested type extends BaseBean and keeps all values as Strings.
 */
package com.zalritor.xiaogu.common.bean;

import java.util.List;

public class Fragment1Info extends BaseBean {

    /**
     * Stays null until setBook is called, so callers must check it before iterating. The same goes
     * for banner and career.
     */
    private List<BookEntity> book;

    private List<BannerEntity> banner;

    private List<CareerEntity> career;

    public void setBanner(List<BannerEntity> banner) {
        this.banner = banner;
    }

    public void setBook(List<BookEntity> book) {
        this.book = book;
    }

    public void setCareer(List<CareerEntity> career) {
        this.career = career;
    }

    public List<BannerEntity> getBanner() {
        return banner;
    }

    public List<BookEntity> getBook() {
        return book;
    }

    public List<CareerEntity> getCareer() {
        return career;
    }

    /**
     * A book tile: id, cover image, title and a lock flag.
     */
    public static class BookEntity extends BaseBean {
        private String bookId;
        private String bookImg;
        private String bookTitle;
        /**
         * A String flag, not a boolean, so checks have to compare its string value.
         */
        private String isLock;

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public void setBookTitle(String bookTitle) {
            this.bookTitle = bookTitle;
        }

        public void setBookImg(String bookImg) {
            this.bookImg = bookImg;
        }

        public void setIsLock(String isLock) {
            this.isLock = isLock;
        }

        public String getBookId() {
            return bookId;
        }

        public String getBookTitle() {
            return bookTitle;
        }

        public String getBookImg() {
            return bookImg;
        }

        public String getIsLock() {
            return isLock;
        }
    }

    /**
     * A banner slide: the article id it refers to and the image URL to show.
     */
    public static class BannerEntity extends  BaseBean {
        private String articleId;
        private String articleImgUrl;

        public void setArticleId(String articleId) {
            this.articleId = articleId;
        }

        public void setArticleImgUrl(String articleImgUrl) {
            this.articleImgUrl = articleImgUrl;
        }

        public String getArticleId() {
            return articleId;
        }

        public String getArticleImgUrl() {
            return articleImgUrl;
        }
    }

    /**
     * A titled group of article items tied to one bookId.
     */
    public static class CareerEntity extends BaseBean {
        private String bookId;
        private String title;
        /**
         * The group's items, in the order received.
         */
        private List<DataEntity> data;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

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

        /**
         * One article in a career group. bookId and bookTitle are stored on the item, apart from
         * the enclosing group's bookId, so the two values can differ if set apart.
         */
        public static class DataEntity extends  BaseBean{
            private String articleId;
            private String title;
            private String miniImgUrl;
            private String bookId;
            /**
             * Lets an item show its book's title without a lookup in the enclosing group.
             */
            private String bookTitle;

            public String getBookTitle() {
                return bookTitle;
            }

            public void setBookTitle(String bookTitle) {
                this.bookTitle = bookTitle;
            }

            public String getBookId() {
                return bookId;
            }

            public void setBookId(String bookId) {
                this.bookId = bookId;
            }

            public void setArticleId(String articleId) {
                this.articleId = articleId;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setMiniImgUrl(String miniImgUrl) {
                this.miniImgUrl = miniImgUrl;
            }

            public String getArticleId() {
                return articleId;
            }

            public String getTitle() {
                return title;
            }

            public String getMiniImgUrl() {
                return miniImgUrl;
            }
        }
    }
}
