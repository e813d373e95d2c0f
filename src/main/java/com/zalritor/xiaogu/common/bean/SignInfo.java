package com.zalritor.xiaogu.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The students of one sign-in, split into those who signed (isSign) and those who did not (noSign).
 */
public class SignInfo {
	private List<IsSignEntity> isSign;
	private List<NoSignEntity> noSign;

	public List<IsSignEntity> getIsSign() {
		return isSign;
	}

	public List<NoSignEntity> getNoSign() {
		return noSign;
	}

	/**
	 * Serializable here, not only in the subclasses, so name and headImgUrl survive the Bundle.
	 */
	public static class BaseEntity implements Serializable {
		private String name;
		private String headImgUrl;

		public String getName() {
			return name;
		}

		public String getHeadImgUrl() {
			return headImgUrl;
		}
	}

	public static class IsSignEntity extends BaseEntity implements Serializable {
	}

	public static class NoSignEntity extends BaseEntity implements Serializable {
	}
}
