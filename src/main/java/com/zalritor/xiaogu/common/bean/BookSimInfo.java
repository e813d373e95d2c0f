package com.zalritor.xiaogu.common.bean;

/**
 * A book as offered in the class dialogs: id and title only.
 */
public class BookSimInfo {
	private String bookId;
	private String bookTitle;

	public String getBookId() {
		return bookId;
	}

	public String getBookTitle() {
		return bookTitle;
	}
}
