package com.zalritor.xiaogu.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The class list, parsed from the whole response; only data is read.
 */
public class ClassInfo {
	private List<DataEntity> data;

	public List<DataEntity> getData() {
		return data;
	}

	/**
	 * One class. It is passed between screens as an Intent extra, hence Serializable.
	 * studentnum and classnum are text: they go to setText and are compared with "0".
	 */
	public static class DataEntity implements Serializable {
		private String classId;
		private String bookId;
		private String bookTitle;
		private String name;
		private String address;
		private String studentnum;
		private String classnum;
		private String checkcode;
		private List<String> time;

		public DataEntity() {
		}

		public String getClassId() {
			return classId;
		}

		public String getBookId() {
			return bookId;
		}

		public void setBookId(String bookId) {
			this.bookId = bookId;
		}

		public String getBookTitle() {
			return bookTitle;
		}

		public void setBookTitle(String bookTitle) {
			this.bookTitle = bookTitle;
		}

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getStudentnum() {
			return studentnum;
		}

		public void setStudentnum(String studentnum) {
			this.studentnum = studentnum;
		}

		public String getClassnum() {
			return classnum;
		}

		public String getCheckcode() {
			return checkcode;
		}

		public List<String> getTime() {
			return time;
		}

		public void setTime(List<String> time) {
			this.time = time;
		}
	}
}
